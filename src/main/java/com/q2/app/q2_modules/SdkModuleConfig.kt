package com.q2.app.q2_modules

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.JsonObject
import com.google.gson.JsonParser

/**
 * Configuration of an SDK module and its metadata
 *
 * @param name       - The name of the module
 * @param identifier - The identifier of the module
 * @param enabled    - Is this module enabled
 */
data class SdkModuleConfig(val name: String,
                           val identifier: String,
                           val classPath: String,
                           val data: JsonObject,
                           val enabled: Boolean = true,
                           val include: String?,
                           val dependencyPath: String?) : Parcelable {

    /**
     * Reads fields in the same order writeToParcel writes them; changing either order corrupts
     * unparcelling.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString().toString(),
            parcel.readString().toString(),
            parcel.readString().toString(),
            JsonParser().parse(parcel.readString().toString()).asJsonObject,
            parcel.readByte() != 0.toByte(),
            parcel.readString(),
            parcel.readString())

    /**
     * include takes priority. If it lacks ':', the result is null and dependencyPath is tried
     * with the same rule.
     */
    fun toModuleInfo(): SdkModuleInfo {
        val moduleMavenGid = include?.let {
            // Only a value with ':' is used: the part before the first ':', with "@aar" removed,
            // e.g. "com.example:mylib:1.0" gives "com.example".
            if (it.contains(":")) it.substringBefore(":").replace("@aar", "") else null
        } ?: dependencyPath?.let {
            if (it.contains(":")) it.substringBefore(":").replace("@aar", "") else null
        }

        return SdkModuleInfo(name, identifier, classPath, moduleMavenGid)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(identifier)
        parcel.writeString(classPath)
        parcel.writeString(data.toString())
        // enabled is stored as one byte, 1 or 0, and any nonzero byte reads back as true.
        parcel.writeByte(if (enabled) 1 else 0)
        parcel.writeString(include)
        parcel.writeString(dependencyPath)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SdkModuleConfig> {
        override fun createFromParcel(parcel: Parcel): SdkModuleConfig {
            return SdkModuleConfig(parcel)
        }

        override fun newArray(size: Int): Array<SdkModuleConfig?> {
            return arrayOfNulls(size)
        }
    }
}
