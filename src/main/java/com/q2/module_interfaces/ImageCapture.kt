/*
 * Defines the contract for a component that starts image capture from an activity with a request
 * code and a string value. It also defines Parcelable result types, so that front and back image
 * files, their submission data files and an optional error can travel inside intents and bundles.
 * A result's error is nested through the error type's own writeToParcel and CREATOR.
 */
package com.q2.module_interfaces

import android.app.Activity
import android.os.Parcel
import android.os.Parcelable
import java.io.File

interface ImageCapture {
    companion object {
        const val RDC_DIR = "rdc"
    }

    fun start(activity: Activity, requestCode: Int, value: String)

    /**
     * Any of the four files may be null, for example when only a front image exists or capture
     * failed.
     */
    data class ImageCaptureResult(
        val frontImage: File?,
        val backImage: File?,
        val frontSubmissionData: File?,
        val backSubmissionData: File?,
        val error: ImageCaptureError?
    ) : Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        // Writes the four files in a fixed order, then an int flag, then the error's fields only
        // when the flag is 1. createFromParcel must read in exactly this order.
        override fun writeToParcel(p0: Parcel, p1: Int) {
            p0.writeSerializable(frontImage)
            p0.writeSerializable(backImage)
            p0.writeSerializable(frontSubmissionData)
            p0.writeSerializable(backSubmissionData)
            // The flag records whether an error is present, since an absent error writes nothing
            // of its own. A null error writes only 0.
            error?.let {
                p0.writeInt(1)
                error.writeToParcel(p0, p1)
            } ?: run {
                p0.writeInt(0)
            }
        }

        companion object CREATOR : Parcelable.Creator<ImageCaptureResult> {
            override fun createFromParcel(parcel: Parcel): ImageCaptureResult {
                // readSerializable returns Serializable?, which is cast to File? below, so a null
                // written earlier comes back as null.
                val frontImage = parcel.readSerializable()
                val backImage = parcel.readSerializable()
                val frontSubmissionData = parcel.readSerializable()
                val backSubmissionData = parcel.readSerializable()
                val hasError = parcel.readInt()
                // A flag of 0 yields no error. Any other value reads a title and a message next.
                val error = if (hasError == 0) {
                    null
                } else {
                    ImageCaptureError.createFromParcel(parcel)
                }
                return ImageCaptureResult(
                    frontImage = frontImage as File?,
                    backImage = backImage as File?,
                    frontSubmissionData = frontSubmissionData as File?,
                    backSubmissionData = backSubmissionData as File?,
                    error = error
                )
            }

            override fun newArray(size: Int): Array<ImageCaptureResult?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Carries a title and a message, both non-null, as two parcel strings.
     */
    data class ImageCaptureError(val title: String, val message: String) : Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(p0: Parcel, p1: Int) {
            p0.writeString(title)
            p0.writeString(message)
        }

        companion object CREATOR : Parcelable.Creator<ImageCaptureError> {
            override fun createFromParcel(parcel: Parcel): ImageCaptureError {
                // Reads title then message, matching the write order. The !! relies on both having
                // been written as non-null strings.
                return ImageCaptureError(parcel.readString()!!, parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<ImageCaptureError?> {
                return arrayOfNulls(size)
            }
        }
    }
}
