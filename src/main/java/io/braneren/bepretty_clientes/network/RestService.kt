/*
 * Declares the backend calls for Retrofit 1, which makes each method asynchronous: it returns at
 * once and later calls success or failure on its last parameter. Paths are appended to the
 * endpoint RestClient sets. @Path puts an id into the path, @Query adds one parameter and
 * @QueryMap adds every entry of its map, such as the limit and offset from
 * PageRequest.queryParameters. List replies decode as Page, and search items go through
 * ItemTypeAdapterFactory.
 */
package io.braneren.bepretty_clientes.network

import io.braneren.bepretty_clientes.models.BeautyProvider
import io.braneren.bepretty_clientes.models.Booking
import io.braneren.bepretty_clientes.models.BookingAPI
import io.braneren.bepretty_clientes.models.Category
import io.braneren.bepretty_clientes.models.CreditCard
import io.braneren.bepretty_clientes.models.DiscountType
import io.braneren.bepretty_clientes.models.FavoriteVenue
import io.braneren.bepretty_clientes.models.Neighborhood
import io.braneren.bepretty_clientes.models.Payment
import io.braneren.bepretty_clientes.models.Price
import io.braneren.bepretty_clientes.models.Product
import io.braneren.bepretty_clientes.models.ProductOrder
import io.braneren.bepretty_clientes.models.Reward
import io.braneren.bepretty_clientes.models.SearchObject
import io.braneren.bepretty_clientes.models.Service
import io.braneren.bepretty_clientes.models.ServicePrice
import io.braneren.bepretty_clientes.models.ShippingAddress
import io.braneren.bepretty_clientes.models.UnavailableBooking
import io.braneren.bepretty_clientes.models.User
import io.braneren.bepretty_clientes.models.Venue
import io.braneren.bepretty_clientes.models.VenueComment
import io.braneren.bepretty_clientes.models.WalletDetail
import io.braneren.bepretty_clientes.models.requestBuilders.BookingRequest
import io.braneren.bepretty_clientes.models.requestBuilders.PaymentRequest
import io.braneren.bepretty_clientes.models.requestBuilders.ProductOrderRequest
import io.braneren.bepretty_clientes.models.requestBuilders.ShippingAddressRequest
import io.braneren.bepretty_clientes.models.requestBuilders.WalletDetailRequest
import retrofit.Callback
import retrofit.client.Response
import retrofit.http.Body
import retrofit.http.GET
import retrofit.http.POST
import retrofit.http.PUT
import retrofit.http.Path
import retrofit.http.Query
import retrofit.http.QueryMap

/**
 * The app's backend: lists come as a Page, errors as a RestError.
 */
interface RestService {

    /**
     * Takes the same BookingRequest as createBooking, so one request object can be validated first
     * and then posted.
     */
    @POST("/api/v1/bookings/validate/")
    fun validateBooking(@Body request: BookingRequest, cb: Callback<BookingAPI>)

    @POST("/api/v1/bookings/")
    fun createBooking(@Body request: BookingRequest, cb: Callback<BookingAPI>)

    /**
     * Sends the whole BookingRequest again, with the booking id in the path.
     */
    @PUT("/api/v1/bookings/{id}/")
    fun updateBooking(@Path("id") id: Int, @Body request: BookingRequest, cb: Callback<BookingAPI>)

    @GET("/api/v1/bookings/{id}/")
    fun getBooking(@Path("id") id: Int, cb: Callback<BookingAPI>)

    @POST("/api/v1/wallet/booking_detail/")
    fun walletBookingDetail(@Body request: WalletDetailRequest, cb: Callback<WalletDetail>)

    @POST("/api/v1/payments/")
    fun postPayment(@Body request: PaymentRequest, cb: Callback<Payment>)

    @GET("/api/v1/payments/{id}/")
    fun getPayment(@Path("id") id: Int, cb: Callback<Payment>)

    /**
     * The reply is read as a flat string map, so the caller picks the token by its key.
     */
    @GET("/api/v1/payments/braintree/token/")
    fun braintreeToken(cb: Callback<Map<String, String>>)

    /**
     * method is sent as the "method" query parameter, and the cards come back as a Page.
     */
    @GET("/api/v1/credit_cards/")
    fun creditCards(@Query("method") method: String, cb: Callback<Page<CreditCard>>)

    @GET("/api/v1/product_orders/{id}/")
    fun getProductOrder(@Path("id") id: Int, cb: Callback<ProductOrder>)

    @POST("/api/v1/product_orders/")
    fun createProductOrder(@Body request: ProductOrderRequest, cb: Callback<ProductOrder>)

    @POST("/api/v1/shipping_addresses/")
    fun addShippingAddress(@Body request: ShippingAddressRequest, cb: Callback<ShippingAddress>)

    /**
     * page is a query map; PageRequest(20, 0).queryParameters, for example, adds limit=20 and
     * offset=0.
     */
    @GET("/api/v1/shipping_addresses/")
    fun userShippingAddresses(@QueryMap page: Map<String, String>, cb: Callback<Page<ShippingAddress>>)

    @GET("/api/v1/discount_types/")
    fun discountTypes(@QueryMap query: Map<String, String>, cb: Callback<Page<DiscountType>>)

    /**
     * Items come back as SearchObject subtypes, with null for any match_type other than venue or
     * service.
     */
    @GET("/api/v1/search/")
    fun search(@QueryMap query: Map<String, String>, cb: Callback<Page<SearchObject>>)

    @GET("/api/v1/rewards/")
    fun rewards(@QueryMap page: Map<String, String>, cb: Callback<Page<Reward>>)

    /**
     * The reply is read as a map from string keys to Price.
     */
    @GET("/api/v1/users/me/credits/")
    fun totalCredits(cb: Callback<Map<String, Price>>)

    /**
     * Replies with UserLogin, like login and signUp.
     */
    @POST("/api/v1/users/facebook_login/")
    fun loginWithFacebook(@Body request: Map<String, String>, cb: Callback<UserLogin>)

    @GET("/api/v1/venues/")
    fun venuesInBounds(@QueryMap query: Map<String, String>, cb: Callback<Page<Venue>>)

    /**
     * Takes no query map, so no paging parameters are sent.
     */
    @GET("/api/v1/venues/top_picks/")
    fun venueTopPicks(cb: Callback<Page<Venue>>)

    @GET("/api/v1/venues/{id}/")
    fun venue(@Path("id") id: Int, cb: Callback<Venue>)

    @GET("/api/v1/venues/{id}/services/")
    fun venueServices(@Path("id") id: Int, @QueryMap page: Map<String, String>, cb: Callback<Page<Service>>)

    @GET("/api/v1/venues/{id}/products/")
    fun venueProducts(@Path("id") id: Int, @QueryMap page: Map<String, String>, cb: Callback<Page<Product>>)

    @GET("/api/v1/venues/{id}/unavailabilities/")
    fun unavailabilities(@Path("id") venueId: Int, @QueryMap query: Map<String, String>, cb: Callback<Unavailabilities>)

    /**
     * The reply is kept as a raw Response, whose body LemmonetAPI ignores.
     */
    @POST("/api/v1/lemmonet/events/")
    fun reportEvent(@Body event: Map<String, String>, cb: Callback<Response>)

    // start
    @POST("/api/v1/users/login/")
    fun login(@Body credentials: Map<String, String>, cb: Callback<UserLogin>)

    /**
     * Entries with null values are left out of the JSON, since the Gson in RestClient doesn't
     * serialize nulls.
     */
    @POST("/api/v1/users/")
    fun signUp(@Body user: Map<String, String?>, cb: Callback<UserLogin>)

    /**
     * The whole User is sent as the body, including id and avatar_thumbnail; its null fields are
     * left out.
     */
    @PUT("/api/v1/users/me/")
    fun updateUser(@Body user: User, cb: Callback<User>)

    @POST("/api/v1/users/me/password/")
    fun changePassword(@Body passwords: Map<String, String>, cb: Callback<User>)

    /**
     * status and the page's limit and offset all go into the query string.
     */
    @GET("/api/v1/bookings/")
    fun userBookings(@Query("status") status: String, @QueryMap page: Map<String, String>, cb: Callback<Page<Booking>>)

    @GET("/api/v1/favorites/")
    fun favorites(cb: Callback<Page<FavoriteVenue>>)

    // booking
    @GET("/api/v1/bookings/{id}/")
    fun bookingDetail(@Path("id") id: Int, cb: Callback<Booking>)

    /**
     * Passing an empty map sends {} as the body.
     */
    @POST("/api/v1/bookings/{id}/cancel/")
    fun cancelBookingDetail(@Path("id") id: Int, @Body empty: Map<String, String>, cb: Callback<Booking>)

    @POST("/api/v1/bookings/{id}/comment/")
    fun commentBookingDetail(@Path("id") id: Int, @Body comment: Map<String, @JvmSuppressWildcards Any>, cb: Callback<Booking>)

    // search
    @GET("/api/v1/neighborhoods/")
    fun neighborhoods(@QueryMap query: Map<String, String>, cb: Callback<Page<Neighborhood>>)

    @GET("/api/v1/categories/")
    fun categories(@QueryMap query: Map<String, String>, cb: Callback<Page<Category>>)

    /**
     * A login's reply: the user, and whether the login created them.
     */
    class UserLogin(val user: User, val is_new_user: Boolean)

    /**
     * No annotations, so Gson matches the reply keys to these property names as written, such as
     * unavailable_bookings.
     */
    class Unavailabilities(val unavailable_bookings: List<UnavailableBooking>,
                           val service_price: ServicePrice)

    // venue
    @GET("/api/v1/venues/{id}/comments/")
    fun venueComments(@Path("id") venueId: Int, @QueryMap page: Map<String, String>, cb: Callback<Page<VenueComment>>)

    @POST("/api/v1/venues/{id}/comments/")
    fun addVenueComment(@Path("id") venueId: Int, @Body comment: Map<String, Any>, cb: Callback<VenueComment>)

    /**
     * The service id goes in the path and the venue id in the "venue" query parameter.
     */
    @GET("/api/v1/services/{id}/")
    fun serviceDetail(@Path("id") serviceId: Int, @Query("venue") venueId: Int, cb: Callback<ServiceDetail>)

    /**
     * A service with its venue and the venue's providers.
     */
    class ServiceDetail(val service: Service, val venue: Venue, val providers: List<BeautyProvider>)

    // products
    @GET("/api/v1/products/{id}/")
    fun product(@Path("id") id: Int, @Query("venue") venueId: Int, cb: Callback<Product>)

    /**
     * Looks a product up by slug at the list path, yet reads the reply as a single Product.
     */
    @GET("/api/v1/products/")
    fun productBySlug(@Query("slug") slug: String, @Query("venue") venueId: Int, cb: Callback<Product>)
}
