/*
 * Connects the user profile fragment to its layout. The constructor stores five EditText fields
 * and five other views in the fragment, and routes focus changes of all five text fields to
 * onFocusChange. Clicks on country, change_password, legal_button and logout go to the fragment's
 * handlers. unbind() nulls those fields and detaches every listener it set; it must run at most
 * once.
 */
package io.braneren.bepretty_clientes.view.fragments;

import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.braneren.bepretty_clientes.R;

public class UserProfileInfoFragment_ViewBinding implements Unbinder {
  private UserProfileInfoFragment target;

  /**
   * One reference per view that received a listener, eight in all, so unbind() can detach them.
   * Three of them have no fragment field, which makes these the only handles on those views.
   */
  private View nameView;
  private View emailView;
  private View phoneView;
  private View cityView;
  private View countryView;
  private View changePasswordView;
  private View legalButtonView;
  private View logoutView;

  public UserProfileInfoFragment_ViewBinding(final UserProfileInfoFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.name, "field 'name' and method 'onFocusChange'");
    // castView checks that the view found above is an EditText and fails with an error naming the
    // field if not.
    target.name = Utils.castView(view, R.id.name, "field 'name'", EditText.class);
    nameView = view;
    // All five text fields share target.onFocusChange, which gets the focused view as an argument
    // to tell the fields apart.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View focused, boolean hasFocus) {
        target.onFocusChange(focused, hasFocus);
      }
    });
    view = Utils.findRequiredView(source, R.id.email, "field 'email' and method 'onFocusChange'");
    target.email = Utils.castView(view, R.id.email, "field 'email'", EditText.class);
    emailView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View focused, boolean hasFocus) {
        target.onFocusChange(focused, hasFocus);
      }
    });
    view = Utils.findRequiredView(source, R.id.phone, "field 'phone' and method 'onFocusChange'");
    target.phone = Utils.castView(view, R.id.phone, "field 'phone'", EditText.class);
    phoneView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View focused, boolean hasFocus) {
        target.onFocusChange(focused, hasFocus);
      }
    });
    view = Utils.findRequiredView(source, R.id.city, "field 'city' and method 'onFocusChange'");
    target.city = Utils.castView(view, R.id.city, "field 'city'", EditText.class);
    cityView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View focused, boolean hasFocus) {
        target.onFocusChange(focused, hasFocus);
      }
    });
    // country carries both a click and a focus listener, so its description lists the field and
    // both methods.
    view = Utils.findRequiredView(source, R.id.country, "field 'country', method 'onClickCountry', and method 'onFocusChange'");
    target.country = Utils.castView(view, R.id.country, "field 'country'", EditText.class);
    countryView = view;
    // Clicks that arrive right after an accepted one are dropped, so a double tap runs
    // onClickCountry once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickCountry();
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View focused, boolean hasFocus) {
        target.onFocusChange(focused, hasFocus);
      }
    });
    // These five views are only stored, with no listener, so unbind() just nulls their fields.
    target.focusLayout = Utils.findRequiredViewAsType(source, R.id.focus, "field 'focusLayout'", LinearLayout.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", NestedScrollView.class);
    target.version = Utils.findRequiredViewAsType(source, R.id.version, "field 'version'", TextView.class);
    target.mFillerView = Utils.findRequiredView(source, R.id.filler_view, "field 'mFillerView'");
    target.selectCountryView = Utils.findRequiredView(source, R.id.select_country_view, "field 'selectCountryView'");
    // Bound for clicks only. The fragment has no field for this view, so changePasswordView is the
    // sole reference kept for unbind().
    view = Utils.findRequiredView(source, R.id.change_password, "method 'goToChangePassword'");
    changePasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.goToChangePassword();
      }
    });
    view = Utils.findRequiredView(source, R.id.legal_button, "method 'goToTermsAndConditions'");
    legalButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.goToTermsAndConditions();
      }
    });
    view = Utils.findRequiredView(source, R.id.logout, "method 'logout'");
    logoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.logout();
      }
    });
  }

  @Override
  public void unbind() {
    UserProfileInfoFragment target = this.target;
    // A second unbind() throws here because target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.email = null;
    target.phone = null;
    target.city = null;
    target.country = null;
    target.focusLayout = null;
    target.scrollView = null;
    target.version = null;
    target.mFillerView = null;
    target.selectCountryView = null;

    // Listeners go last, through the stored references rather than the just-nulled fragment
    // fields.
    nameView.setOnFocusChangeListener(null);
    nameView = null;
    emailView.setOnFocusChangeListener(null);
    emailView = null;
    phoneView.setOnFocusChangeListener(null);
    phoneView = null;
    cityView.setOnFocusChangeListener(null);
    cityView = null;
    // country needs both listeners removed, matching the two set in the constructor.
    countryView.setOnClickListener(null);
    countryView.setOnFocusChangeListener(null);
    countryView = null;
    changePasswordView.setOnClickListener(null);
    changePasswordView = null;
    legalButtonView.setOnClickListener(null);
    legalButtonView = null;
    logoutView.setOnClickListener(null);
    logoutView = null;
  }
}
