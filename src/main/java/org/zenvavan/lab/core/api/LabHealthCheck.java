package org.zenvavan.lab.core.api;

/**
 * A lambda keeps the default id, so its id is derived from the runtime class name.
 */
@FunctionalInterface
public interface LabHealthCheck {

    LabHealthReport check();

    /**
     * Must satisfy the check id rule in LabIds or registration throws.
     */
    default String id() {
        return getClass().getSimpleName();
    }
}
