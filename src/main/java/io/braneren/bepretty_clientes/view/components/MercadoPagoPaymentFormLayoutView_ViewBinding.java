/*
 * Connects a MercadoPagoPaymentFormLayoutView to the child views of its layout. The constructor
 * looks up each child by resource id, casts it where the target field has a narrower type, and
 * stores it in the target's field. It also attaches click listeners that forward to the target's
 * chooseDate, chooseCardIssuer and chooseIdentificationType methods. Each view that gets a
 * listener is also kept in a private field of this binding so unbind can detach it later. unbind
 * undoes all of this and may run only once per binding.
 */
package io.braneren.bepretty_clientes.view.components;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.braneren.bepretty_clientes.R;

public class MercadoPagoPaymentFormLayoutView_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; the null value is what marks this binding as
   * already released.
   */
  private MercadoPagoPaymentFormLayoutView target;

  /**
   * Holds the date input view only so unbind can remove the listener attached to it. The listeners
   * capture the constructor's target parameter, not this field, so clearing target alone would
   * leave them able to call into the view.
   */
  private View view2131230866;

  private View view2131230864;

  private View view2131230872;

  private View view2131230873;

  private View view2131231096;

  private View view2131231097;

  private View view2131230867;

  /**
   * Uses the target itself as the root to search, so the layout must already be inflated into the
   * view when this constructor runs.
   */
  public MercadoPagoPaymentFormLayoutView_ViewBinding(MercadoPagoPaymentFormLayoutView target) {
    this(target, target);
  }

  /**
   * source is the root whose descendants are searched; target receives the references. A missing
   * id makes findRequiredView throw, with the field or method description passed alongside in its
   * message. So a layout that drops any of these ids fails here, at bind time.
   */
  public MercadoPagoPaymentFormLayoutView_ViewBinding(MercadoPagoPaymentFormLayoutView target,
      View source) {
    this.target = target;

    // Reused for each view that needs both a field and a listener, so that view is looked up once
    // and then cast, remembered and wired.
    View view;
    view = Utils.findRequiredView(source, R.id.card_date_input, "field 'mCardDateInput' and method 'chooseDate'");
    target.mCardDateInput = Utils.castView(view, R.id.card_date_input, "field 'mCardDateInput'", TextView.class);
    view2131230866 = view;
    // DebouncingOnClickListener ignores further clicks until the first one has been dispatched on
    // the main thread, so a fast double tap calls chooseDate once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseDate();
      }
    });
    target.mCardDateLabel = Utils.findRequiredViewAsType(source, R.id.card_date_label, "field 'mCardDateLabel'", TextView.class);
    target.mCardDateImg = Utils.findRequiredViewAsType(source, R.id.card_date_img, "field 'mCardDateImg'", ImageView.class);
    // The date button, the date input above and the card_date_input_layout container further down
    // all route to chooseDate, so a tap anywhere on the date row reaches the same method.
    view = Utils.findRequiredView(source, R.id.card_date_btn, "field 'mCardDateBtn' and method 'chooseDate'");
    target.mCardDateBtn = Utils.castView(view, R.id.card_date_btn, "field 'mCardDateBtn'", ImageView.class);
    view2131230864 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseDate();
      }
    });
    target.mCardCVVInput = Utils.findRequiredViewAsType(source, R.id.card_cvv_input, "field 'mCardCVVInput'", EditText.class);
    target.mCardCVVImage = Utils.findRequiredViewAsType(source, R.id.card_cvv_img, "field 'mCardCVVImage'", ImageView.class);
    target.mCardCVVLabel = Utils.findRequiredViewAsType(source, R.id.card_cvv_label, "field 'mCardCVVLabel'", TextView.class);
    target.mCardCVVLine = Utils.findRequiredView(source, R.id.card_cvv_line, "field 'mCardCVVLine'");
    target.mCardNumberLine = Utils.findRequiredView(source, R.id.card_number_line, "field 'mCardNumberLine'");
    target.mCardDateLine = Utils.findRequiredView(source, R.id.card_date_line, "field 'mCardDateLine'");
    target.mCardNumberInput = Utils.findRequiredViewAsType(source, R.id.card_number_input, "field 'mCardNumberInput'", EditText.class);
    target.creditCardsRV = Utils.findRequiredViewAsType(source, R.id.creditCards, "field 'creditCardsRV'", RecyclerView.class);
    target.newCreditCardButton = Utils.findRequiredView(source, R.id.new_credit_card_button, "field 'newCreditCardButton'");
    target.otherCreditCardButton = Utils.findRequiredView(source, R.id.other_credit_card_button, "field 'otherCreditCardButton'");
    target.newCardSection = Utils.findRequiredView(source, R.id.new_card_section, "field 'newCardSection'");
    target.creditCardsLabel = Utils.findRequiredView(source, R.id.credit_cards_label, "field 'creditCardsLabel'");
    target.creditCardsLoader = Utils.findRequiredView(source, R.id.credit_cards_loader, "field 'creditCardsLoader'");
    target.cardSelectionContainer = Utils.findRequiredView(source, R.id.card_selection_container, "field 'cardSelectionContainer'");
    target.additionalCvvLayout = Utils.findRequiredView(source, R.id.additional_cvv_layout, "field 'additionalCvvLayout'");
    target.additionalCvvInput = Utils.findRequiredViewAsType(source, R.id.additional_cvv_input, "field 'additionalCvvInput'", EditText.class);
    target.additionalCardCvvLine = Utils.findRequiredView(source, R.id.additional_card_cvv_line, "field 'additionalCardCvvLine'");
    target.additionalCvvImage = Utils.findRequiredViewAsType(source, R.id.additional_cvv_image, "field 'additionalCvvImage'", ImageView.class);
    target.additionalCvvLabel = Utils.findRequiredViewAsType(source, R.id.additional_cvv_label, "field 'additionalCvvLabel'", TextView.class);
    target.identificationSection = Utils.findRequiredView(source, R.id.identification_section, "field 'identificationSection'");
    target.cardIssuerSection = Utils.findRequiredView(source, R.id.card_issuer_section, "field 'cardIssuerSection'");
    // Both this clickable view and the issuer input below route to chooseCardIssuer; this one is
    // stored without a cast because its field is a plain View.
    view = Utils.findRequiredView(source, R.id.card_issuer_clickable_view, "field 'cardIssuerClickableView' and method 'chooseCardIssuer'");
    target.cardIssuerClickableView = view;
    view2131230872 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseCardIssuer();
      }
    });
    view = Utils.findRequiredView(source, R.id.card_issuer_input, "field 'cardIssuerInput' and method 'chooseCardIssuer'");
    target.cardIssuerInput = Utils.castView(view, R.id.card_issuer_input, "field 'cardIssuerInput'", TextView.class);
    view2131230873 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseCardIssuer();
      }
    });
    target.cardIssuerLine = Utils.findRequiredView(source, R.id.card_issuer_line, "field 'cardIssuerLine'");
    target.identificationNameInput = Utils.findRequiredViewAsType(source, R.id.identification_name_input, "field 'identificationNameInput'", TextView.class);
    target.identificationTypeSection = Utils.findRequiredView(source, R.id.identification_type_section, "field 'identificationTypeSection'");
    // As with the issuer, two views route to chooseIdentificationType.
    view = Utils.findRequiredView(source, R.id.identification_type_clickable_view, "field 'identificationTypeClickableView' and method 'chooseIdentificationType'");
    target.identificationTypeClickableView = view;
    view2131231096 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseIdentificationType();
      }
    });
    view = Utils.findRequiredView(source, R.id.identification_type_input, "field 'identificationTypeInput' and method 'chooseIdentificationType'");
    target.identificationTypeInput = Utils.castView(view, R.id.identification_type_input, "field 'identificationTypeInput'", TextView.class);
    view2131231097 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseIdentificationType();
      }
    });
    target.identificationNumberInput = Utils.findRequiredViewAsType(source, R.id.identification_number_input, "field 'identificationNumberInput'", TextView.class);
    target.identificationNameLine = Utils.findRequiredView(source, R.id.identification_name_line, "field 'identificationNameLine'");
    target.identificationTypeLine = Utils.findRequiredView(source, R.id.identification_type_line, "field 'identificationTypeLine'");
    target.identificationNumberLine = Utils.findRequiredView(source, R.id.identification_number_line, "field 'identificationNumberLine'");
    // Bound only for its listener: no target field receives this container, which is why unbind
    // has no matching field assignment for it.
    view = Utils.findRequiredView(source, R.id.card_date_input_layout, "method 'chooseDate'");
    view2131230867 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseDate();
      }
    });
  }

  @Override
  public void unbind() {
    MercadoPagoPaymentFormLayoutView target = this.target;
    // A second unbind throws here instead of running the null assignments twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so this binding drops its reference to the view, and any later unbind hits the
    // check above.
    this.target = null;

    target.mCardDateInput = null;
    target.mCardDateLabel = null;
    target.mCardDateImg = null;
    target.mCardDateBtn = null;
    target.mCardCVVInput = null;
    target.mCardCVVImage = null;
    target.mCardCVVLabel = null;
    target.mCardCVVLine = null;
    target.mCardNumberLine = null;
    target.mCardDateLine = null;
    target.mCardNumberInput = null;
    target.creditCardsRV = null;
    target.newCreditCardButton = null;
    target.otherCreditCardButton = null;
    target.newCardSection = null;
    target.creditCardsLabel = null;
    target.creditCardsLoader = null;
    target.cardSelectionContainer = null;
    target.additionalCvvLayout = null;
    target.additionalCvvInput = null;
    target.additionalCardCvvLine = null;
    target.additionalCvvImage = null;
    target.additionalCvvLabel = null;
    target.identificationSection = null;
    target.cardIssuerSection = null;
    target.cardIssuerClickableView = null;
    target.cardIssuerInput = null;
    target.cardIssuerLine = null;
    target.identificationNameInput = null;
    target.identificationTypeSection = null;
    target.identificationTypeClickableView = null;
    target.identificationTypeInput = null;
    target.identificationNumberInput = null;
    target.identificationNameLine = null;
    target.identificationTypeLine = null;
    target.identificationNumberLine = null;

    // Detaching the listeners matters because each one captured target directly. Without this, the
    // views would keep calling the target's methods and keep the target reachable after unbind.
    view2131230866.setOnClickListener(null);
    view2131230866 = null;
    view2131230864.setOnClickListener(null);
    view2131230864 = null;
    view2131230872.setOnClickListener(null);
    view2131230872 = null;
    view2131230873.setOnClickListener(null);
    view2131230873 = null;
    view2131231096.setOnClickListener(null);
    view2131231096 = null;
    view2131231097.setOnClickListener(null);
    view2131231097 = null;
    view2131230867.setOnClickListener(null);
    view2131230867 = null;
  }
}
