/*
 * Lists the module types the store understands, each carrying a slot name equal to the type string
 * that MobModuleStore maps to it. Every constant overrides getDefaultModule to return null and
 * isEventModule to return false, so no type has a fallback module.
 */
package com.q2.app.core.modules;

public enum ModuleTypes {
    MRDC_CAMERA("mrdcCamera") {
        @Override
        Object getDefaultModule() {
            return null;
        }

        @Override
        Boolean isEventModule() {
            return false;
        }
    },
    PUSH("push") {
        @Override
        Object getDefaultModule() {
            return null;
        }

        @Override
        Boolean isEventModule() {
            return false;
        }
    },
    ANALYTICS("analytics") {
        @Override
        Object getDefaultModule() {
            return null;
        }

        @Override
        Boolean isEventModule() {
            return false;
        }
    },
    DEVICE_SECURITY("deviceSecurity") {
        @Override
        Object getDefaultModule() {
            return null;
        }

        @Override
        Boolean isEventModule() {
            return false;
        }
    },
    UUX_WEB_EXTENSION("uuxWebExtension") {
        @Override
        Object getDefaultModule() {
            return null;
        }

        @Override
        Boolean isEventModule() {
            return false;
        }
    };

    private final String slot;

    ModuleTypes(String slot) {
        this.slot = slot;
    }

    public String getSlotName() {
        return this.slot;
    }

    /**
     * Used by MobModuleStore as the fallback when no enabled module of the type can be
     * instantiated or found.
     */
    abstract Object getDefaultModule();

    abstract Boolean isEventModule();
}
