/*
 * Shows a radio-button list of payment options, shows or hides each option, and reports the user's
 * pick to a PaymentSelectionPresenter. Construction inflates the layout, looks up each button,
 * image and container, wires the group's checked-change listener, then attaches itself as the
 * presenter's view and calls its init. The presenter drives the view through
 * setPaymentMethodOptions, which toggles each option, its image and the whole container and
 * relabels three buttons with a currency, and through setPaymentOption, which checks one button.
 * disconnect passes teardown to the presenter's destroy.
 */
package io.braneren.bepretty_clientes.view.components

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import io.braneren.bepretty_clientes.R
import io.braneren.bepretty_clientes.payments.PaymentOption
import io.braneren.bepretty_clientes.presenters.PaymentSelectionPresenter
import io.braneren.bepretty_clientes.view.ContainerView
import io.braneren.bepretty_clientes.view.PaymentSelectionView

class PaymentSelectionComponent : LinearLayout, PaymentSelectionView, ContainerView {

    var localMethodBtn: RadioButton? = null
    /**
     * The setter maps the flag through visibilityFor, so true makes the button VISIBLE and false
     * makes it GONE; if the button was not found in the layout, the call does nothing.
     */
    var localAvailable = false

        set(value){
            localMethodBtn?.setVisibility(visibilityFor[value]!!)
        }

    var braintreeMethodBtn: RadioButton? = null

    var brainTreeAvailable = false

        set(value){
            braintreeMethodBtn?.setVisibility(visibilityFor[value]!!)
        }


    var payUImageView: ImageView? = null
    var payUMethodBtn: RadioButton? = null

    /**
     * Toggles the PayU button and its image together, so the logo never shows without its option.
     */
    var payUAvailable = false

        set(value){
            payUMethodBtn?.setVisibility(visibilityFor[value]!!)
            payUImageView?.setVisibility(visibilityFor[value]!!)
        }

    var webPayCreditCardImageView: ImageView? = null
    var webpayCreditCardMethodBtn: RadioButton? = null

    var webPayCreditCardAvailable = false

        set(value){
            webpayCreditCardMethodBtn?.setVisibility(visibilityFor[value]!!)
            webPayCreditCardImageView?.setVisibility(visibilityFor[value]!!)
        }

    var webPayRedCompraImageView: ImageView? = null


    /**
     * The setter uses webpayRedCompraMethodBtn, which is declared below; it is assigned in init,
     * so this works only once construction has run.
     */
    var webPayRedCompraAvailable = false

        set(value){
            webpayRedCompraMethodBtn?.setVisibility(visibilityFor[value]!!)
            webPayRedCompraImageView?.setVisibility(visibilityFor[value]!!)
        }

    var webpayRedCompraMethodBtn: RadioButton? = null
    var paymentSelectionContainer: ViewGroup? = null
    var paymentMethodsGroup: RadioGroup? = null
    var mercadoPagoCreditCardButton:RadioButton? = null

    var mercadoPagoImageView:ImageView? = null
    var webpayOneclickCreditCardBtn: RadioButton? = null

    var webPayOneClickImageView:ImageView? = null

    /**
     * Like the other flags, this hides both the button and its image when false.
     */
    var webPayOneClickAvailable = false
        set(value) {
            webpayOneclickCreditCardBtn?.setVisibility(visibilityFor[value]!!)
            webPayOneClickImageView?.setVisibility(visibilityFor[value]!!)
        }

    var mercadoPagoAvailable = false
        set(value) {
            mercadoPagoCreditCardButton?.setVisibility(visibilityFor[value]!!)
            mercadoPagoImageView?.setVisibility(visibilityFor[value]!!)
        }

    /**
     * Keys are the layout's view ids. The group listener looks up checkedId here, so any id absent
     * from the map, such as the -1 RadioGroup reports when the check is cleared, sends nothing to
     * the presenter.
     */
    var paymentMethodOptionsMap: Map<Number, PaymentOption> = mapOf(
            R.id.local_method to PaymentOption.LOCAL_PAYMENT_OPTION,
            R.id.cc_method to PaymentOption.BRAINTREE_PAYMENT_OPTION,
            R.id.payu_method to PaymentOption.PAY_U_PAYMENT_OPTION,
            R.id.webpay_credit_card_method to PaymentOption.WEBPAY_CREDIT_CARD_PAYMENT_OPTION,
            R.id.webpay_redcompra_method to PaymentOption.WEBPAY_REDCOMPRA_PAYMENT_OPTION,
            R.id.webpay_credit_one_click_method to PaymentOption.WEBPAY_CREDIT_CARD_ONE_CLICK_PAYMENT_OPTION,
            R.id.mercado_pago_method to PaymentOption.MERCADO_PAGO_PAYMENT_OPTION
    )
    /**
     * GONE, unlike INVISIBLE, removes the view from layout, so hidden options leave no gap. Both
     * Boolean keys are present, so the !! lookups elsewhere cannot fail.
     */
    val visibilityFor = mapOf(true to View.VISIBLE, false to View.GONE)
    /**
     * Property initializers run before any constructor body, so this presenter and both maps
     * already exist when init runs.
     */
    val paymentSelectionPresenter = PaymentSelectionPresenter()

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init(context)
    }

    private fun init(context: Context) {
        // Inflating with this as root attaches the layout's children to this LinearLayout. Each
        // field is nullable, so an id absent from the layout leaves its field null and later
        // calls on it do nothing.
        val view = View.inflate(context, R.layout.payment_method_selection, this)
        mercadoPagoCreditCardButton = view.findViewById(R.id.mercado_pago_method)
        webpayCreditCardMethodBtn = view.findViewById(R.id.webpay_credit_card_method)
        webpayRedCompraMethodBtn = view.findViewById(R.id.webpay_redcompra_method)
        payUMethodBtn = view.findViewById(R.id.payu_method)
        braintreeMethodBtn = view.findViewById(R.id.cc_method)
        localMethodBtn = view.findViewById(R.id.local_method)
        paymentMethodsGroup = view.findViewById(R.id.payment_methods_group)
        paymentSelectionContainer =
                view.findViewById(R.id.payment_method_selection_container)
        webpayOneclickCreditCardBtn = view.findViewById(R.id.webpay_credit_one_click_method)
        mercadoPagoImageView = view.findViewById(R.id.mercado_pago_image)
        webPayOneClickImageView = view.findViewById(R.id.webpay_one_click_image)
        webPayCreditCardImageView = view.findViewById(R.id.webpay_credit_card_image)
        webPayRedCompraImageView = view.findViewById(R.id.webpay_redcompra_image)
        payUImageView = view.findViewById(R.id.pay_u_image)
        // Any checked change, whether from a user tap or from setPaymentOption, comes back through
        // this listener to onPaymentOptionSelected.
        paymentMethodsGroup?.setOnCheckedChangeListener { group, checkedId ->
            paymentMethodOptionsMap[checkedId]?.let {
                paymentSelectionPresenter.onPaymentOptionSelected(it)
            }
        }

        // The view is assigned before init so the presenter can call back into this component
        // while it initialises.
        paymentSelectionPresenter.view = this
        paymentSelectionPresenter.init()

    }

    override fun disconnect() {
        paymentSelectionPresenter.destroy()
    }

    /**
     * Checking a button inside the RadioGroup unchecks the previous one and fires the group
     * listener, so the presenter also receives this option. A null button makes the branch a
     * no-op.
     */
    override fun setPaymentOption(paymentOption: PaymentOption) {
        when (paymentOption) {
            PaymentOption.LOCAL_PAYMENT_OPTION -> localMethodBtn?.setChecked(true)
            PaymentOption.BRAINTREE_PAYMENT_OPTION -> braintreeMethodBtn?.setChecked(true)
            PaymentOption.PAY_U_PAYMENT_OPTION -> payUMethodBtn?.setChecked(true)
            PaymentOption.WEBPAY_CREDIT_CARD_PAYMENT_OPTION -> webpayCreditCardMethodBtn?.setChecked(true)
            PaymentOption.WEBPAY_REDCOMPRA_PAYMENT_OPTION -> webpayRedCompraMethodBtn?.setChecked(true)
            PaymentOption.WEBPAY_CREDIT_CARD_ONE_CLICK_PAYMENT_OPTION -> webpayOneclickCreditCardBtn?.setChecked(true)
            PaymentOption.MERCADO_PAGO_PAYMENT_OPTION -> mercadoPagoCreditCardButton?.setChecked(true)

        }
    }

    /**
     * allowTransbankPayment controls two options at once, RedCompra and the WebPay credit card.
     */
    override fun setPaymentMethodOptions(
            allowLocalPayment: Boolean,
            allowBrainTreePayment: Boolean,
            allowPayUPayment: Boolean,
            allowTransbankPayment: Boolean,
            allowWebPayOneClickPayment: Boolean,
            allowMercadoPagoPayment:Boolean ) {

        if(context == null){
            return
        }
        localAvailable = allowLocalPayment
        brainTreeAvailable = allowBrainTreePayment
        payUAvailable = allowPayUPayment
        webPayRedCompraAvailable = allowTransbankPayment
        webPayCreditCardAvailable = allowTransbankPayment
        webPayOneClickAvailable = allowWebPayOneClickPayment
        mercadoPagoAvailable = allowMercadoPagoPayment

        // The whole selection container is hidden only when all six flags are false.
        val show = allowLocalPayment || allowBrainTreePayment || allowPayUPayment ||
                allowTransbankPayment || allowWebPayOneClickPayment || allowMercadoPagoPayment

        paymentSelectionContainer?.visibility = visibilityFor[show]!!

        // A label stays empty unless one of its two flags is set. For example, with only
        // allowPayUPayment true, braintreeCurrency gets string_dollar, payUCurrency stays empty,
        // and webPayCurrency gets string_peso.
        var webPayCurrency = ""
        var braintreeCurrency = ""
        var payUCurrency = ""

        // Each label gets a currency only when another provider is offered. With only
        // allowBrainTreePayment true, braintreeCurrency stays empty, while payUCurrency and
        // webPayCurrency both get string_peso.
        braintreeCurrency = if(allowTransbankPayment || allowPayUPayment) context.getString(R.string.string_dollar) else braintreeCurrency
        payUCurrency = if(allowTransbankPayment || allowBrainTreePayment) context.getString(R.string.string_peso) else payUCurrency
        webPayCurrency = if(allowPayUPayment ||allowBrainTreePayment) context.getString(R.string.string_peso) else webPayCurrency

        // Each format fills the resource's placeholder with the currency, or with an empty string
        // when none applies. The local, RedCompra, one-click and Mercado Pago labels are never
        // changed here.
        if(braintreeMethodBtn != null){
            braintreeMethodBtn?.setText(String.format(context.getString(R.string.braintree_paymentn), braintreeCurrency))
        }

        if(payUMethodBtn != null){
            payUMethodBtn?.setText(String.format(context.getString(R.string.payu_credit_card_payment), payUCurrency))
        }

        if(webpayCreditCardMethodBtn != null){
            webpayCreditCardMethodBtn?.setText(String.format(context.getString(R.string.webpay_credit_card_payment), webPayCurrency))
        }
    }
}
