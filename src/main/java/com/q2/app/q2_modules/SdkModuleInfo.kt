package com.q2.app.q2_modules

/**
 * What the web app learns about a configured module (getModuleInfo); the field names are the
 * JSON keys it receives.
 */
data class SdkModuleInfo(val name: String,
                         val identifier: String,
                         val classPath: String,
                         val moduleMavenGid: String?)
