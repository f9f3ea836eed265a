/*
 * Describes one configurable module: its name, type string, versions and the fully qualified class
 * path used to load it by reflection, plus an enabled flag and a route. Value equality covers
 * enabled, name, moduleType, version, gradleVersion and classPath, but not route.
 * toSdkModuleConfig converts the description into the SDK's configuration object.
 */
package com.q2.app.core.modules;

import com.google.gson.JsonObject;
import com.q2.app.q2_modules.SdkModuleConfig;

public class MobModule {
    public String name;
    /**
     * Must match one of the type strings that MobModuleStore maps to ModuleTypes, or the store
     * skips the module.
     */
    public String moduleType;
    public String version;
    public String gradleVersion;
    public String classPath;
    public boolean enabled;
    public String route;

    public MobModule(String name, String moduleType, String version,
                     String gradleVersion, String classPath, boolean enabled) {
        this.name = name;
        this.moduleType = moduleType;
        this.version = version;
        this.gradleVersion = gradleVersion;
        this.classPath = classPath;
        this.enabled = enabled;
    }

    public MobModule() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MobModule mobModule = (MobModule) o;

        if (enabled != mobModule.enabled) return false;
        if (name != null ? !name.equals(mobModule.name) : mobModule.name != null)
            return false;
        if (moduleType != null ? !moduleType.equals(mobModule.moduleType) : mobModule.moduleType != null)
            return false;
        if (version != null ? !version.equals(mobModule.version) : mobModule.version != null)
            return false;
        if (gradleVersion != null ? !gradleVersion.equals(mobModule.gradleVersion) : mobModule.gradleVersion != null)
            return false;
        return classPath != null ? classPath.equals(mobModule.classPath) : mobModule.classPath == null;
    }

    public SdkModuleConfig toSdkModuleConfig() {
        // moduleType must be non-null here because toString is called on it; the config gets an
        // empty JsonObject and null for its last two arguments.
        return new SdkModuleConfig(this.name, this.moduleType.toString(), this.classPath, new JsonObject(), this.enabled, null, null);
    }

    @Override
    public String toString() {
        if (name != null)
            return name;
        else
            return super.toString();
    }
}
