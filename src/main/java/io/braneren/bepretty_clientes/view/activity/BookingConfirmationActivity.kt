/*
 * Runs the booking confirmation screen: it reads the chosen service, venue and booking details
 * from the intent, builds a booking request, lets the user pick a payment method, and submits the
 * booking with payment. State lives in the shared BookingConfirmationStore and
 * PaymentSelectionStore, which are changed only through Dispatcher actions; two store
 * subscriptions redraw the screen. One subscription shows or hides the per-provider card forms and
 * refreshes wallet credits; the other re-validates the request, renders prices and loading state,
 * and moves to the success screen. loadBundle must succeed before anything that reads the lateinit
 * fields, and loadInterface must bind the views before the initializers and subscriptions use
 * them. WebPay results come back through onActivityResult, and onDestroy unsubscribes and resets
 * the shared store state.
 */
package io.braneren.bepretty_clientes.view.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.widget.Toolbar
import android.text.Html
import android.util.Log
import android.view.View
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.braintreepayments.api.BraintreeFragment
import com.crashlytics.android.Crashlytics
import io.braneren.bepretty_clientes.R
import io.braneren.bepretty_clientes.config.CountryConfigurationFactory
import io.braneren.bepretty_clientes.flux.Dispatcher
import io.braneren.bepretty_clientes.flux.actions.FailBookingPayment
import io.braneren.bepretty_clientes.flux.actions.LoadBookingConfirmationInfo
import io.braneren.bepretty_clientes.flux.actions.LoadBookingToConfirm
import io.braneren.bepretty_clientes.flux.actions.LoadPaymentMethodOptions
import io.braneren.bepretty_clientes.flux.actions.ResetBookingData
import io.braneren.bepretty_clientes.flux.actions.SelectPaymentOption
import io.braneren.bepretty_clientes.flux.actions.checkBookingPaymentStatus
import io.braneren.bepretty_clientes.flux.actions.fetchMercadoPagoCreditCards
import io.braneren.bepretty_clientes.flux.actions.fetchMercadoPagoIdentificationTypes
import io.braneren.bepretty_clientes.flux.actions.fetchPayUCreditCards
import io.braneren.bepretty_clientes.flux.actions.fetchWebPayOneClickCreditCards
import io.braneren.bepretty_clientes.flux.actions.submitBooking
import io.braneren.bepretty_clientes.flux.actions.validateBooking
import io.braneren.bepretty_clientes.flux.stores.BookingConfirmationInfo
import io.braneren.bepretty_clientes.flux.stores.BookingConfirmationStore
import io.braneren.bepretty_clientes.flux.stores.PaymentSelectionStore
import io.braneren.bepretty_clientes.flux.stores.PaymentStore
import io.braneren.bepretty_clientes.models.BeautyProvider
import io.braneren.bepretty_clientes.models.BookingAPI
import io.braneren.bepretty_clientes.models.Discount
import io.braneren.bepretty_clientes.models.Price
import io.braneren.bepretty_clientes.models.Service
import io.braneren.bepretty_clientes.models.Venue
import io.braneren.bepretty_clientes.models.VenueOptions
import io.braneren.bepretty_clientes.models.WalletDetail
import io.braneren.bepretty_clientes.models.requestBuilders.BookingRequest
import io.braneren.bepretty_clientes.models.storage.StorageAPI
import io.braneren.bepretty_clientes.network.RestError
import io.braneren.bepretty_clientes.payments.PaymentMethod
import io.braneren.bepretty_clientes.payments.PaymentOption
import io.braneren.bepretty_clientes.registry.payments.BrainTreePaymentHandler
import io.braneren.bepretty_clientes.registry.payments.PaymentMethodHandler
import io.braneren.bepretty_clientes.registry.payments.PaymentMethodHandlerRegistry
import io.braneren.bepretty_clientes.repositories.BookingRepository
import io.braneren.bepretty_clientes.repositories.PaymentsRepository
import io.braneren.bepretty_clientes.repositories.impl.BookingRepositoryImpl
import io.braneren.bepretty_clientes.repositories.impl.PaymentsRepositoryImpl
import io.braneren.bepretty_clientes.repositories.listeners.DataRetrievedListener
import io.braneren.bepretty_clientes.util.Analytics
import io.braneren.bepretty_clientes.util.Libcomun
import io.braneren.bepretty_clientes.util.analytics.trackers.BePrettyTracker
import io.braneren.bepretty_clientes.view.components.BookingConfirmationInfoComponent
import io.braneren.bepretty_clientes.view.components.CouponLayoutView
import io.braneren.bepretty_clientes.view.components.MercadoPagoPaymentFormLayoutView
import io.braneren.bepretty_clientes.view.components.PayUPaymentFormLayoutView
import io.braneren.bepretty_clientes.view.components.PaymentSelectionComponent
import io.braneren.bepretty_clientes.view.components.PrettyCreditsPaymentCardLayoutView
import io.braneren.bepretty_clientes.view.components.PricesLayoutView
import io.braneren.bepretty_clientes.view.components.WebPayOneClickPaymentFormLayoutView
import java.net.URI

/**
 * Holds the booking inputs copied from the intent extras and the bound view references. Most
 * lateinit fields are assigned only in loadBundle or loadInterface, so reading one before those
 * run throws UninitializedPropertyAccessException.
 */
class BookingConfirmationActivity : BaseActivity() {

    /**
     * Set to this in onCreate before any other step; the repository callbacks and fetch actions
     * use it later, after onCreate has returned.
     */
    lateinit var context: Context

    lateinit var service: Service
    lateinit var servicePrice: Price
    var serviceDiscountPrice: Price? = null
    lateinit var venue: Venue
    lateinit var venueOptions: VenueOptions

    /**
     * Empty when the extra is missing, because loadBundle reads it with a default of "".
     */
    lateinit var bookingNote: String
    /**
     * Read without a default; it is passed to the request builder, the wallet lookup and the
     * confirmation info.
     */
    lateinit var bookingDate: String
    lateinit var phoneNumber: String
    /**
     * providerUri goes to the request builder, while provider is used only for its alias in the
     * confirmation info.
     */
    var providerUri: String? = null
    var provider: BeautyProvider? = null
    /**
     * Defaults to true both here and in loadBundle's getBoolean call; passed to
     * setAnyBeautyProvider.
     */
    var isDontCare = true
    /**
     * Taken from the stored country code only after the bundle has loaded; used for analytics
     * calls and CountryConfigurationFactory lookups.
     */
    lateinit var countryCode: String

    /**
     * couponCode only pre-fills the coupon view, while discount contributes its resource_uri to
     * the request.
     */
    var couponCode: String? = null
    var discount: Discount? = null

    /**
     * Initialized when the activity is constructed, so both are usable before onCreate runs; the
     * tracker is also handed to BookingConfirmationAnalytics.
     */
    var analytics: BePrettyTracker = Analytics.getInstance()
    var bookingRepo: BookingRepository = BookingRepositoryImpl()

    /**
     * Filled only from saved instance state or lazily in onActivityResult; the click handler and
     * the subscriptions read the request from BookingConfirmationStore instead.
     */
    var bookingRequest: BookingRequest? = null

    var termsAndConditionsButton: View? = null
    var termsAndConditionsLabel: View? = null
    var termsAndConditionsLayout: View? = null

    /**
     * Handles of the two store subscriptions; onDestroy unsubscribes both.
     */
    var stateHandler: BookingConfirmationStore.StateChangeListener? = null
    internal var bookingConfirmationStateHandler: BookingConfirmationStore.StateChangeListener? = null

    /**
     * Built in loadInterface and not cancelable by the user. It is shown when the user confirms
     * and dismissed when the store's paying flag changes from true to false, or in onDestroy.
     */
    var paymentLoadingDialog: MaterialDialog? = null
    /**
     * Created once in onResume after a Braintree token arrives; submitBooking receives it through
     * the params map under BrainTreePaymentHandler.BRAINTREE_FRAGMENT.
     */
    var braintreeFragment: BraintreeFragment? = null

    var confirmBookingButton: View? = null
    var bookingConfirmationInfoComponent: BookingConfirmationInfoComponent? = null
    var paymentSelectionComponent: PaymentSelectionComponent? = null
    lateinit var prettyCreditsPaymentCardComponent: PrettyCreditsPaymentCardLayoutView
    var mercadoPagoForm: MercadoPagoPaymentFormLayoutView? = null
    var payUForm: PayUPaymentFormLayoutView? = null
    var webpayOneClickForm: WebPayOneClickPaymentFormLayoutView? = null
    var couponComponent: CouponLayoutView? = null
    lateinit var creditsPreviewComponent: View
    var loadingButton: View? = null
    lateinit var pricesComponent: PricesLayoutView
    /**
     * Shown, like loadingButton, while the store is validating or paying, and hidden otherwise.
     */
    var disableOverlay: View? = null
    lateinit var creditsPreviewTextView: TextView

    /**
     * Created in onCreate only when the bundle loads, before the subscription that calls it is
     * registered.
     */
    private lateinit var bookingConfirmationAnalytics: BookingConfirmationAnalytics
    /**
     * The setup order matters here: extras, country code, then the request (restored or built),
     * then view binding, and only then the initializers and subscriptions that touch those views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_booking_confirmation)

        val data = intent.extras
        context = this

        // loadBundle returns false when any extra cannot be read or cast. The else branch then
        // finishes this screen and opens the home page.
        val loadBundle = loadBundle(data)
        if (loadBundle) {
            countryCode = Libcomun.getStoredCountryCode(context)
            bookingConfirmationAnalytics = BookingConfirmationAnalytics(countryCode, venue, service, analytics)
            // After recreation the request comes from saved state and is merged into the store
            // with copy, which leaves the other store fields as they are. loadBooking is skipped,
            // but initializePaymentSelection still dispatches the default payment option.
            if (savedInstanceState != null) {
                bookingRequest = savedInstanceState.getSerializable("post_booking") as BookingRequest
                BookingConfirmationStore.state = BookingConfirmationStore.state.copy(bookingRequest = bookingRequest)
            } else {
                loadBooking()
            }
            // Must run before the initializers, because they and the subscription in
            // initializePaymentSelection use lateinit views such as pricesComponent that are
            // assigned here.
            loadInterface()
            initializeToolbar()
            initializeCouponComponent()
            initializeBookingConfirmationInfo()
            initializePaymentSelection()
            initializeTermsAndConditions()
            initializeConfirmBookingButton()

            // These four fetches start without waiting for one another or for the views, and no
            // result is handled in this method.
            fetchMercadoPagoIdentificationTypes(context)
            fetchMercadoPagoCreditCards(context)
            fetchPayUCreditCards(context)
            fetchWebPayOneClickCreditCards(context)

            // Reacts to payment method changes: shows the matching card form, clears any card
            // already on the request, and refreshes the credits card.
            bookingConfirmationStateHandler = BookingConfirmationStore.subscribe(object : BookingConfirmationStore.StateChangeListener {
                override fun onStateChange(state: BookingConfirmationStore.BookingConfirmationStoreState, previousState: BookingConfirmationStore.BookingConfirmationStoreState?) {
                    val bookingRequest = state.bookingRequest
                    val bookingRequestPrevious = previousState?.bookingRequest

                    // True only when a method is selected and it differs from the previous state's
                    // method. For example, if the previous state had no request and the current
                    // one has MERCADO_PAGO, the value is true; if both states have the same
                    // method, it is false.
                    val selectionPaymentMethodUpdated = bookingRequest?.selectedPaymentMethod != null && bookingRequest.selectedPaymentMethod != bookingRequestPrevious?.selectedPaymentMethod
                    val bookingPaymentMethod = bookingRequest?.selectedPaymentMethod?.bookingPaymentMethod
                    val previousBookingPaymentMethod = bookingRequestPrevious?.selectedPaymentMethod?.bookingPaymentMethod
                    // Compares bookingPaymentMethod, not the selected method itself, so the wallet
                    // is queried again only when that derived value changes. If both are null, the
                    // value is false.
                    val shouldUpdateCreditsPaymentCard = bookingPaymentMethod != previousBookingPaymentMethod

                    // Each form is shown and reset only when its method has just been selected,
                    // and hidden whenever another method is selected. When there is no request,
                    // the form's visibility is left unchanged.
                    mercadoPagoForm?.let { mercadoPagoFormNoNull ->
                        if (bookingRequest != null && PaymentMethod.MERCADO_PAGO_PAYMENT_METHOD == bookingRequest.selectedPaymentMethod && selectionPaymentMethodUpdated) {
                            mercadoPagoFormNoNull.setVisibility(View.VISIBLE)
                            // Clears the card on the request object held in the store state
                            // directly, without dispatching an action.
                            bookingRequest.card = null

                            val creditCard = mercadoPagoFormNoNull.getSelectedCreditCard()
                            // If the form already holds a valid typed card or a selected saved
                            // card, the form's own valid-card listener is fired so that it runs
                            // again for that card.
                            if (mercadoPagoFormNoNull.isValidCard() || creditCard != null) {
                                mercadoPagoFormNoNull.onValidCardListener?.onValidCard()
                            }
                        } else if (bookingRequest != null && PaymentMethod.MERCADO_PAGO_PAYMENT_METHOD != bookingRequest.selectedPaymentMethod) {
                            mercadoPagoFormNoNull.setVisibility(View.GONE)
                        }
                    }

                    payUForm?.let { payUFormNoNull ->
                        if (bookingRequest != null && bookingRequest.selectedPaymentMethod in PayUPaymentFormLayoutView.PAYMENT_METHODS && selectionPaymentMethodUpdated) {
                            payUFormNoNull.setVisibility(View.VISIBLE)
                            bookingRequest.card = null

                            val creditCard = payUFormNoNull.getSelectedCreditCard()
                            if (payUFormNoNull.isValidCard() || creditCard != null) {
                                payUFormNoNull.onValidCardListener?.onValidCard()
                            }
                        } else if (bookingRequest != null && bookingRequest.selectedPaymentMethod !in PayUPaymentFormLayoutView.PAYMENT_METHODS) {
                            payUFormNoNull.setVisibility(View.GONE)
                        }
                    }

                    // Unlike the other two forms, the one-click form only gets the show and card
                    // reset; no card validity check follows.
                    webpayOneClickForm?.let { webpayOneClickFormNoNull ->
                        if (bookingRequest != null && PaymentMethod.WEBPAY_ONE_CLICK_PAYMENT_METHOD == bookingRequest.selectedPaymentMethod && selectionPaymentMethodUpdated) {
                            webpayOneClickFormNoNull.setVisibility(View.VISIBLE)
                            bookingRequest.card = null
                        } else if (bookingRequest != null && PaymentMethod.WEBPAY_ONE_CLICK_PAYMENT_METHOD != bookingRequest.selectedPaymentMethod) {
                            webpayOneClickFormNoNull.setVisibility(View.GONE)
                        }
                    }

                    val currentPaymentMethod = bookingRequest?.selectedPaymentMethod
                    // The null check skips the wallet lookup when the selection was cleared, even
                    // though the bookingPaymentMethod changed.
                    if (shouldUpdateCreditsPaymentCard && currentPaymentMethod != null) {
                        refreshPrettyCreditsPaymentCard(currentPaymentMethod)
                    }
                }
            })
        } else {
            // finish is called before the new activity starts, and the NEW_TASK and CLEAR_TASK
            // flags remove the existing back stack, so Back cannot return to a screen that failed
            // to load.
            finish()
            val intent = Intent().setClass(context, HomePageActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK

            startActivity(intent)
        }
    }

    /**
     * Shows a long Snackbar on the content root; if that root view is not found, nothing is shown.
     */
    private fun showError(msg: String) {
        val rootView = findViewById<View>(android.R.id.content)
        if (rootView != null) {
            val snackbar = Snackbar.make(rootView, msg, Snackbar.LENGTH_LONG)
            snackbar.show()
        }
    }

    /**
     * Asks the booking repository for wallet details for this service, date and method. Only a
     * non-null availableCredits value updates the credits card; a null detail leaves the card
     * unchanged, and only an error with a message produces a Snackbar.
     */
    private fun refreshPrettyCreditsPaymentCard(paymentMethod: PaymentMethod) {
        bookingRepo.walletBookingDetail(context, this.service.id, bookingDate, paymentMethod = paymentMethod, cb = object : BookingRepository.WalletDetailCallback {
            override fun onDataFetched(walletDetail: WalletDetail?) {
                walletDetail?.availableCredits?.let {
                    prettyCreditsPaymentCardComponent.setAvailablePrettyCredits(it)
                }
            }

            override fun onError(error_message: String?, error_code: Int?) {
                val rootView = findViewById<View>(android.R.id.content)
                error_message?.let {
                    if (rootView != null) {
                        val snackbar = Snackbar.make(rootView, it, Snackbar.LENGTH_LONG)
                        snackbar.show()
                    }
                }
            }

        })
    }

    /**
     * Only a non-null, non-empty coupon code from the intent pre-fills the coupon view.
     */
    private fun initializeCouponComponent() {
        if (this.couponCode != null && this.couponCode!!.length != 0) {
            this.couponComponent?.setCouponCode(this.couponCode)
        }
    }

    /**
     * Reads the request and payment option from the stores at the moment of the click, not from
     * the activity's bookingRequest field.
     */
    private fun initializeConfirmBookingButton() {

        this.confirmBookingButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val bookingRequest = BookingConfirmationStore.state.bookingRequest
                if (v?.context != null && bookingRequest != null) {
                    val selectedPaymentOption = PaymentSelectionStore.state.paymentOption
                    // With no payment option selected, the user gets an error Snackbar and no
                    // request is submitted.
                    if (selectedPaymentOption == null) {
                        CountryConfigurationFactory.get(countryCode)
                        showError(getString(R.string.missing_payment_methods))
                    } else {
                        // The dialog title depends on the request's method: local payment uses the
                        // waiting-for-booking title, and every other method uses the
                        // waiting-for-payment title.
                        if (bookingRequest.selectedPaymentMethod == PaymentMethod.LOCAL_PAYMENT_METHOD) {
                            paymentLoadingDialog?.setTitle(R.string.progress_dialog_waiting_booking_title)
                        } else {
                            paymentLoadingDialog?.setTitle(R.string.progress_dialog_waiting_payment_title)
                        }

                        paymentLoadingDialog?.show()

                        analytics.trackTapConfirmBooking(countryCode, venue.id, venue.name, service.id, service.name, bookingRequest.selectedPaymentMethod!!.bookingPaymentMethod.bookingPaymentMethodString)

                        // params stays null until onResume has created the Braintree fragment;
                        // after that it carries the fragment for the Braintree handler.
                        var params: Map<String, Any>? = null
                        if (braintreeFragment != null)
                            params = mapOf(BrainTreePaymentHandler.BRAINTREE_FRAGMENT to braintreeFragment!!)

                        // The title is set a second time from the option's method, which comes
                        // from PaymentSelectionStore rather than from the request.
                        if (selectedPaymentOption.paymentMethod == PaymentMethod.LOCAL_PAYMENT_METHOD) {
                            paymentLoadingDialog?.setTitle(R.string.progress_dialog_waiting_booking_title)
                        }

                        // The submission uses the method from the selected option. Success and
                        // failure are reported through the listener returned by paymentListener.
                        submitBooking(context, selectedPaymentOption.paymentMethod, bookingRequest, venue, service, params, paymentListener(bookingRequest))
                    }
                }
            }
        })
    }

    /**
     * All three terms views open the same dialog, whose text depends on the payment option
     * selected at the time of the tap.
     */
    private fun initializeTermsAndConditions() {
        this.termsAndConditionsButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showTermsAndConditions()
            }
        })

        this.termsAndConditionsLabel?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showTermsAndConditions()
            }
        })

        this.termsAndConditionsLayout?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showTermsAndConditions()
            }
        })
    }

    /**
     * True when a non-null request is not equal to the previous one. On the first emission the
     * previous state is null, so any non-null request counts as changed.
     */
    private fun shouldComponentUpdate(state: BookingConfirmationStore.BookingConfirmationStoreState, previousState: BookingConfirmationStore.BookingConfirmationStoreState?): Boolean {
        return state.bookingRequest != null && state.bookingRequest != previousState?.bookingRequest
    }

    /**
     * Subscribes the main screen renderer, then publishes which payment methods are available and
     * selects the default one.
     */
    private fun initializePaymentSelection() {

        val activityContext: Context = this

        stateHandler = BookingConfirmationStore.subscribe(object : BookingConfirmationStore.StateChangeListener {
            override fun onStateChange(state: BookingConfirmationStore.BookingConfirmationStoreState, previousState: BookingConfirmationStore.BookingConfirmationStoreState?) {
                val bookingRequest = state.bookingRequest
                // Each change to the request starts a new validateBooking call, whose results
                // reach later emissions as state.validationData.
                if (bookingRequest != null && shouldComponentUpdate(state, previousState)) {
                    validateBooking(activityContext, bookingRequest)
                }

                // Prices are redrawn on the first emission, or whenever validation data exists. On
                // a first emission without data, every discount argument is null, so only
                // servicePrice is shown.
                if (previousState == null || state.validationData != null) {
                    val discountPrice = state.validationData?.discounted_price
                    val couponCode = state.validationData?.coupon?.code
                    val savedMoney = state.validationData?.saved_money
                    val usedCreditsAmount = state.validationData?.usedCreditsAmount

                    pricesComponent.setPrices(servicePrice, discountPrice, couponCode, savedMoney, usedCreditsAmount, true, service.is_price_start_in)
                    pricesComponent.setDiscounts(state.validationData?.applied_discounts)

                    // Used credits are pushed only when present, so the card keeps its last value
                    // when a validation returns none.
                    if (state.validationData?.usedCreditsAmount != null) {
                        prettyCreditsPaymentCardComponent.setUsedPrettyCreditsAmount(state.validationData?.usedCreditsAmount)
                    }

                    val creditsPreview = state.validationData?.credits_preview
                    if (creditsPreview != null) {
                        val totalCredits = creditsPreview.totalCredits
                        // The preview is shown only for a positive total; for example, an amount
                        // of 0 hides it, just as a missing preview does.
                        if (totalCredits.amount > 0) {
                            creditsPreviewComponent.visibility = View.VISIBLE

                            val money = Libcomun.moneyFormat(totalCredits.amount)
                            // The amount is formatted with Libcomun.moneyFormat, inserted into the
                            // localized template, and rendered as HTML.
                            val creditsLabel = String.format(getString(R.string.bp_credits_awarded), money)
                            creditsPreviewTextView.setText(Html.fromHtml(creditsLabel))
                        } else {
                            creditsPreviewComponent.visibility = View.GONE
                        }
                    } else {
                        creditsPreviewComponent.visibility = View.GONE
                    }
                }

                // Every emission that carries an errorMsg shows it. When WebPay is the selected
                // method, a not-finished WebPay event is also tracked.
                state.errorMsg?.let {
                    if (bookingRequest?.selectedPaymentMethod == PaymentMethod.WEBPAY_PAYMENT_METHOD) {
                        analytics.trackDidNotFinishWebPayPayment(bookingRequest!!.id)
                    }
                    showError(it)
                }

                // The dialog closes only on the change from paying to not paying, not on every
                // emission where paying is false.
                val isPaying = previousState?.paying ?: false
                if (isPaying && !state.paying) {
                    paymentLoadingDialog?.dismiss()
                }

                // The button is enabled exactly when the store is neither validating nor paying;
                // the else-if branch is the complement of the first condition.
                if (!state.validating && !state.paying) {
                    confirmBookingButton?.isEnabled = true
                } else if (state.validating || state.paying) {
                    confirmBookingButton?.isEnabled = false
                }

                pricesComponent.setLoading(state.validating)
                // The credits loader, the loading button and the overlay all follow the same
                // validating-or-paying condition.
                prettyCreditsPaymentCardComponent.loader.visibility = if (state.validating || state.paying) View.VISIBLE else View.GONE
                loadingButton?.visibility = if (state.validating || state.paying) View.VISIBLE else View.GONE

                disableOverlay?.visibility = if (state.validating || state.paying) View.VISIBLE else View.GONE

                // The success screen opens only when the booking is both paid and created or
                // updated; the two WebPay methods first track a finished-payment event.
                if (state.payed && state.createdOrUpdated) {
                    if (bookingRequest?.selectedPaymentMethod == PaymentMethod.WEBPAY_PAYMENT_METHOD || bookingRequest?.selectedPaymentMethod == PaymentMethod.WEBPAY_ONE_CLICK_PAYMENT_METHOD) {
                        analytics.trackDidFinishWebPayPayment(bookingRequest!!.id)
                    }
                    goToSuccessView()
                }

                // Runs on every emission; BookingConfirmationAnalytics itself ignores the first
                // emission.
                bookingConfirmationAnalytics.handleAnalytics(state, previousState)
            }
        })

        // Each flag needs both the venue option and the service's allowed list. When the service
        // list is null, only the venue option decides; when the list exists but lacks that
        // method's string, the method is hidden whatever the venue allows.
        val showLocalPayment = (service.allowedPaymentMethods?.contains(PaymentMethod.LOCAL_PAYMENT_METHOD.paymentMethodString) ?: true) && venueOptions.allowLocalPayment
        val showBraintree = (service.allowedPaymentMethods?.contains(PaymentMethod.BRAINTREE_PAYMENT_METHOD.paymentMethodString) ?: true) && venueOptions.allowBraintreePayment
        val showPayU = (service.allowedPaymentMethods?.contains(PaymentMethod.PAY_U_PAYMENT_METHOD.paymentMethodString) ?: true) && venueOptions.allowPayUPayments
        val showWebpay = (service.allowedPaymentMethods?.contains(PaymentMethod.WEBPAY_PAYMENT_METHOD.paymentMethodString) ?: true) && venueOptions.allowTransbankPayments
        val showWebpayOneTouch = (service.allowedPaymentMethods?.contains(PaymentMethod.WEBPAY_ONE_CLICK_PAYMENT_METHOD.paymentMethodString) ?: true) && venueOptions.allowTransbankWebpayOneClickPayments
        val showMercadoPago = (service.allowedPaymentMethods?.contains(PaymentMethod.MERCADO_PAGO_PAYMENT_METHOD.paymentMethodString) ?: true) && venueOptions.allowMercadoPagoPayment

        Dispatcher.dispatch(LoadPaymentMethodOptions(showLocalPayment, showBraintree, showPayU, showWebpay, showWebpayOneTouch, showMercadoPago))

        // Applies the same allow rules as the flags above, so the default is always one of the
        // options just published, or null.
        val defaultPaymentOption = getDefaultPaymentOption()
        defaultPaymentOption?.let { Dispatcher.dispatch(SelectPaymentOption(it)) }
    }

    /**
     * Builds the request from the intent fields and the stored user, then dispatches it to the
     * store before selecting the default payment option.
     */
    private fun loadBooking() {
        val context: Context = this
        val storageAPI = StorageAPI(context)
        val currentUser = storageAPI.user

        val defaultPaymentOption = getDefaultPaymentOption()
        // The payment method is null when no option is allowed; the missing-methods dialog below
        // covers that case.
        val bookingRequestBuilder = BookingRequest.BookingRequestBuilder()
                .setAnyBeautyProvider(isDontCare)
                .setBeautyProvider(providerUri)
                .setMessage(bookingNote)
                .setPaymentMethod(defaultPaymentOption?.paymentMethod)
                .setStartDate(bookingDate)
                .setUserEmail(currentUser.email)
                .setUserPhone(phoneNumber)
                .setVenueService(service.resourceUri)
                .setVenueServiceDiscount(discount?.resource_uri)

        val request = bookingRequestBuilder.createPostBooking()
        Dispatcher.dispatch(LoadBookingToConfirm(request))
        if (defaultPaymentOption != null)
            Dispatcher.dispatch(SelectPaymentOption(defaultPaymentOption))
        else {
            CountryConfigurationFactory.get(countryCode)
            MaterialDialog.Builder(context)
                    .title(R.string.warning)
                    .content(getString(R.string.missing_payment_methods))
                    .positiveText(R.string.buttonOk)
                    .positiveColor(getResources().getColor(R.color.brand))
                    .show()
            // Logs a non-fatal exception to Crashlytics with the venue and service ids, so the
            // screen stays open with only the warning dialog.
            Crashlytics.logException(java.lang.Exception("Service without payment methods: Venue " + venue.id + " Service " + service.id))
        }
    }

    /**
     * Binds every view field used elsewhere in this class; the lateinit ones among them are
     * assigned only here. The payment dialog is built here but not shown.
     */
    private fun loadInterface() {
        bookingConfirmationInfoComponent = findViewById(R.id.booking_confirmation_info)
        prettyCreditsPaymentCardComponent = findViewById(R.id.pretty_credits_payment_card)
        couponComponent = findViewById(R.id.coupon_layout)
        pricesComponent = findViewById(lat.bepretty.tecitaly.R.id.prices_layout)
        creditsPreviewComponent = findViewById(R.id.credits_preview)
        creditsPreviewTextView = findViewById(R.id.credits_preview_text)
        paymentSelectionComponent = findViewById(R.id.payment_selection_component)
        termsAndConditionsButton = findViewById(R.id.terms_btn)
        termsAndConditionsLabel = findViewById(R.id.terms_label)
        termsAndConditionsLayout = findViewById(R.id.terms_layout)
        confirmBookingButton = findViewById(R.id.confirm_button)
        paymentLoadingDialog = MaterialDialog.Builder(this)
                .widgetColor(getResources().getColor(R.color.brand))
                .title(R.string.progress_dialog_waiting_payment_title)
                .content(R.string.please_wait_payment)
                .progress(true, 0)
                .progressIndeterminateStyle(true)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .build()
        mercadoPagoForm = findViewById(R.id.payment_form_layout)
        payUForm = findViewById(R.id.payu_payment_form_layout)
        webpayOneClickForm = findViewById(R.id.webpay_one_click_payment_form_layout)

        disableOverlay = findViewById(R.id.disable_overlay)
        loadingButton = findViewById(R.id.loading_button)
    }

    /**
     * A missing or wrongly typed required extra makes its non-null cast throw, and the catch turns
     * that into a logged error, a Snackbar and a false result. serviceDiscountPrice and discount
     * accept absence through nullable casts, and provider uses a safe cast, so a wrong type there
     * gives null instead of a failure.
     */
    private fun loadBundle(data: Bundle): Boolean {
        try {
            service = data.getSerializable("service") as Service
            servicePrice = data.getSerializable("service_price") as Price
            serviceDiscountPrice = data.getSerializable("service_discount_price") as Price?
            venue = data.getSerializable("venue") as Venue
            venueOptions = data.getSerializable("venue_options") as VenueOptions
            discount = data.getSerializable("discount") as Discount?
            bookingNote = data.getString("booking_note", "")
            bookingDate = data.getString("booking_date")
            phoneNumber = data.getString("phoneNumber", "")
            providerUri = data.getString("provider_uri")
            provider = data.getSerializable("provider") as? BeautyProvider
            isDontCare = data.getBoolean("dont_care", true)
            couponCode = data.getString("coupon_code")
        } catch (e: Exception) {
            e.printStackTrace()
            Crashlytics.logException(e)
            showError(getString(R.string.error_loading_bookingschedule))
            return false
        }
        return true
    }

    /**
     * The description falls back to an empty string, and the provider alias is null when no
     * provider was passed; the venue options travel in the same action.
     */
    private fun initializeBookingConfirmationInfo() {
        val info = BookingConfirmationInfo(
                service.name,
                service.description ?: "",
                service.time_length,
                venue.name,
                venue.address,
                phoneNumber,
                bookingNote,
                bookingDate,
                provider?.alias
        )

        Dispatcher.dispatch(LoadBookingConfirmationInfo(info, venueOptions))
    }

    /**
     * Returns the first allowed option in a fixed priority: MercadoPago, WebPay one-click, WebPay,
     * PayU, Braintree, then local payment. For example, if a venue allows only PayU and local
     * payment and the service list is null, the result is PayU. When nothing is allowed, the
     * result is null.
     */
    private fun getDefaultPaymentOption(): PaymentOption? {
        var paymentOption: PaymentOption?

        val allowMercadoPago = (venueOptions.allowMercadoPagoPayment && (service.allowedPaymentMethods?.contains(PaymentMethod.MERCADO_PAGO_PAYMENT_METHOD.paymentMethodString) ?: true))
        val allowWebPayOneClick = (venueOptions.allowTransbankWebpayOneClickPayments && (service.allowedPaymentMethods?.contains(PaymentMethod.WEBPAY_ONE_CLICK_PAYMENT_METHOD.paymentMethodString) ?: true))
        val allowWebPay = (venueOptions.allowTransbankPayments && (service.allowedPaymentMethods?.contains(PaymentMethod.WEBPAY_PAYMENT_METHOD.paymentMethodString) ?: true))
        val allowPayU = (venueOptions.allowPayUPayments && (service.allowedPaymentMethods?.contains(PaymentMethod.PAY_U_PAYMENT_METHOD.paymentMethodString) ?: true))
        val allowCC = (venueOptions.allowBraintreePayment && (service.allowedPaymentMethods?.contains(PaymentMethod.BRAINTREE_PAYMENT_METHOD.paymentMethodString) ?: true))
        val allowCash = (venueOptions.allowLocalPayment && (service.allowedPaymentMethods?.contains(PaymentMethod.LOCAL_PAYMENT_METHOD.paymentMethodString) ?: true))

        paymentOption = when {
            allowMercadoPago -> PaymentOption.MERCADO_PAGO_PAYMENT_OPTION
            allowWebPayOneClick -> PaymentOption.WEBPAY_CREDIT_CARD_ONE_CLICK_PAYMENT_OPTION
            allowWebPay -> PaymentOption.WEBPAY_CREDIT_CARD_PAYMENT_OPTION
            allowPayU -> PaymentOption.PAY_U_PAYMENT_OPTION
            allowCC -> PaymentOption.BRAINTREE_PAYMENT_OPTION
            allowCash -> PaymentOption.LOCAL_PAYMENT_OPTION
            else -> null
        }

        return paymentOption
    }

    /**
     * Chooses the terms text from the option currently selected in PaymentSelectionStore. The
     * three WebPay options share one text, and local payment or no selection falls back to the
     * local terms.
     */
    private fun showTermsAndConditions() {
        val selectedPaymentOption = PaymentSelectionStore.state.paymentOption

        val terms = when (selectedPaymentOption) {
            PaymentOption.MERCADO_PAGO_PAYMENT_OPTION -> getString(R.string.terms_mercado_pago_content)
            PaymentOption.PAY_U_PAYMENT_OPTION -> getString(R.string.terms_pay_u_content)
            PaymentOption.BRAINTREE_PAYMENT_OPTION -> getString(R.string.terms_cc_content)
            PaymentOption.WEBPAY_REDCOMPRA_PAYMENT_OPTION -> getString(R.string.terms_web_pay_content_booking)
            PaymentOption.WEBPAY_CREDIT_CARD_PAYMENT_OPTION -> getString(R.string.terms_web_pay_content_booking)
            PaymentOption.WEBPAY_CREDIT_CARD_ONE_CLICK_PAYMENT_OPTION -> getString(R.string.terms_web_pay_content_booking)
            else -> getString(R.string.terms_local_content)
        }

        MaterialDialog.Builder(this)
                .title(R.string.title_activity_legal)
                .content(terms)
                .positiveText(R.string.buttonOk)
                .positiveColor(getResources().getColor(R.color.brand))
                .show()
    }

    /**
     * Saves the entered phone number on the stored user only when the venue requires a phone and
     * the number is not empty. It then finishes this screen and opens the success screen with the
     * booking data from the store.
     */
    private fun goToSuccessView() {
        if (venueOptions.isPhoneRequired && phoneNumber.length > 0) {
            val currentUser = StorageAPI(this).user
            currentUser.phone = phoneNumber
            StorageAPI(this).saveUser(currentUser)
        }

        finish()

        val bookingData = BookingConfirmationStore.state.bookingData
        val intent = BookingSuccessActivity.getIntent(this, venue, venueOptions, bookingData, service)
        // Clearing the task means Back from the success screen cannot return to this confirmation.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
    }

    /**
     * The title is shown in the custom toolbar TextView, so the action bar's own title is turned
     * off while the up arrow stays enabled.
     */
    private fun initializeToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar_booking_confirmation)
        val titles = findViewById<TextView>(R.id.toolbar_title)
        titles?.text = getString(R.string.title_activity_booking_confirmation)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Requests a Braintree token on every resume when the venue allows Braintree, but creates the
     * fragment only once. A creation or token failure is logged and leaves braintreeFragment null,
     * so submissions then go out without params.
     */
    override fun onResume() {
        super.onResume()
        if (venueOptions.allowBraintreePayment) {
            val repository = PaymentsRepositoryImpl()
            repository.getBraintreeToken(this, object : PaymentsRepository.TokenListener {
                override fun onTokenRetrieved(token: String?) {
                    if (braintreeFragment == null) {
                        try {
                            braintreeFragment = BraintreeFragment.newInstance(this@BookingConfirmationActivity, token)
                        } catch (e: Exception) {
                            Crashlytics.logException(e)
                            e.printStackTrace()
                        }
                    }
                }

                override fun onTokenFail(msg: String?) {
                    Crashlytics.logException(Exception("Failed to obtain braintree token: " + msg))
                }

            })
        }
    }

    /**
     * Null-safe calls let this run even when onCreate took the failure path and no subscriptions
     * or views were set up.
     */
    override fun onDestroy() {
        stateHandler?.let {
            BookingConfirmationStore.unsubscribe(it)
        }

        // Clears every PaymentStore subscription, not only the ones this screen added.
        PaymentStore.subscriptions.clear()
        bookingConfirmationInfoComponent?.disconnect()
        couponComponent?.disconnect()
        paymentSelectionComponent?.disconnect()

        mercadoPagoForm?.disconnect()
        payUForm?.disconnect()
        webpayOneClickForm?.disconnect()

        // The dialog is dismissed before the window goes away, so it is not left attached to a
        // destroyed activity.
        paymentLoadingDialog?.dismiss()
        PaymentMethodHandlerRegistry.clear()
        // Resets the shared booking data so that a later confirmation screen does not start from
        // this booking's state.
        Dispatcher.dispatch(ResetBookingData())

        bookingConfirmationStateHandler?.let {
            BookingConfirmationStore.unsubscribe(it)
        }

        super.onDestroy()
    }

    /**
     * Saves the store's current request so onCreate can restore it after recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        val bookingRequest = BookingConfirmationStore.state.bookingRequest!!
        outState.putSerializable("post_booking", bookingRequest)
        super.onSaveInstanceState(outState)
    }

    /**
     * Handles only the WebPay request code. When both a request and the store's booking data
     * exist, the result code chooses between checking the payment status and reporting failure;
     * otherwise a generic payment error is dispatched. If the result is WEB_PAY_FINISHED but data
     * is null, no branch runs and the store is unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == WebPayActivity.WEB_PAY_REQUEST) {

            if (bookingRequest == null)
                bookingRequest = BookingConfirmationStore.state.bookingRequest

            val bookingData = BookingConfirmationStore.state.bookingData
            if (bookingRequest != null && bookingData != null) {
                if (resultCode == WebPayActivity.WEB_PAY_FINISHED && data != null) {
                    Log.d("BookingConfirmation", "WEB_PAY_FINISHED")
                    bookingRepo.getBooking(context, bookingData.id, object : DataRetrievedListener<BookingAPI> {
                        override fun onDataRetrieved(bookingApi: BookingAPI) {
                            // The payment id is the second to last segment of the payment URI path
                            val transbankPaymentUri = URI(bookingApi.payment)
                            val transbankPaymentPath = transbankPaymentUri.path
                            val transbankPaymentPathParts = transbankPaymentPath.split("/")
                            // For example, a path of "/payments/42/" splits into ["", "payments",
                            // "42", ""]; size - 2 is index 2, which gives 42.
                            val transbankPaymentId = transbankPaymentPathParts[transbankPaymentPathParts.size - 2].toInt()

                            // The status check is reported as a WebPay payment and uses the same
                            // store-driven listener as submission.
                            checkBookingPaymentStatus(context, transbankPaymentId, bookingData.id, PaymentMethod.WEBPAY_PAYMENT_METHOD, paymentSubmittedListener = paymentListener(bookingRequest!!))
                        }

                        // When the booking cannot be fetched, the payment is treated as not found
                        // and the failure goes through the store.
                        override fun onFail(restError: RestError?) {
                            Log.d("BookingConfirmation", "WEB_PAY_NOT_FOUND")
                            analytics.trackDidNotFoundWebPayPayment(bookingData.id)
                            val paymentError = context.getString(R.string.paymentNotCompleted)
                            Dispatcher.dispatch(FailBookingPayment(paymentError))
                        }
                    })
                } else if (resultCode == WebPayActivity.WEB_PAY_CANCELED) {

                    Log.d("BookingConfirmation", "WEB_PAY_CANCELED")
                    analytics.trackDidDismissWebPayPayment(bookingData.id)

                    val paymentError = context.getString(R.string.paymentNotCompleted)
                    Dispatcher.dispatch(FailBookingPayment(paymentError))

                } else if (resultCode == WebPayActivity.WEB_PAY_NOT_FOUND) {
                    Log.d("BookingConfirmation", "WEB_PAY_NOT_FOUND")
                    analytics.trackDidNotFoundWebPayPayment(bookingData.id)

                    val paymentError = context.getString(R.string.paymentNotCompleted)
                    Dispatcher.dispatch(FailBookingPayment(paymentError))
                }
            } else {
                // Reached when either the request or the store's booking data is missing, so only
                // the request id, which may be null, is tracked.
                Log.d("BookingConfirmation", "WEB_PAY_CANCELED")
                analytics.trackDidNotFinishWebPayPayment(bookingRequest?.id)

                val paymentError = context.getString(R.string.paymentError)
                Dispatcher.dispatch(FailBookingPayment(paymentError))
            }
        }
    }

    /**
     * Success and failure reach the store as actions; the screen moves on through the store's payed
     * and createdOrUpdated state.
     */
    private fun paymentListener(bookingRequest: BookingRequest): PaymentMethodHandler.PaymentSubmittedListener {
        return BookingConfirmationActivityPaymentListener()
    }

    /**
     * Carries the fixed country, venue and service for analytics events, and compares each store
     * emission with the previous one to decide which events to send.
     */
    private class BookingConfirmationAnalytics(
            val country: String,
            val venue: Venue,
            val service: Service,
            val analytics: BePrettyTracker) {
        fun handleAnalytics(state: BookingConfirmationStore.BookingConfirmationStoreState, previousState: BookingConfirmationStore.BookingConfirmationStoreState?) {
            // The first emission has no previous state, so it never sends events.
            if (previousState == null) return

            val currentPaymentMethod = state.bookingRequest?.selectedPaymentMethod
            val previousPaymentMethod = previousState.bookingRequest?.selectedPaymentMethod

            val currentCoupon = state.bookingRequest?.coupon
            val previousCoupon = previousState.bookingRequest?.coupon

            // A selection event is sent only when the method changes to a non-null value.
            if (currentPaymentMethod != null && currentPaymentMethod != previousPaymentMethod)
                analytics.trackSelectPaymentMethod(country, venue.id, venue.name, service.id, service.name, currentPaymentMethod.paymentMethodString)
            // A coupon event is sent on any change, including when the coupon is removed and
            // becomes null.
            if (currentCoupon != previousCoupon)
                analytics.trackSearchCoupon(currentCoupon, service, venue)
        }

    }
}
