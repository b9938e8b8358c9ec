package io.braneren.bepretty_clientes.view.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import com.afollestad.materialdialogs.MaterialDialog
import com.braintreepayments.api.BraintreeFragment
import com.crashlytics.android.Crashlytics

import io.braneren.bepretty_clientes.R
import io.braneren.bepretty_clientes.application.DeliveryMethod
import io.braneren.bepretty_clientes.config.CountryConfigurationFactory
import io.braneren.bepretty_clientes.flux.Dispatcher
import io.braneren.bepretty_clientes.flux.actions.FailProductOrderPayment
import io.braneren.bepretty_clientes.flux.actions.LoadDeliveryMethodOptions
import io.braneren.bepretty_clientes.flux.actions.LoadPaymentMethodOptions
import io.braneren.bepretty_clientes.flux.actions.LoadProductOrderConfirmationInfo
import io.braneren.bepretty_clientes.flux.actions.LoadProductOrderToConfirm
import io.braneren.bepretty_clientes.flux.actions.ResetProductOrderData
import io.braneren.bepretty_clientes.flux.actions.SelectDeliveryMethod
import io.braneren.bepretty_clientes.flux.actions.SelectPaymentOption
import io.braneren.bepretty_clientes.flux.actions.SuccessProductOrderPayment
import io.braneren.bepretty_clientes.flux.actions.fetchShippingAddresses
import io.braneren.bepretty_clientes.flux.actions.fetchMercadoPagoIdentificationTypes
import io.braneren.bepretty_clientes.flux.actions.fetchMercadoPagoCreditCards
import io.braneren.bepretty_clientes.flux.actions.fetchPayUCreditCards
import io.braneren.bepretty_clientes.flux.actions.fetchWebPayOneClickCreditCards
import io.braneren.bepretty_clientes.flux.actions.submitProductOrder
import io.braneren.bepretty_clientes.flux.actions.checkProductOrderPaymentStatus
import io.braneren.bepretty_clientes.flux.stores.DeliverySelectionStore
import io.braneren.bepretty_clientes.flux.stores.PaymentSelectionStore
import io.braneren.bepretty_clientes.flux.stores.ProductOrderConfirmationInfo
import io.braneren.bepretty_clientes.flux.stores.ProductOrderConfirmationStore
import io.braneren.bepretty_clientes.models.Payment
import io.braneren.bepretty_clientes.models.Product
import io.braneren.bepretty_clientes.models.ProductOrder
import io.braneren.bepretty_clientes.models.ProductVariant
import io.braneren.bepretty_clientes.models.ShippingAddress
import io.braneren.bepretty_clientes.models.Venue
import io.braneren.bepretty_clientes.models.VenueOptions
import io.braneren.bepretty_clientes.models.requestBuilders.ProductOrderRequest
import io.braneren.bepretty_clientes.models.requestBuilders.ShippingAddressRequest
import io.braneren.bepretty_clientes.models.storage.StorageAPI
import io.braneren.bepretty_clientes.network.RestError
import io.braneren.bepretty_clientes.payments.PaymentMethod
import io.braneren.bepretty_clientes.payments.PaymentOption
import io.braneren.bepretty_clientes.registry.FormRegistry
import io.braneren.bepretty_clientes.registry.payments.BrainTreePaymentHandler
import io.braneren.bepretty_clientes.registry.payments.PaymentMethodHandler
import io.braneren.bepretty_clientes.registry.payments.PaymentMethodHandlerRegistry
import io.braneren.bepretty_clientes.repositories.PaymentsRepository
import io.braneren.bepretty_clientes.repositories.ProductOrderRepository
import io.braneren.bepretty_clientes.repositories.impl.PaymentsRepositoryImpl
import io.braneren.bepretty_clientes.repositories.impl.ProductOrderRepositoryImpl
import io.braneren.bepretty_clientes.util.Analytics
import io.braneren.bepretty_clientes.util.Libcomun
import io.braneren.bepretty_clientes.util.analytics.trackers.BePrettyTracker
import io.braneren.bepretty_clientes.view.components.CouponLayoutView
import io.braneren.bepretty_clientes.view.components.DeliverySelectionComponent
import io.braneren.bepretty_clientes.view.components.MercadoPagoPaymentFormLayoutView
import io.braneren.bepretty_clientes.view.components.PayUPaymentFormLayoutView
import io.braneren.bepretty_clientes.view.components.PaymentSelectionComponent
import io.braneren.bepretty_clientes.view.components.PhoneInputLayoutView
import io.braneren.bepretty_clientes.view.components.PricesLayoutView
import io.braneren.bepretty_clientes.view.components.ProductOrderConfirmationInfoComponent
import io.braneren.bepretty_clientes.view.components.ShippingAddressFormLayoutView
import io.braneren.bepretty_clientes.view.components.WebPayOneClickPaymentFormLayoutView

class ProductOrderConfirmationActivity: BaseActivity() {
    /**
     * The three listener handles are kept only so onDestroy can unsubscribe the same instances
     * from their stores.
     */
    var deliverySelectionStateHandler: DeliverySelectionStore.StateChangeListener? = null
    var paymentSelectionStateHandler: PaymentSelectionStore.StateChangeListener? = null
    var stateHandler: ProductOrderConfirmationStore.StateChangeListener? = null

    /**
     * The order inputs below are set only by loadBundle; reading any lateinit one before
     * loadBundle succeeds throws UninitializedPropertyAccessException.
     */
    lateinit var product: Product
    lateinit var productVariant: ProductVariant
    var productVariantQuantity = 0
    lateinit var venue: Venue
    lateinit var venueOptions: VenueOptions

    /**
     * Built in loadInterface, shown on a confirm click, and dismissed when paying turns from true
     * to false, when creating the shipping address fails, or in onDestroy.
     */
    var paymentLoadingDialog: MaterialDialog? = null

    /**
     * View references stay null until loadInterface runs; most uses check for null, but the
     * confirm click and handleDeliveryAndSubmitOrder dereference phoneInputLayoutView with !!, so
     * the layout must contain it.
     */
    var couponComponent: CouponLayoutView? = null
    var deliverySelectionComponent: DeliverySelectionComponent? = null
    var shippingAddressForm: ShippingAddressFormLayoutView? = null
    var pricesComponent: PricesLayoutView? = null
    var paymentSelectionComponent: PaymentSelectionComponent? = null
    var mercadoPagoForm: MercadoPagoPaymentFormLayoutView? = null
    var payUForm: PayUPaymentFormLayoutView? = null
    var webpayOneClickForm: WebPayOneClickPaymentFormLayoutView? = null
    var termsAndConditionsButton: View? = null
    var termsAndConditionsLayout: View? = null
    var termsAndConditionsLabel: View? = null
    var confirmProductOrderButton: View? = null
    var productOrderConfirmationInfoComponent: ProductOrderConfirmationInfoComponent? = null
    lateinit var context: Context
    var couponCode: String? = null
    /**
     * Holds the request restored from saved state, and in onActivityResult the store's request
     * when this is still null.
     */
    var productOrderRequest: ProductOrderRequest? = null
    var phoneInputLayoutView: PhoneInputLayoutView? = null
    var loadingButton: View? = null
    var disableOverlay: View? = null
    /**
     * Created at most once, in onResume after a token arrives; while it is null,
     * submitProductOrder gets a null extras map instead of one holding the fragment.
     */
    var braintreeFragment: BraintreeFragment? = null
    lateinit var countryCode: String
    /**
     * Repository used to create shipping addresses and to reload an order by id after payment.
     */
    var productOrderRepo: ProductOrderRepository = ProductOrderRepositoryImpl()
    var analytics: BePrettyTracker = Analytics.getInstance()

    /**
     * Setup order matters: loadBundle must succeed before anything reads the venue options or
     * variant, and loadInterface must run before the initializers and listeners that use the found
     * views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_order_confirmation)

        val bundle = intent.extras
        context = this

        // When the extras cannot be read, the screen closes and the app returns to the home page
        // instead of showing a broken checkout.
        if (loadBundle(bundle)) {
            countryCode = Libcomun.getStoredCountryCode(context)
            loadInterface()
            // After the activity is recreated, the request saved by onSaveInstanceState is put
            // back into the store rather than rebuilt, so a productOrderId that onActivityResult
            // later reads is kept.
            if (savedInstanceState != null) {
                productOrderRequest = savedInstanceState.getSerializable("product_order_request") as ProductOrderRequest
                if (productOrderRequest != null) {
                    // copy replaces only the request field and leaves the rest of the store state
                    // as it was.
                    ProductOrderConfirmationStore.state = ProductOrderConfirmationStore.state.copy(productOrderRequest = productOrderRequest)
                } else {
                    loadProductOrderRequest()
                }
            } else {
                loadProductOrderRequest()
            }
            // These initializers dispatch the venue's options and defaults into the stores, so the
            // stores hold a selection before the user touches anything.
            initializeToolbar()
            initializeCouponComponent()
            initializeProductConfirmationInfo()
            initializeDeliverySelection()
            initializePaymentSelection()
            initializeTermsAndConditions()
            initializeConfirmProductOrderButton()
            // These calls start loading shipping addresses, identification types and stored cards
            // for each card form, using this activity as context.
            fetchShippingAddresses(context)
            fetchMercadoPagoIdentificationTypes(context)
            fetchMercadoPagoCreditCards(context)
            fetchPayUCreditCards(context)
            fetchWebPayOneClickCreditCards(context)
            // Each card form is shown only while the selected method belongs to it and is hidden
            // otherwise; for example, switching from the MercadoPago method to the WebPay
            // one-click method hides mercadoPagoForm and shows webpayOneClickForm.
            paymentSelectionStateHandler = PaymentSelectionStore.subscribe(object : PaymentSelectionStore.StateChangeListener {
                override fun onStateChange(state: PaymentSelectionStore.PaymentSelectionStoreState) {
                    val paymentMethod = state.paymentOption?.paymentMethod
                    if (mercadoPagoForm != null) {
                        if (PaymentMethod.MERCADO_PAGO_PAYMENT_METHOD == paymentMethod) {
                            mercadoPagoForm!!.visibility = View.VISIBLE
                        } else {
                            mercadoPagoForm!!.visibility = View.GONE
                        }
                    }

                    if (payUForm != null) {
                        if (paymentMethod in PayUPaymentFormLayoutView.PAYMENT_METHODS) {
                            payUForm!!.visibility = View.VISIBLE
                        } else {
                            payUForm!!.visibility = View.GONE
                        }
                    }

                    if (webpayOneClickForm != null) {
                        if (PaymentMethod.WEBPAY_ONE_CLICK_PAYMENT_METHOD == paymentMethod) {
                            webpayOneClickForm!!.visibility = View.VISIBLE
                        } else {
                            webpayOneClickForm!!.visibility = View.GONE
                        }
                    }
                }
            })
            // The shipping address form is hidden only for pick-up at the venue; any other value,
            // including no selection, shows it.
            deliverySelectionStateHandler = DeliverySelectionStore.subscribe(object : DeliverySelectionStore.StateChangeListener {
                override fun onStateChange(state: DeliverySelectionStore.DeliverySelectionStoreState) {
                    val deliveryMethod = state.deliveryMethod
                    if (shippingAddressForm != null) {
                        if (DeliveryMethod.PICK_UP_AT_VENUE == deliveryMethod) {
                            shippingAddressForm!!.visibility = View.GONE
                        } else {
                            shippingAddressForm!!.visibility = View.VISIBLE
                        }
                    }
                }
            })
        } else {
            // finish comes first, and NEW_TASK with CLEAR_TASK clears the back stack, so Home
            // becomes the only screen and Back cannot return here.
            finish()
            val goHomeIntent = Intent().setClass(context, HomePageActivity::class.java)
            goHomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(goHomeIntent)
        }
    }

    /**
     * Does nothing when the content root cannot be found, so an error raised during setup may not
     * be shown.
     */
    private fun showError(msg: String) {
        val view = this.findViewById<View>(android.R.id.content)
        if (view != null) {
            val snackbar = Snackbar.make(
                    view,
                    msg,
                    Snackbar.LENGTH_LONG
            )
            snackbar.show()
        }
    }

    /**
     * A non-empty couponCode is passed to the coupon view, but the view is hidden in either case.
     */
    private fun initializeCouponComponent() {
        if (couponCode != null && couponCode!!.isNotEmpty()) {
            if (couponComponent != null) {
                couponComponent!!.couponCode = couponCode
            }
        }
        if (couponComponent != null) {
            couponComponent!!.visibility = View.GONE
        }
    }

    /**
     * The click reads the request from the store rather than from the field, so it uses whatever
     * request the latest dispatch put there.
     */
    private fun initializeConfirmProductOrderButton() {
        if (confirmProductOrderButton != null) {
            confirmProductOrderButton!!.setOnClickListener { view ->
                val orderRequest = ProductOrderConfirmationStore.state.productOrderRequest
                val context = view.context

                // An empty phone stops the submission: the input is marked invalid, focused, and
                // the keyboard is forced open so the user can type at once.
                if (!phoneInputLayoutView!!.phoneInput.isEmpty() ) { phoneInputLayoutView!!.setValid() } else {
                    phoneInputLayoutView!!.setInvalid()
                    phoneInputLayoutView!!.focus()

                    val currentFocusView: View? = this@ProductOrderConfirmationActivity.currentFocus
                    val imm: InputMethodManager =
                        getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.showSoftInput(currentFocusView, InputMethodManager.SHOW_FORCED)
                    return@setOnClickListener
                }

                // The phone is saved to the stored user before the payment and delivery checks, so
                // it is kept even if submission stops below.
                val api = StorageAPI(this@ProductOrderConfirmationActivity.context)
                val user = api.user
                user.phone = phoneInputLayoutView!!.phoneInput
                api.saveUser(user)

                if (context != null && orderRequest != null) {
                    val paymentOption = PaymentSelectionStore.state.paymentOption
                    val deliveryMethod = DeliverySelectionStore.state.deliveryMethod
                    // Without a payment option or delivery method nothing is sent; a snackbar
                    // explains which choice is missing.
                    if (paymentOption == null) {
                        CountryConfigurationFactory.get(countryCode)
                        showError(getString(R.string.missing_payment_methods))
                        return@setOnClickListener
                    }
                    if (deliveryMethod == null) {
                        showError(getString(R.string.missing_delivery_methods))
                        return@setOnClickListener
                    }
                    // The dialog title is set again before showing, and it is shown before the
                    // asynchronous work starts; the store listener dismisses it when paying ends.
                    if (paymentLoadingDialog != null) {
                        paymentLoadingDialog!!.setTitle(R.string.progress_dialog_waiting_payment_title)
                    }
                    if (paymentLoadingDialog != null) {
                        paymentLoadingDialog!!.show()
                    }
                    handleDeliveryAndSubmitOrder(orderRequest, deliveryMethod, paymentOption)
                }
            }
        }
    }

    /**
     * Builds the final request from copies, so the store's request object is not changed in place,
     * then submits it either directly or after creating a shipping address.
     */
    private fun handleDeliveryAndSubmitOrder(
        productOrderRequest: ProductOrderRequest,
        deliveryMethod: DeliveryMethod,
        paymentOption: PaymentOption
    ) {
        var newOrderRequest = productOrderRequest.copy()
        val phoneInput = phoneInputLayoutView!!.phoneInput
        // The buyer's phone is replaced only when the input differs; with a stored phone of 111
        // and an input of 222, the copy gets buyer.phone 222.
        if (phoneInput != null && productOrderRequest.buyer.phone != phoneInput) {
            val buyer = newOrderRequest.buyer.copy(phone = phoneInput)
            newOrderRequest = newOrderRequest.copy(buyer = buyer)
        }

        // A pick-up at the venue goes with no address, even one chosen before switching to it
        if (deliveryMethod == DeliveryMethod.PICK_UP_AT_VENUE) {
            newOrderRequest = newOrderRequest.copy(delivery = ProductOrderRequest.SimpleDelivery(deliveryMethod.deliveryMethodString))
        }

        // A new shipping address is created only when the delivery has no stored address yet
        if (deliveryMethod == DeliveryMethod.DELIVER_AT_LOCATION && newOrderRequest.delivery?.shipping_address?.id == null) {
            // FormRegistry.submit is keyed by the delivery method string; the !! and the String
            // casts require a registered form whose STREET_NAME and NOTES values are strings,
            // otherwise this throws.
            val deliveryData = FormRegistry.submit(deliveryMethod.deliveryMethodString)?.toMutableMap()!!
            val streetName = deliveryData["STREET_NAME"] as String
            val locationNotes = deliveryData["NOTES"] as String
            val shippingRequest: ShippingAddressRequest = ShippingAddressRequest.ShippingAddressRequestBuilder(streetName, locationNotes).createShippingRequest()
            // The request with the updated buyer is captured in a val so the callback below uses
            // that copy.
            val requestWithBuyer = newOrderRequest
            productOrderRepo.addShippingAddress(
                this.context,
                shippingRequest,
                object : ProductOrderRepository.ShippingAddressRetrievedListener {
                    override fun onSuccess(shippingAddress: ShippingAddress) {
                        val delivery =
                            ProductOrderRequest.SimpleDelivery(
                                deliveryMethod.deliveryMethodString,
                                shippingAddress
                            )
                        val orderRequest = requestWithBuyer.copy(delivery = delivery)
                        // The request carrying the new address is put into the store before
                        // submitting, so onSaveInstanceState and onActivityResult see a request
                        // with that address.
                        Dispatcher.dispatch(LoadProductOrderToConfirm(orderRequest))
                        submitProductOrder(
                            context,
                            orderRequest,
                            paymentOption.paymentMethod,
                            paymentListener(context, orderRequest),
                            braintreeFragment?.let { mapOf(BrainTreePaymentHandler.BRAINTREE_FRAGMENT to it) }
                        )
                    }

                    // An address failure is reported with the same action as a failed payment, so
                    // it reaches the user through the store's errorMsg, like any payment error.
                    // Paying never started, so the loading dialog is dismissed here.
                    override fun onFail(error: RestError) {
                        val msg = error.message
                        paymentLoadingDialog?.dismiss()
                        Dispatcher.dispatch(FailProductOrderPayment(msg))
                    }
                })
        } else {
            // Pick-up, or delivery whose address already has an id, is submitted directly; this
            // branch does not dispatch the updated request to the store.
            submitProductOrder(
                context,
                newOrderRequest,
                paymentOption.paymentMethod,
                paymentListener(context, newOrderRequest),
                braintreeFragment?.let { mapOf(BrainTreePaymentHandler.BRAINTREE_FRAGMENT to it) }
            )
        }
    }

    /**
     * The button, label and surrounding layout all open the same terms dialog.
     */
    private fun initializeTermsAndConditions() {
        if (termsAndConditionsButton != null) {
            termsAndConditionsButton!!.setOnClickListener { showTermsAndConditions() }
        }
        if (termsAndConditionsLabel != null) {
            termsAndConditionsLabel!!.setOnClickListener { showTermsAndConditions() }
        }
        if (termsAndConditionsLayout != null) {
            termsAndConditionsLayout!!.setOnClickListener { showTermsAndConditions() }
        }
    }

    /**
     * True only when the new state has a request that differs from the previous one; for a first
     * state with a request and no previous state it is true.
     */
    private fun shouldComponentUpdate(
        state: ProductOrderConfirmationStore.ProductOrderConfirmationStoreState,
        previousState: ProductOrderConfirmationStore.ProductOrderConfirmationStoreState?
    ): Boolean {
        return (state.productOrderRequest != null
                && state.productOrderRequest != previousState?.productOrderRequest)
    }

    /**
     * Besides the payment choices, this sets up the listener on ProductOrderConfirmationStore that
     * drives prices, errors, loading UI and navigation.
     */
    private fun initializePaymentSelection() {
        val self: Context? = this
        stateHandler = object : ProductOrderConfirmationStore.StateChangeListener {
            override fun onStateChange(
                state: ProductOrderConfirmationStore.ProductOrderConfirmationStoreState,
                previousState: ProductOrderConfirmationStore.ProductOrderConfirmationStoreState?
            ) {
                if (self != null) {
                    shouldComponentUpdate(state, previousState)
                }
                // Prices are refreshed on the first state and afterwards only when an order
                // exists; they come from the variant's regular and discounted price, and the
                // quantity is then handed to multipliesPriceTimes.
                if (!(previousState != null && state.productOrder == null)) {
                    if (pricesComponent != null) {
                        pricesComponent!!.setPrices(
                            productVariant.price,
                            productVariant.discountedPrice, null, null, null,
                            true,
                            false
                        )
                    }
                    if (pricesComponent != null) {
                        pricesComponent!!.multipliesPriceTimes(productVariantQuantity)
                    }
                }
                // Any errorMsg present in a state shows a snackbar, including failures dispatched
                // by the payment and shipping callbacks.
                if (state.errorMsg != null) {
                    showError(state.errorMsg)
                }
                if (previousState != null && previousState.paying && !state.paying) { // It's no more paying, so dismiss the Loading dialog
                    if (paymentLoadingDialog != null) {
                        paymentLoadingDialog!!.dismiss()
                    }
                }
                // The confirm button is disabled while the store is validating or paying, which
                // keeps a second click from submitting while one is in progress.
                if (!state.validating && !state.paying) {
                    if (confirmProductOrderButton != null) {
                        confirmProductOrderButton!!.isEnabled = true
                    }
                } else if (state.validating || state.paying) {
                    if (confirmProductOrderButton != null) {
                        confirmProductOrderButton!!.isEnabled = false
                    }
                }
                // The loading button and the overlay show whenever the store is validating or
                // paying and hide otherwise.
                if (pricesComponent != null) {
                    pricesComponent!!.setLoading(state.validating)
                }
                if (loadingButton != null) {
                    loadingButton!!.visibility =
                        if (state.validating || state.paying) View.VISIBLE else View.GONE
                }
                if (disableOverlay != null) {
                    disableOverlay!!.visibility =
                        if (state.validating || state.paying) View.VISIBLE else View.GONE
                }
                // Once the store reports the order as paid, this screen closes and the success
                // screen opens.
                if (state.payed) {
                    goToSuccessView()
                }
            }
        }
        // subscribe returns the listener, which is stored again so onDestroy unsubscribes that
        // same instance.
        ProductOrderConfirmationStore.subscribe(stateHandler!!)
            .also { this.stateHandler = it }

        val venueHasBraintree = venueOptions.allowBraintreePayment
        val venueHasPayU = venueOptions.allowPayUPayments
        val venueHasTransbank = venueOptions.allowTransbankPayments
        val venueHasTransbankOneClick = venueOptions.allowTransbankWebpayOneClickPayments
        val venueHasMercadoPago = venueOptions.allowMercadoPagoPayment

        // Local payment is never offered for a product order.
        val allowLocalPayment = false
        // The payment options offered come straight from the venue's flags, with local payment
        // always passed as false.
        Dispatcher.dispatch(
            LoadPaymentMethodOptions(
                allowLocalPayment,
                venueHasBraintree,
                venueHasPayU,
                venueHasTransbank,
                venueHasTransbankOneClick,
                venueHasMercadoPago
            )
        )

        // The default option is chosen by getDefaultPaymentOption; when the venue allows nothing,
        // no selection is dispatched.
        val paymentOption = getDefaultPaymentOption()
        if (paymentOption != null) {
            Dispatcher.dispatch(SelectPaymentOption(paymentOption))
        }
    }

    /**
     * Loads the delivery methods the venue allows, then preselects the default from
     * getDefaultDeliveryMethod when there is one.
     */
    private fun initializeDeliverySelection() {
        val venueHasPickUpDeliveriesAtVenue = venueOptions.allowPickUpDeliveriesAtVenue
        val venueHasDeliveriesAtLocation = venueOptions.allowDeliveriesAtLocation

        Dispatcher.dispatch(
            LoadDeliveryMethodOptions(
                venueHasDeliveriesAtLocation,
                venueHasPickUpDeliveriesAtVenue
            )
        )

        val deliveryMethod = getDefaultDeliveryMethod()
        if (deliveryMethod != null) {
            Dispatcher.dispatch(SelectDeliveryMethod(deliveryMethod))
        }
    }

    /**
     * Builds the starting request from the variant, quantity and stored user, and pre-fills the
     * phone input from the user's saved phone when it is not empty.
     */
    private fun loadProductOrderRequest() {
        val context = this
        val user = StorageAPI(context).user
        val userPhone = user.phone
        if (userPhone != null) {
            if (userPhone.isNotEmpty() && phoneInputLayoutView != null) {
                phoneInputLayoutView!!.phoneInput = userPhone
            }
        }
        val orderRequestBuilder: ProductOrderRequest.ProductOrderRequestBuilder = ProductOrderRequest.ProductOrderRequestBuilder()
        val defaultPayment: PaymentOption? = getDefaultPaymentOption()
        val orderRequest: ProductOrderRequest = orderRequestBuilder.createProductOrderRequest(
            productVariant,
            productVariantQuantity,
            user.id,
            user.email,
            user.phone
        )
        // The new request goes into the store, where the confirm click and onSaveInstanceState
        // later read it.
        Dispatcher.dispatch(LoadProductOrderToConfirm(orderRequest))

        // A venue with no allowed payment method gets a warning dialog and a logged exception
        // carrying the venue id.
        if (defaultPayment != null) {
            Dispatcher.dispatch(SelectPaymentOption(defaultPayment))
        } else {
            CountryConfigurationFactory.get(countryCode)
            val builder = MaterialDialog.Builder(context)
            builder
                .title(R.string.warning)
                .content(getString(R.string.missing_payment_methods))
                .positiveText(R.string.buttonOk)
                .positiveColor(resources.getColor(R.color.brand))
                .show()
            val e = Exception("Venue without payment methods: Venue ${this.venue.id}")
            Crashlytics.logException(e)
        }
    }


    /**
     * Looks up every view this screen uses and builds the payment dialog; most later code checks
     * these for null rather than assuming the layout has them.
     */
    private fun loadInterface() {
        productOrderConfirmationInfoComponent =
            findViewById<ProductOrderConfirmationInfoComponent>(R.id.product_order_confirmation_info)
        couponComponent = findViewById<CouponLayoutView>(R.id.coupon_layout)
        pricesComponent = findViewById<PricesLayoutView>(lat.bepretty.tecitaly.R.id.prices_layout)
        phoneInputLayoutView = findViewById<PhoneInputLayoutView>(R.id.phone_input_layout)
        deliverySelectionComponent =
            findViewById<DeliverySelectionComponent>(R.id.delivery_selection_component)
        shippingAddressForm =
            findViewById<ShippingAddressFormLayoutView>(R.id.shipping_address_form_layout)
        paymentSelectionComponent =
            findViewById<PaymentSelectionComponent>(R.id.payment_selection_component)
        termsAndConditionsButton = findViewById(R.id.terms_btn)
        termsAndConditionsLabel = findViewById(R.id.terms_label)
        termsAndConditionsLayout = findViewById(R.id.terms_layout)
        confirmProductOrderButton = findViewById(R.id.confirm_button)
        // The dialog shows indeterminate progress and can be closed neither by Back nor by
        // touching outside, so it stays up until code dismisses it.
        paymentLoadingDialog = MaterialDialog.Builder(this)
            .widgetColor(resources.getColor(R.color.brand))
            .title(R.string.progress_dialog_waiting_payment_title)
            .content(R.string.please_wait_payment)
            .progress(true, 0)
            .progressIndeterminateStyle(true)
            .cancelable(false)
            .canceledOnTouchOutside(false).build()
        mercadoPagoForm = findViewById<MercadoPagoPaymentFormLayoutView>(R.id.payment_form_layout)
        payUForm = findViewById<PayUPaymentFormLayoutView>(R.id.payu_payment_form_layout)
        webpayOneClickForm =
            findViewById<WebPayOneClickPaymentFormLayoutView>(R.id.webpay_one_click_payment_form_layout)
        disableOverlay = findViewById(R.id.disable_overlay)
        loadingButton = findViewById(R.id.loading_button)
    }

    /**
     * Returns true only when all five extras are read; a missing extra or wrong type fails its
     * cast, is logged, and returns false, which makes onCreate go home.
     */
    private fun loadBundle(bundle: Bundle): Boolean {
        try {
            product = bundle.getSerializable("product") as Product
            productVariant = bundle.getSerializable("product_variant") as ProductVariant
            // The key must match the one getIntent writes, spelling included, or the cast fails
            // and the screen closes.
            productVariantQuantity = bundle.getSerializable("product_variant_quantifty") as Int
            venue = bundle.getSerializable("venue") as Venue
            venueOptions = bundle.getSerializable("venue_options") as VenueOptions
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            Crashlytics.logException(e)
            showError(getString(R.string.error_loading_bookingschedule))
        }
        return false
    }


    /**
     * Packs the variant's name, description, image URL and quantity with the venue's name and
     * address into the store, for the confirmation info view.
     */
    private fun initializeProductConfirmationInfo() {
        val confirmationInfo =
            ProductOrderConfirmationInfo(
                productVariant.name,
                productVariant.description,
                imageUrlService.getImageUrl(productVariant.imageUrl),
                productVariantQuantity,
                venue.name,
                venue.address
            )
        Dispatcher.dispatch(LoadProductOrderConfirmationInfo(confirmationInfo, venueOptions))
    }

    /**
     * Picks one option by a fixed priority: MercadoPago, WebPay one-click, WebPay credit card,
     * PayU, then Braintree; a venue allowing only PayU and Braintree gets PayU, and a venue
     * allowing none gets null.
     */
    private fun getDefaultPaymentOption(): PaymentOption? {
        val venueHasBraintree = venueOptions.allowBraintreePayment
        val venueHasPayU = venueOptions.allowPayUPayments
        val venueHasTransbank = venueOptions.allowTransbankPayments
        val venueHasTransbankOneClick = venueOptions.allowTransbankWebpayOneClickPayments
        val venueHasMercadoPago = venueOptions.allowMercadoPagoPayment
        return if (venueHasMercadoPago) {
            PaymentOption.MERCADO_PAGO_PAYMENT_OPTION
        }
        else if (venueHasTransbankOneClick) {
            PaymentOption.WEBPAY_CREDIT_CARD_ONE_CLICK_PAYMENT_OPTION
        } else if (venueHasTransbank) {
            PaymentOption.WEBPAY_CREDIT_CARD_PAYMENT_OPTION
        } else if (venueHasPayU) {
            PaymentOption.PAY_U_PAYMENT_OPTION
        } else if (venueHasBraintree) {
            PaymentOption.BRAINTREE_PAYMENT_OPTION
        } else {
            null
        }
    }

    /**
     * Pick-up at the venue wins over delivery to a location when both are allowed; with neither
     * allowed the result is null.
     */
    private fun getDefaultDeliveryMethod(): DeliveryMethod? {
        val venueHasPickUpDeliveriesAtVenue = venueOptions.allowPickUpDeliveriesAtVenue
        val venueHasDeliveriesAtLocation = venueOptions.allowDeliveriesAtLocation
        return if (venueHasPickUpDeliveriesAtVenue) {
            DeliveryMethod.PICK_UP_AT_VENUE
        } else if (venueHasDeliveriesAtLocation) {
            DeliveryMethod.DELIVER_AT_LOCATION
        } else {
            null
        }
    }

    /**
     * Picks the terms text for the current payment option; the three WebPay options share one
     * text, and no option or any other option falls back to the local terms.
     */
    private fun showTermsAndConditions() {
        val paymentOption = PaymentSelectionStore.state.paymentOption
        var terms = ""
        terms = when(paymentOption) {
            PaymentOption.MERCADO_PAGO_PAYMENT_OPTION -> getString(R.string.terms_mercado_pago_content)
            PaymentOption.PAY_U_PAYMENT_OPTION -> getString(R.string.terms_pay_u_content)
            PaymentOption.BRAINTREE_PAYMENT_OPTION -> getString(R.string.terms_cc_content)
            PaymentOption.WEBPAY_REDCOMPRA_PAYMENT_OPTION,
            PaymentOption.WEBPAY_CREDIT_CARD_PAYMENT_OPTION,
            PaymentOption.WEBPAY_CREDIT_CARD_ONE_CLICK_PAYMENT_OPTION -> getString(R.string.terms_web_pay_content_product_order)
            else -> getString(R.string.terms_local_content)
        }
        MaterialDialog.Builder(this)
            .title(R.string.title_activity_legal)
            .content(terms)
            .positiveText(R.string.buttonOk)
            .positiveColor(resources.getColor(R.color.brand))
            .show()
    }

    /**
     * Requires productOrder to be set in the store, which the success action provides before payed
     * is seen; the screen closes before the success screen opens.
     */
    private fun goToSuccessView() {
        finish()
        val order = ProductOrderConfirmationStore.state.productOrder
        val goToSuccess = ProductOrderSuccessActivity.getCallingIntent(this, order!!, venue, venueOptions)
        startActivity(goToSuccess)
    }

    /**
     * The title goes into the custom TextView while the built-in title is hidden; the home button
     * is shown as an up arrow.
     */
    private fun initializeToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar_product_order_confirmation)
        val toolbarTitle = findViewById<TextView>(R.id.toolbar_title)
        if (toolbarTitle != null ) {
            toolbarTitle.text = getString(R.string.title_activity_product_order_confirmation)
        }
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * The Braintree token is requested on every resume while the venue allows Braintree, but the
     * fragment is created only when none exists yet.
     */
    override fun onResume() {
        super.onResume()

        if (venueOptions.allowBraintreePayment) {
            val paymentsRepo: PaymentsRepository = PaymentsRepositoryImpl()
            paymentsRepo.getBraintreeToken(this, object : PaymentsRepository.TokenListener {
                override fun onTokenRetrieved(token: String?) {
                    if (braintreeFragment == null) {
                        try {
                            braintreeFragment = BraintreeFragment.newInstance(this@ProductOrderConfirmationActivity, token)
                        } catch (e: Exception) {
                            Crashlytics.logException(e)
                            e.printStackTrace()
                        }
                    }
                }

                // A token failure is only logged; payments then go out without the Braintree
                // fragment in the extras map.
                override fun onTokenFail(msg: String?) {
                    Crashlytics.logException(Exception("Failed to obtain braintree token: $msg"))
                }
            })
        }
    }

    /**
     * Listeners are removed before the reset is dispatched, so the reset's state changes do not
     * reach this closing screen's views.
     */
    override fun onDestroy() {
        if (stateHandler != null) {
            ProductOrderConfirmationStore.unsubscribe(stateHandler!!)
        }
        if (paymentSelectionStateHandler != null) {
            PaymentSelectionStore.unsubscribe(paymentSelectionStateHandler!!)
        }
        deliverySelectionStateHandler?.let { DeliverySelectionStore.unsubscribe(it) }
        deliverySelectionComponent?.disconnect()
        productOrderConfirmationInfoComponent?.disconnect()
        couponComponent?.disconnect()
        paymentSelectionComponent?.disconnect()
        mercadoPagoForm?.disconnect()
        payUForm?.disconnect()
        webpayOneClickForm?.disconnect()
        paymentLoadingDialog?.dismiss()
        // Clears the registry of payment method handlers and resets the order data in the stores
        // so a later checkout starts empty.
        PaymentMethodHandlerRegistry.clear()
        Dispatcher.dispatch(ResetProductOrderData())
        super.onDestroy()
    }

    /**
     * Saves the store's request so onCreate can restore it after recreation; the !! requires the
     * store to hold a request by then.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        val productOrderRequest = ProductOrderConfirmationStore.state.productOrderRequest
        outState.putSerializable("product_order_request", productOrderRequest!!)
        super.onSaveInstanceState(outState)
    }

    /**
     * Handles the result of the WebPay screen; other request codes are ignored here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == WebPayActivity.WEB_PAY_REQUEST) {
            if (this.productOrderRequest == null) {
                this.productOrderRequest = ProductOrderConfirmationStore.state.productOrderRequest
            }
            // Without a request or its productOrderId, the order cannot be looked up, so the
            // result is reported as a failed payment with the generic payment error.
            if (productOrderRequest == null || productOrderRequest!!.productOrderId == null) {
                Log.d("ProductOrderConfi", "WEB_PAY_CANCELED")
                val error = context.getString(R.string.paymentError)
                Dispatcher.dispatch(FailProductOrderPayment(error))
            } else if (resultCode == WebPayActivity.WEB_PAY_FINISHED && data != null) {
                Log.d("ProductOrderConfi", "WEB_PAY_FINISHED")
                productOrderRepo.getProductOrder(
                    this.context,
                    productOrderRequest!!.productOrderId!!,
                    object : ProductOrderRepository.ProductOrderRetrievedListener {
                        override fun onSuccess(order: ProductOrder) {
                            val paymentId = order.payment.id
                            checkProductOrderPaymentStatus(
                                context,
                                paymentId,
                                order.id,
                                PaymentMethod.WEBPAY_PAYMENT_METHOD,
                                null,
                                paymentListener(context, productOrderRequest!!)
                            )
                        }

                        override fun onFail(error: RestError) {
                            Log.d("ProductOrderConfi", "WEB_PAY_NOT_FOUND")
                            val msg = context.getString(R.string.productOrderPaymentNotCompleted)
                            Dispatcher.dispatch(FailProductOrderPayment(msg))
                        }
                    })
            } else if (resultCode == WebPayActivity.WEB_PAY_CANCELED) {
                Log.d("ProductOrderConfi", "WEB_PAY_CANCELED")
                val msg = context.getString(R.string.productOrderPaymentNotCompleted)
                Dispatcher.dispatch(FailProductOrderPayment(msg))
            } else if (resultCode == WebPayActivity.WEB_PAY_NOT_FOUND) {
                Log.d("ProductOrderConfi", "WEB_PAY_NOT_FOUND")
                val msg = context.getString(R.string.productOrderPaymentNotCompleted)
                Dispatcher.dispatch(FailProductOrderPayment(msg))
            }
        }
    }

    /**
     * On success the order is fetched again by id, so the success action carries the server's
     * order; the !! requires productOrderId to be set on the request by the time payment succeeds.
     */
    private fun paymentListener(context: Context, productOrderRequest: ProductOrderRequest): PaymentMethodHandler.PaymentSubmittedListener {
        return object : PaymentMethodHandler.PaymentSubmittedListener {
            override fun onSuccess() {
                productOrderRepo.getProductOrder(
                    context,
                    productOrderRequest.productOrderId!!,
                    object : ProductOrderRepository.ProductOrderRetrievedListener {
                        override fun onSuccess(order: ProductOrder) {
                            Dispatcher.dispatch(SuccessProductOrderPayment(order))
                        }

                        override fun onFail(error: RestError) {
                            Log.d("ProductOrderConfi", "LOCAL_NOT_FOUND")
                            val msg = context.getString(R.string.ERROR_product_order_failed)
                            Dispatcher.dispatch(FailProductOrderPayment(msg))
                        }
                    })
            }

            /**
             * Any payment failure reaches the user through the store's errorMsg via the failure
             * action.
             */
            override fun onFail(status: String?, errorMsg: String) {
                Dispatcher.dispatch(FailProductOrderPayment(errorMsg))
                if (status != null) {
                    status == Payment.STATUSREJECTED
                }
            }
        }
    }

    /**
     * Builds the intents that open this screen.
     */
    companion object {
        val PAYMENT_URL = "PAYMENT_URL"
        @JvmStatic
        fun getCallingIntent(
            ctx: Context,
            paymentUrl: String? = null
        ): Intent {
            // Puts only the optional payment URL under PAYMENT_URL.
            val intent = Intent(ctx, ProductOrderConfirmationActivity::class.java)
            if (paymentUrl != null) {
                intent.putExtra(PAYMENT_URL, paymentUrl)
            }
            return intent
        }

        /**
         * Writes the five extras under the same keys that loadBundle reads back.
         */
        @JvmStatic
        fun getIntent(
            context: Context,
            venue: Venue,
            venueOptions: VenueOptions,
            product: Product,
            productVariant: ProductVariant,
            productVariantQuantity: Int
        ): Intent {
            val intent = Intent(context, ProductOrderConfirmationActivity::class.java)
            intent.putExtra("venue", venue)
            intent.putExtra("venue_options", venueOptions)
            intent.putExtra("product", product)
            intent.putExtra("product_variant", productVariant)
            intent.putExtra("product_variant_quantifty", productVariantQuantity)
            return intent
        }
    }
}
