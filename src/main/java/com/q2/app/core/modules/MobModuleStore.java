/*
 * Keeps one process-wide registry of enabled modules, grouped by ModuleTypes, and builds module
 * objects from their class paths by reflection. setEnabledModules fills the registry and drops
 * modules whose type string is unknown; the getters then look modules up by type.
 * instantiateMobModule first looks for a constructor taking the caller's arguments, then for one
 * taking those arguments plus an SdkUtils built from the module's config. When the matched
 * constructor is not public, it calls a static getInstance(SdkUtils) instead. getModuleByType and
 * getModuleClassByType fall back to the type's default module when nothing is enabled or
 * instantiation yields null.
 */
package com.q2.app.core.modules;

import com.q2.app.core.modules.sdk.SdkUtilsImpl;
import com.q2.sdk_interfaces.SdkUtils;
import logging.LogHolder;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class MobModuleStore {
    private static final String TAG = MobModuleStore.class.getSimpleName();
    /**
     * Created by getInstance on its first call and reused afterwards.
     */
    private static MobModuleStore INSTANCE = null;

    private EnabledModules enabledModules;

    private MobModuleStore() {
        this.enabledModules = new EnabledModules();
    }

    private Class<?> getClassOfDefaultModule(Object defaultModule) {
        if (defaultModule == null) return null;
        return defaultModule.getClass();
    }

    public static MobModuleStore getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new MobModuleStore();
        }

        return INSTANCE;
    }

    private static ModuleTypes getModuleType(String moduleType) {
        ModuleTypes mobModuleType = null;
        // Maps the configured type string to its enum constant, and unknown strings give null. The
        // string must be non-null, because switching on a null String throws NullPointerException.
        switch (moduleType) {
            case "push":
                mobModuleType = ModuleTypes.PUSH;
                break;
            case "mrdcCamera":
                mobModuleType = ModuleTypes.MRDC_CAMERA;
                break;
            case "analytics":
                mobModuleType = ModuleTypes.ANALYTICS;
                break;
            case "deviceSecurity":
                mobModuleType = ModuleTypes.DEVICE_SECURITY;
                break;
            case "uuxWebExtension":
                mobModuleType = ModuleTypes.UUX_WEB_EXTENSION;
                break;
        }
        return mobModuleType;
    }

    private Object instantiateSingleton(Class<?> moduleClass, SdkUtils sdkUtils) {
        Method getInstanceMethod;
        Object singleton = null;
        try {
            // Requires a static getInstance taking exactly one SdkUtils. It is invoked with
            // moduleClass as the receiver, which a static method ignores. Any failure is logged
            // and null is returned.
            getInstanceMethod = moduleClass.getDeclaredMethod("getInstance", SdkUtils.class);
            singleton = getInstanceMethod.invoke(moduleClass, sdkUtils);
        } catch (Exception e) {
            LogHolder.error(e.getMessage() + "\nVerify that the singleton module is formatted correctly: " + "\n\t- Constructor must be private" +
                    "\n\t- Create a getInstance method with the following properties:" + "\n\t\t- public" + "\n\t\t- static" +
                    "\n\t\t- parameterless - parameters are not currently supported for singletons and will require forward development work to support - v5.7.30");
            e.printStackTrace();
        }
        return singleton;
    }

    public void clearEnabledModules() {
        this.enabledModules.clearEnabledModules();
    }

    /**
     * A constructor matches when the argument count is equal and each argument is assignable to
     * its parameter or is the boxed form of a primitive parameter. The first match wins. Arguments
     * must not be null. Returns null when no constructor matches.
     */
    public Constructor getAppropriateConstructor(Class moduleClass, Object[] constructorArguments) {
        if (constructorArguments == null)
            constructorArguments = new Object[0];

        // Declared constructors include non-public ones, which instantiateMobModule relies on to
        // detect singleton modules. Reflection does not fix their order, so when several
        // constructors match, which one wins is not fixed.
        Constructor[] constructors = moduleClass.getDeclaredConstructors();
        Class<?>[] constructorParamType;
        for (Constructor constructor : constructors) {
            constructorParamType = constructor.getParameterTypes();
            if (constructorParamType.length != constructorArguments.length) continue;

            boolean match = true;
            for (int i = 0; i < constructorParamType.length; i++) {
                Class<?> param = constructorParamType[i];
                // Example: for a constructor (int, String) with arguments {Integer 5, "x"}, int is
                // not assignable from Integer, but the boxed check below accepts it. String
                // accepts "x", so the constructor matches.
                Class<?> argument = constructorArguments[i].getClass();
                if (!param.isAssignableFrom(argument))
                    // A primitive parameter also accepts its boxed wrapper type
                    if (param.isPrimitive() && ((int.class.equals(param) && Integer.class.equals(argument)) ||
                            (long.class.equals(param) && Long.class.equals(argument)) ||
                            (char.class.equals(param) && Character.class.equals(argument)) ||
                            (short.class.equals(param) && Short.class.equals(argument)) ||
                            (boolean.class.equals(param) && Boolean.class.equals(argument)) ||
                            (byte.class.equals(param) && Byte.class.equals(argument)) ||
                            (float.class.equals(param) && Float.class.equals(argument)) ||
                            (double.class.equals(param) && Double.class.equals(argument)))) {
                        // Moves on to the next parameter, keeping match true.
                        continue;
                    } else {
                        match = false;
                        break;
                    }
            }

            if (match)
                return constructor;
        }

        return null;
    }

    public String getEnabledModuleNames() {
        return this.enabledModules.getEnabledModuleNames().toString();
    }

    public Map<ModuleTypes, List<MobModule>> getEnabledModules() {
        return this.enabledModules.getAllEnabledModulesByType();
    }

    public <T> List<T> getEventModulesByType(Class<T> clazz, ModuleTypes moduleType) {
        // Returns null, not an empty list, when the registry has no list for the type.
        List<MobModule> enabledModules = this.enabledModules.getModulesForType(moduleType);
        if (enabledModules == null)
            return null;
        List<T> moduleList = new ArrayList<>();
        Class<?> moduleClass;
        Constructor constructor;
        Object module;
        for (MobModule m : enabledModules) {
            try {
                moduleClass = Class.forName(m.classPath);
                // Event modules need a public no-argument constructor. Modules that fail to load
                // or construct are logged and left out, so the list can be shorter than the
                // enabled list. A module that is not a clazz makes cast throw ClassCastException,
                // which is not caught here.
                constructor = moduleClass.getConstructor();
                module = constructor.newInstance();
                moduleList.add(clazz.cast(module));
            } catch (ClassNotFoundException | NoSuchMethodException | InstantiationException | IllegalAccessException | InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return moduleList;
    }

    public <T> T getModuleByType(Class<T> clazz, ModuleTypes moduleTypes, Object... constructorArguments) {
        List<MobModule> enabledModules = this.enabledModules.getModulesForType(moduleTypes);
        // Only the first enabled module of the type is used.
        MobModule module = enabledModules != null ?
                enabledModules.get(0) :
                null;
        Object instance = instantiateMobModule(module, constructorArguments);
        // Falls back to the type's default module; every ModuleTypes constant returns null there,
        // so the result is then null.
        instance = instance == null ?
                moduleTypes.getDefaultModule() :
                instance;
        return instance == null ?
                null :
                clazz.cast(instance);
    }

    public Class<?> getModuleClassByType(ModuleTypes moduleTypes) {
        List<MobModule> enabledModules = this.enabledModules.getModulesForType(moduleTypes);
        MobModule module = enabledModules != null ?
                enabledModules.get(0) :
                null;
        Class<?> moduleClass = null;
        try {
            // With no enabled module, the class comes from the default module, which is null for
            // every constant, so null is returned. A class that cannot be found is logged and also
            // gives null.
            moduleClass = enabledModules != null ?
                    Class.forName(module.classPath) :
                    getClassOfDefaultModule(moduleTypes.getDefaultModule());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return moduleClass;
    }

    public Object instantiateMobModule(MobModule module, Object... constructorArguments) {
        Object retVal = null;
        if (module == null) return null;

        // Built before the constructor search so it can be appended as an extra argument or passed
        // to getInstance.
        SdkUtils sdkUtils = new SdkUtilsImpl(module.toSdkModuleConfig());

        List<Object> arguments = new ArrayList<>();
        arguments.addAll(Arrays.asList(constructorArguments));

        try {
            Class<?> moduleClass = Class.forName(module.classPath);
            // When no constructor takes the arguments alone, the module's SdkUtils is added.
            Constructor constructor = getAppropriateConstructor(moduleClass, arguments.toArray());

            if (constructor == null) {
                // Example: with arguments {context} and a class whose only constructor takes
                // (Context, SdkUtils), the first search fails and the second matches with
                // {context, sdkUtils}.
                arguments.add(sdkUtils);
                constructor = getAppropriateConstructor(moduleClass, arguments.toArray());
            }
            if (constructor == null) return null;

            // A non-public constructor marks a singleton module
            retVal = Modifier.isPublic(constructor.getModifiers()) ?
                    constructor.newInstance(arguments.toArray()) :
                    instantiateSingleton(moduleClass, sdkUtils);
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
        return retVal;
    }

    public void setEnabledModules(List<MobModule> mobModules) {
        for (MobModule m : mobModules) {
            // Modules whose type string is unknown are skipped without logging.
            ModuleTypes modType = getModuleType(m.moduleType);
            if (modType != null)
                this.enabledModules.insertEnabledModule(modType, m);
        }
    }
}
