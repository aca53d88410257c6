package org.zenvavan.lab.core.api;

/**
 * A lambda keeps the default id, so its id is derived from the runtime class name.
 */
@FunctionalInterface
public interface LabHealthCheck {

    LabHealthReport check();

    /**
     * Must satisfy the check id rule in LabIds or registration throws. The default is the simple
     * name (an anonymous class's binary name) with characters the rule refuses replaced by '_'.
     */
    default String id() {
        String name = getClass().isAnonymousClass() ? getClass().getName() : getClass().getSimpleName();
        return name.substring(name.lastIndexOf('.') + 1).replaceAll("[^A-Za-z0-9_.-]", "_");
    }
}
