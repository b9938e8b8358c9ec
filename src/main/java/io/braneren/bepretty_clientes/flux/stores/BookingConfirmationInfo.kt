/*
 * Booking details held in BookingConfirmationInfoStore state; every field is read-only except
 * providerAlias, which is nullable and reassignable.
 */
package io.braneren.bepretty_clientes.flux.stores

class BookingConfirmationInfo(
    val serviceName: String,
    val serviceDescription: String,
    val serviceDuration: Number,
    val venueName: String,
    val venueAddress: String,
    val phoneNumber: String,
    val bookingNote: String,
    val bookingDate:String,
    var providerAlias:String?
)
