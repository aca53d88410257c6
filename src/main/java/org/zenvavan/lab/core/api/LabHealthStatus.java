/*
 * Report severity, which the status command colours green, yellow and red.
 */
package org.zenvavan.lab.core.api;

public enum LabHealthStatus {
    OK,
    WARNING,
    ERROR
}
