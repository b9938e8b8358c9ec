/*
 * Carries a device registration id, app name and version as a serializable request.
 */
package io.braneren.bepretty_clientes.models.requestBuilders

import java.io.Serializable

data class RegisterDeviceRequest(
    var registration_id: String,
    var name: String,
    var version: String
) : Serializable {

    class RegisterDeviceRequestBuilder(
        var nestedRegistrationId: String,
        var nestedAppName: String,
        var nestedVersion: String
    ) {
        /**
         * Each call builds a new request from the builder's current values, which may be changed
         * between calls.
         */
        fun createRegisterDeviceRequest(): RegisterDeviceRequest {
            return RegisterDeviceRequest(nestedRegistrationId, nestedAppName, nestedVersion)
        }
    }
}
