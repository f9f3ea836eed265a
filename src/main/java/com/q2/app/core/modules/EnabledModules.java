package com.q2.app.core.modules;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The enabled modules from settings, grouped by type in the order they were inserted.
 */
public class EnabledModules {
    /**
     * EnumMap keeps types in enum declaration order, so names come out grouped by type in that
     * order.
     */
    private final Map<ModuleTypes, List<MobModule>> modulesByType = new EnumMap<>(ModuleTypes.class);

    public void clearEnabledModules() {
        modulesByType.clear();
    }

    public List<String> getEnabledModuleNames() {
        List<String> names = new ArrayList<>();
        for (List<MobModule> modules : modulesByType.values()) {
            for (MobModule module : modules) {
                names.add(module.name);
            }
        }
        return names;
    }

    /**
     * Returns the live map, so a caller's changes alter the held modules.
     */
    public Map<ModuleTypes, List<MobModule>> getAllEnabledModulesByType() {
        return modulesByType;
    }

    /**
     * Null when no module of the type was inserted.
     */
    public List<MobModule> getModulesForType(ModuleTypes moduleType) {
        return modulesByType.get(moduleType);
    }

    /**
     * A module equal to one already held for the type is not added twice.
     */
    public void insertEnabledModule(ModuleTypes moduleType, MobModule module) {
        List<MobModule> modules = modulesByType.get(moduleType);
        if (modules == null) {
            modules = new ArrayList<>();
            modulesByType.put(moduleType, modules);
        }
        // contains() uses equals() within one type only, so one module may sit under two types and
        // then appears twice in getEnabledModuleNames().
        if (!modules.contains(module)) {
            modules.add(module);
        }
    }
}
