/*
 * Carries one captured check-side image file, its side code and a user-confirmation flag across
 * Android Parcel boundaries. writeToParcel and CREATOR must keep the same field order: the file as
 * a Serializable, the side as an int, then the flag as int 1 or 0.
 */
package com.q2.q2_mrdc_camera.models

import android.os.Parcel
import android.os.Parcelable
import java.io.File

data class CapturedCheckImage(
    val imageBytesFile: File,
    val checkSide: Int,
    var isUserConfirmed: Boolean = false
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeSerializable(imageBytesFile)
        parcel.writeInt(checkSide)
        parcel.writeInt(if (isUserConfirmed) 1 else 0)
    }

    override fun describeContents() = 0

    companion object {
        const val CHECK_SIDE_FRONT = 0
        const val CHECK_SIDE_BACK = 1

        @JvmField
        val CREATOR = object : Parcelable.Creator<CapturedCheckImage> {
            override fun createFromParcel(parcel: Parcel) = CapturedCheckImage(
                parcel.readSerializable() as File,
                parcel.readInt(),
                parcel.readInt() != 0
            )
            override fun newArray(size: Int): Array<CapturedCheckImage?> = arrayOfNulls(size)
        }
    }
}
