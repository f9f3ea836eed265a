/*
 * Builds module objects by reflection from a class and an SdkUtils. instantiateModule asks
 * getAppropriateConstructor for a declared constructor that fits the single SdkUtils argument and
 * calls it if it is public. Otherwise it uses instantiateSingletonModule, which calls the class's
 * getInstance(SdkUtils), prints any errors and gives null on failure.
 */
package com.q2.app.q2_modules

import com.q2.sdk_interfaces.SdkUtils

import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Modifier
import java.util.ArrayList

class ModuleUtils {
    companion object {
        private fun instantiateSingletonModule(c: Class<*>, utils: SdkUtils): Any? {
            var module: Any? = null
            try {
                // getDeclaredMethod sees only methods declared on c itself, not inherited ones,
                // and the parameter type must be exactly SdkUtils.
                val getInstance = c.getDeclaredMethod("getInstance", SdkUtils::class.java)
                // The Class object is passed as the receiver, which reflection ignores when
                // getInstance is static.
                module = getInstance.invoke(c, utils)
            } catch (e: NoSuchMethodException) {
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            } catch (e: InvocationTargetException) {
                e.printStackTrace()
            }

            // Stays null when any of the three caught exceptions occurs.
            return module
        }

        fun getAppropriateConstructor(c: Class<*>, args: Array<Any?>?): Constructor<*> {
            var args = args
            // A null array counts as no arguments, so only a no-argument constructor can match.
            if (args == null) {
                args = arrayOf()
            }

            // Private constructors are included, and the first match in reflection's order is
            // returned.
            for (constructor in c.declaredConstructors) {
                val paramTypes = constructor.parameterTypes
                if (paramTypes.size == args.size) {
                    var isMatching = true

                    for (i in paramTypes.indices) {
                        val paramType = paramTypes[i]
                        // Each argument must be non-null, and its runtime class is what gets
                        // compared.
                        val argType: Class<*> = args[i]!!.javaClass

                        // A parameter fails only when the argument's class is not assignable to it
                        // and the two are not the same primitive type. For example, an SdkUtils
                        // implementation fits an SdkUtils parameter.
                        if (!paramType.isAssignableFrom(argType) &&
                                (!paramType.isPrimitive || Int::class.javaPrimitiveType != paramType || Int::class.javaPrimitiveType != argType) &&
                                (Long::class.javaPrimitiveType != paramType || Long::class.javaPrimitiveType != argType) && (Char::class.javaPrimitiveType != paramType || Char::class.javaPrimitiveType != argType) && (Short::class.javaPrimitiveType != paramType || Short::class.javaPrimitiveType != argType) && (Boolean::class.javaPrimitiveType != paramType || Boolean::class.javaPrimitiveType != argType) && (Byte::class.javaPrimitiveType != paramType || Byte::class.javaPrimitiveType != argType) && (Float::class.javaPrimitiveType != paramType || Float::class.javaPrimitiveType != argType) && (Double::class.javaPrimitiveType != paramType || Double::class.javaPrimitiveType != argType)) {
                            isMatching = false
                            break
                        }
                    }

                    if (isMatching) {
                        return constructor
                    }
                }
            }

            // instantiateModule catches this and falls back to getInstance.
            throw IllegalArgumentException("Cannot find an appropriate constructor for class $c and arguments ${args.contentToString()}")
        }

        // Falls back to the module's static getInstance(SdkUtils) when no public constructor fits
        fun instantiateModule(moduleClass: Class<*>, sdkUtils: SdkUtils): Any? {
            val argList = ArrayList<Any?>()
            argList.add(sdkUtils)

            return try {
                val args = argList.toTypedArray()
                val constructor = ModuleUtils.getAppropriateConstructor(moduleClass, args)
                // A non-public constructor found here is not made accessible. getInstance is used
                // instead.
                if (!Modifier.isPublic(constructor.modifiers)) {
                    return ModuleUtils.instantiateSingletonModule(moduleClass, sdkUtils)
                }

                constructor.newInstance(sdkUtils)
            } catch (e: IllegalArgumentException) {
                ModuleUtils.instantiateSingletonModule(moduleClass, sdkUtils)
            }
        }
    }
}
