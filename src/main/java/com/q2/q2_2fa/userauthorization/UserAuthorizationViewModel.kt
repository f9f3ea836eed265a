/*
 * Holds the device description and picks a drawable for the authenticating device type. For
 * example, "tablet" yields image_device_tablet, while null or any unlisted type falls back to
 * image_device_computer.
 */
package com.q2.q2_2fa.userauthorization

import androidx.lifecycle.ViewModel
import com.q2.q2_2fa.R

class UserAuthorizationViewModel(
    val deviceDescription: String,
    private val authenticatingDeviceType: String?
) : ViewModel() {

    val authenticatingDeviceImageID: Int
        get() {
            return when (authenticatingDeviceType) {
                "phone" -> R.drawable.image_device_mobile
                "computer" -> R.drawable.image_device_computer
                "tablet" -> R.drawable.image_device_tablet
                else -> R.drawable.image_device_computer
            }
        }
}
