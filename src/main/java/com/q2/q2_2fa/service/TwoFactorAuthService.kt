/*
 * Sends the user's accept or deny answer to a two-factor push back to the server, then logs the
 * outcome as an analytics event. postAuthorizationResponse builds the request from the message and
 * the device's push registration token, then enqueues it with Retrofit. Both callbacks turn the
 * same request body into event parameters with getMapFromSacBody before logging.
 */
package com.q2.q2_2fa.service

import com.q2.app.ws.ServiceBuilder
import com.q2.app.ws.ServiceCalls
import com.q2.app.ws.models.ValidatePushSacBodyEntity
import com.q2.q2_2fa.EntryPoint
import com.q2.q2_2fa.data.Q22faRemoteMessage
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object TwoFactorAuthService {
    /**
     * Builds the event parameters from the request body. For example, accept=true is stored as the
     * string "true".
     */
    private fun getMapFromSacBody(sacBody: ValidatePushSacBodyEntity): HashMap<String, String> {
        val hashMap: HashMap<String, String> = HashMap<String, String>()
        // The access code is an authentication secret and is only reported masked
        hashMap["accessCode"] = if (sacBody.accessCode.isNullOrEmpty()) "" else "****"
        hashMap["guid"] = sacBody.guid
        hashMap["accept"] = sacBody.accept.toString()

        return hashMap
    }

    fun postAuthorizationResponse(accept: Boolean, remoteMessage: Q22faRemoteMessage?) {
        val sdkPushUtils = EntryPoint.sdkUtils.getSDKPushUtils()
        // When remoteMessage is null, no request is sent and nothing is logged.
        remoteMessage?.let { remoteMessage ->
            val body = ValidatePushSacBodyEntity()
            body.accept = accept
            body.accessCode = remoteMessage.authenticationCode ?: ""
            body.deviceString = sdkPushUtils.getPushRegistrationToken()
            body.guid = remoteMessage.sessionGuid ?: ""

            val call: Call<ResponseBody> = ServiceBuilder.getMainService().create(ServiceCalls::class.java)
                .validatePushSac(body)

            // enqueue runs the call off the caller's thread. This method returns before any
            // callback fires.
            call.enqueue(object : Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    val eventMap = getMapFromSacBody(body)
                    // Retrofit calls onResponse for any HTTP reply, including error statuses, so
                    // those are logged under this event as well. The value is toString() of the
                    // body object, and a null body gives "null".
                    eventMap["Response"] =
                        if (response.isSuccessful) response.body().toString()
                        else response.errorBody().toString()

                    EntryPoint.sdkUtils.logEvent("Successfully Sent SAC response", eventMap)
                }

                // Runs when no HTTP reply arrives, such as on a network failure. The "Error" key
                // is added only when the throwable has a message.
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    val eventMap = getMapFromSacBody(body)
                    t.message?.let { message -> eventMap["Error"] = message }

                    EntryPoint.sdkUtils.logEvent("Error Sending SAC response", eventMap)
                }
            })
        }

    }
}
