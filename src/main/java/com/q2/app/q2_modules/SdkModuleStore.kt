/*
 * Keeps a process-wide registry of SDK modules, keyed by identifier, and loads each module class
 * by reflection from its configured class path. init must run first, because every other member
 * reads its lateinit fields and would throw UninitializedPropertyAccessException before it. init
 * builds one shared instance of each lifecycle and push receiver module, then registers with the
 * process lifecycle so process events reach those instances. UI and method modules get a new
 * instance on every request. Module kinds are told apart by clazz.interfaces, which lists only the
 * interfaces the class itself declares, not those it inherits from a superclass.
 */
package com.q2.app.q2_modules

import android.content.Context
import android.content.Intent

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner

import com.q2.sdk_interfaces.LifecycleModule
import com.q2.sdk_interfaces.MethodModule
import com.q2.sdk_interfaces.MethodModule.MethodModuleCallback
import com.q2.sdk_interfaces.PushReceiverModule
import com.q2.sdk_interfaces.UIModule

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

object SdkModuleStore : LifecycleEventObserver, LifecycleObserver {

    private lateinit var sdkModuleConfigs: Map<String, SdkModuleConfig>
    private lateinit var pushReceiverModules: ArrayList<PushReceiverModule>
    private lateinit var lifecycleModules: ArrayList<LifecycleModule>
    private lateinit var sdkUtilsFactory: SdkUtilsFactory

    /**
     * Both fields are set before initializeModuleLists, which reads them. The observer is added
     * last so the lists exist when events arrive; LifecycleRegistry replays events up to the
     * current state on addObserver, so modules may get onCreate and onStart right away.
     */
    fun init(configs: Map<String, SdkModuleConfig>, factory: SdkUtilsFactory) {
        sdkModuleConfigs = configs
        sdkUtilsFactory = factory
        initializeModuleLists()
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    /**
     * A class path that cannot be loaded throws ClassNotFoundException out of init. A class with
     * neither interface is placed in no list.
     */
    private fun initializeModuleLists() {
        pushReceiverModules = ArrayList<PushReceiverModule>()
        lifecycleModules = ArrayList<LifecycleModule>()
        sdkModuleConfigs.forEach { (key, sdkModuleConfig) ->
            val clazz: Class<*> = Class.forName(sdkModuleConfig.classPath)
            val interfaceList: Array<Class<*>> = clazz.interfaces
            // A module implementing both interfaces shares one instance across both lists
            var lifecycleModule: Any? = null
            if (interfaceList.contains(LifecycleModule::class.java)) {
                lifecycleModule = ModuleUtils.instantiateModule(
                    clazz,
                    sdkUtilsFactory.createSdkUtils(sdkModuleConfig)
                ) as Any
                lifecycleModules.add(lifecycleModule as LifecycleModule)
            }
            if (interfaceList.contains(PushReceiverModule::class.java)) {
                // Example: a class declaring both LifecycleModule and PushReceiverModule is built
                // once at the first check, and that same object is added to pushReceiverModules
                // here.
                if (lifecycleModule == null) {
                    lifecycleModule = ModuleUtils.instantiateModule(
                        clazz,
                        sdkUtilsFactory.createSdkUtils(sdkModuleConfig)
                    ) as Any
                }
                pushReceiverModules.add(lifecycleModule as PushReceiverModule);
            }
        }
    }

    @Throws(ClassCastException::class, ClassNotFoundException::class)
    fun getUIModule(identifier: String): UIModule? {
        // An unknown identifier is reported as ClassNotFoundException, so callers see the same
        // exception as for a class path that fails to load.
        val sdkModuleConfig: SdkModuleConfig = sdkModuleConfigs[identifier] ?: throw ClassNotFoundException()
        val clazz: Class<*> = Class.forName(sdkModuleConfig.classPath)
        return ModuleUtils.instantiateModule(
            clazz,
            sdkUtilsFactory.createSdkUtils(sdkModuleConfig)
        ) as UIModule?
    }

    @Throws(
        ClassNotFoundException::class,
        ClassCastException::class,
        NoSuchMethodException::class,
        InstantiationException::class,
        IllegalAccessException::class,
        InvocationTargetException::class
    )
    /**
     * getDeclaredMethod finds only methods declared on the class itself, of any visibility, whose
     * parameters are exactly (Context, String, MethodModuleCallback). The cast to MethodModule
     * throws ClassCastException before invoke if the class does not implement it. An exception
     * thrown inside the target method comes out wrapped in InvocationTargetException.
     */
    fun callMethodModule(identifier: String, methodName: String, methodInput: String, callback: MethodModuleCallback, windowContext: Context) {
        val sdkModuleConfig: SdkModuleConfig = sdkModuleConfigs[identifier] ?: throw ClassNotFoundException()
        val clazz: Class<*> = Class.forName(sdkModuleConfig.classPath)
        val methodToCall: Method = clazz.getDeclaredMethod(methodName, Context::class.java, String::class.java, MethodModuleCallback::class.java)
        val module: Any  = ModuleUtils.instantiateModule(
            clazz,
            sdkUtilsFactory.createSdkUtils(sdkModuleConfig)
        ) as MethodModule
        methodToCall.invoke(module, windowContext, methodInput, callback)
    };

    @Throws(ClassNotFoundException::class)
    fun getUiModuleConfigs(): List<SdkModuleConfig?> {
        val uiModuleConfigList = ArrayList<SdkModuleConfig?>()
        sdkModuleConfigs.forEach { (key, sdkModuleConfig) ->
            val clazz: Class<*> = Class.forName(sdkModuleConfig.classPath)
            val interfaceList: Array<Class<*>> = clazz.interfaces
            if (interfaceList.contains(UIModule::class.java)){
                uiModuleConfigList.add(sdkModuleConfig)
            }
        }
        return uiModuleConfigList
    }

    @Throws(ClassNotFoundException::class)
    fun getMethodModuleConfigs(): List<SdkModuleConfig?> {
        val methodModuleConfigList = ArrayList<SdkModuleConfig?>()
        sdkModuleConfigs.forEach { (key, sdkModuleConfig) ->
            val clazz: Class<*> = Class.forName(sdkModuleConfig.classPath)
            val interfaceList: Array<Class<*>> = clazz.interfaces
            if (interfaceList.contains(MethodModule::class.java)){
                methodModuleConfigList.add(sdkModuleConfig)
            }
        }
        return methodModuleConfigList
    }

    @Throws(ClassNotFoundException::class)
    fun getLifecycleModuleConfigs(): List<SdkModuleConfig?> {
        val lifecycleModuleConfigs = ArrayList<SdkModuleConfig?>()
        sdkModuleConfigs.forEach { (key, sdkModuleConfig) ->
            val clazz: Class<*> = Class.forName(sdkModuleConfig.classPath)
            val interfaceList: Array<Class<*>> = clazz.interfaces
            if (interfaceList.contains(LifecycleModule::class.java)){
                lifecycleModuleConfigs.add(sdkModuleConfig)
            }
        }
        return lifecycleModuleConfigs
    }

    /**
     * Returns the field itself rather than a copy.
     */
    fun getPushReceiverModuleList(): List<PushReceiverModule>? {
        return pushReceiverModules
    }

    /**
     * Unlike callMethodModule, this uses methods, which lists only public methods but includes
     * inherited ones. contentEquals needs the same count and order, so a method taking (String,
     * Context, MethodModuleCallback) is not listed. Any exception is caught, and the names
     * gathered up to that point are returned, possibly none.
     */
    fun getMethodsForModule(methodModuleConfig: SdkModuleConfig): List<String?> {
        val methodNames = java.util.ArrayList<String?>()
        val checkThese: Array<Class<*>> = arrayOf(
            Context::class.java,
            String::class.java,
            MethodModuleCallback::class.java
        )
        try {
            val declaredMethods: Array<Method> = Class.forName(methodModuleConfig.classPath).methods
            for (method in declaredMethods) {
                print("Got method: " + method.name)
                if (checkThese.contentEquals(method.parameterTypes)) {
                    methodNames.add(method.name)
                }
            }
        } catch (e: java.lang.Exception) {
            print("Exception: " + e.message)
        }
        return methodNames
    }

    fun getModuleConfig(identifier: String): SdkModuleConfig? {
        // Returns null for an unknown identifier.
        return sdkModuleConfigs[identifier]
    }

    /**
     * Linear scan over the values; if several configs share a name, the first in iteration order
     * is returned.
     */
    fun getModuleConfigForName(moduleName: String): SdkModuleConfig? {
        for (sdkModuleConfig in sdkModuleConfigs.values) {
            if (sdkModuleConfig.name == moduleName) {
                return sdkModuleConfig
            }
        }
        return null
    }

    /**
     * Modules are called in the order init added them. ON_DESTROY is not handled in
     * onStateChanged, so this is the only path that reaches onDestroy.
     */
    fun mainActivityOnDestroy() {
        lifecycleModules.forEach { module ->
            module.onDestroy();
        }
    }

    fun lifeCycleModuleOnUserAuthSuccess() {
        lifecycleModules.forEach { module ->
            module.onUserAuthSuccess()
        }
    }

    fun lifeCycleModuleOnUserAuthFailed(message: String) {
        lifecycleModules.forEach { module ->
            module.onUserAuthFailed(message)
        }
    }

    fun lifeCycleModuleOnLogout() {
        lifecycleModules.forEach { module ->
            module.onLogout()
        }
    }

    fun lifeCycleModuleOnUuxLoaded() {
        lifecycleModules.forEach { module ->
            module.onUUXLoaded()
        }
    }

    fun lifeCycleModuleOnLandingPageReached() {
        lifecycleModules.forEach { module ->
            module.onLandingPageReached()
        }
    }

    /**
     * Stops at the first module that returns true, so later modules are not asked. With no
     * lifecycle modules the result is false.
     */
    fun lifeCycleModuleWillHandleNewIntent(intent: Intent): Boolean {
        var willHandle = false
        lifecycleModules.forEach { module ->
            willHandle = module.willHandleNewIntent(intent)
            if (willHandle) {
                return true
            }
        }
        return false
    }

    /**
     * Each handled event is passed to every lifecycle module in list order. ON_DESTROY and ON_ANY
     * fall into the empty branch, and ProcessLifecycleOwner does not dispatch ON_DESTROY.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_CREATE -> lifecycleModules.forEach { module ->
                module.onCreate()
            }
            Lifecycle.Event.ON_START -> lifecycleModules.forEach { module ->
                module.onStart()
            }
            Lifecycle.Event.ON_RESUME -> lifecycleModules.forEach { module ->
                module.onResume()
            }
            Lifecycle.Event.ON_PAUSE -> lifecycleModules.forEach { module ->
                module.onPause()
            }
            Lifecycle.Event.ON_STOP -> lifecycleModules.forEach { module ->
                module.onStop()
            }
            else -> {}
        }


    }
}
