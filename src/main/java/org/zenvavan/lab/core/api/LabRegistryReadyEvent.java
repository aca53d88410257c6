/*
 * Bukkit event carrying the registry, fired once the core has finished enabling so that listeners
 * can register their plugins and checks.
 */
package org.zenvavan.lab.core.api;

import java.util.Objects;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public final class LabRegistryReadyEvent extends Event {

    /**
     * Bukkit finds listeners through the static getHandlerList, so every instance returns this one
     * shared list.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final LabRegistry registry;

    public LabRegistryReadyEvent(LabRegistry registry) {
        this.registry = Objects.requireNonNull(registry, "registry");
    }

    public LabRegistry registry() {
        return registry;
    }

    public LabRegistry getRegistry() {
        return registry;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
