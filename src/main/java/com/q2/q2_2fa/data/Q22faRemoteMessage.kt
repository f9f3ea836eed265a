/*
 * Holds one two-factor push message and lets Android pass it between components as a Parcelable.
 * writeToParcel flattens the fields into a Parcel, and CREATOR.createFromParcel rebuilds them by
 * reading in the same order, so the two methods must always change together.
 */
package com.q2.q2_2fa.data

import android.os.Parcel
import android.os.Parcelable

data class Q22faRemoteMessage(
    val tag: String,
    val title: String,
    val body: String,
    val data: Map<String, String>,
    val device_type: String,
    val channelID: String,
    val priority: String,
    val clickAction: String,
    val authenticationCode: String,
    val sessionGuid: String
): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The order of writes here must match the order of reads in createFromParcel exactly. The
     * Parcel has no field names, so a swapped pair would put the wrong values in the wrong fields
     * without any error.
     */
    override fun writeToParcel(p0: Parcel, p1: Int) {
        p0.writeString(tag)
        p0.writeString(title)
        p0.writeString(body)
        // The map is written as its entry count followed by alternating keys and values. For
        // example, a two-entry map is written as 2, k1, v1, k2, v2.
        p0.writeInt(data.size)

        for (entry in data.entries) {
            p0.writeString(entry.key)
            p0.writeString(entry.value)
        }

        p0.writeString(device_type)
        p0.writeString(channelID)
        p0.writeString(priority)
        p0.writeString(clickAction)
        p0.writeString(authenticationCode)
        p0.writeString(sessionGuid)

    }

    companion object CREATOR: Parcelable.Creator<Q22faRemoteMessage> {
        /**
         * Each !! throws NullPointerException if a null string is read. The writer only stores
         * non-null Kotlin Strings, so this holds as long as the Parcel came from writeToParcel.
         */
        override fun createFromParcel(p0: Parcel): Q22faRemoteMessage {
            val tag : String = p0.readString()!!
            val title: String = p0.readString()!!
            val body: String = p0.readString()!!
            val size: Int = p0.readInt()
            val data: MutableMap<String, String> = mutableMapOf<String, String>()
            var key: String = ""
            var value: String = ""
            // A count of 0 yields an empty map. Keys cannot repeat, because they were written from
            // a Map.
            for (i in 0 until size) {
                key = p0.readString()!!
                value = p0.readString()!!
                data[key] = value
            }
            val device_type: String = p0.readString()!!
            val channelID: String = p0.readString()!!
            val priority: String = p0.readString()!!
            val clickAction: String = p0.readString()!!
            val authenticationCode: String = p0.readString()!!
            val sessionGuid: String = p0.readString()!!
            return Q22faRemoteMessage(
                tag,
                title,
                body,
                data,
                device_type,
                channelID,
                priority,
                clickAction,
                authenticationCode,
                sessionGuid)
        }

        /**
         * Returns an array of the requested length with every slot null.
         */
        override fun newArray(p0: Int): Array<Q22faRemoteMessage?> {
            return arrayOfNulls<Q22faRemoteMessage>(p0)
        }
    }
}
