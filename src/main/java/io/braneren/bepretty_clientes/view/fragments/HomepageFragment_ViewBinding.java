/*
 * Connects the home screen fragment to its inflated layout. The constructor looks up each required
 * view by id, stores it in the matching field of the fragment, and makes the near-venues and
 * recommended-venues placeholders call navigateToSearchActivity() when tapped. unbind() undoes
 * this by nulling those fields and removing the two click listeners. The constructor needs a
 * layout that holds every listed id, and unbind() may run only once per binding; a second call
 * throws.
 */
package io.braneren.bepretty_clientes.view.fragments;

import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.braneren.bepretty_clientes.R;
import io.braneren.bepretty_clientes.view.components.RewardsList;

public class HomepageFragment_ViewBinding implements Unbinder {
  /**
   * Fragment being bound; unbind() sets it to null, which is how a repeated unbind() is detected.
   */
  private HomepageFragment target;

  /**
   * These keep their own references to the two clickable placeholders, so unbind() can still
   * remove the listeners after the fragment's fields have been cleared.
   */
  private View nearVenuesPlaceholderView;
  private View recommendedVenuesPlaceholderView;

  /**
   * Each Utils lookup fails with an error quoting its description string when the id is absent
   * from source. A layout missing any of these views therefore breaks binding at once instead of
   * leaving a null field.
   */
  public HomepageFragment_ViewBinding(final HomepageFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType also checks the class, so a layout where scroll_homepage is not a
    // NestedScrollView fails here rather than at a later cast.
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_homepage, "field 'scrollView'", NestedScrollView.class);
    target.searchLayout = Utils.findRequiredViewAsType(source, R.id.searchVenueLayout, "field 'searchLayout'", RelativeLayout.class);
    target.categoriesGrid = Utils.findRequiredViewAsType(source, R.id.categoriesGrid, "field 'categoriesGrid'", GridView.class);
    target.categoriesProgressBar = Utils.findRequiredView(source, R.id.categoriesProgressBar, "field 'categoriesProgressBar'");
    target.promotionsView = Utils.findRequiredViewAsType(source, R.id.promotionsList, "field 'promotionsView'", RecyclerView.class);
    target.promotionsPlaceholder = Utils.findRequiredView(source, R.id.promotionsPlaceholder, "field 'promotionsPlaceholder'");
    target.promotionsProgressBar = Utils.findRequiredView(source, R.id.promotionsProgressBar, "field 'promotionsProgressBar'");
    target.seeMorePromotionsButton = Utils.findRequiredView(source, R.id.see_more_promotions, "field 'seeMorePromotionsButton'");
    target.nearVenuesView = Utils.findRequiredViewAsType(source, R.id.nearVenuesList, "field 'nearVenuesView'", RecyclerView.class);
    // One lookup serves both the field and the click handler, which is why the description names
    // both.
    view = Utils.findRequiredView(source, R.id.nearVenuesPlaceholder, "field 'nearVenuesPlaceholder' and method 'navigateToSearchActivity'");
    target.nearVenuesPlaceholder = view;
    nearVenuesPlaceholderView = view;
    // DebouncingOnClickListener drops clicks that arrive right after an accepted one, so a quick
    // double tap opens search once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.navigateToSearchActivity();
      }
    });
    target.nearVenuesProgressBar = Utils.findRequiredView(source, R.id.nearVenuesProgressBar, "field 'nearVenuesProgressBar'");
    target.recommendedVenuesView = Utils.findRequiredViewAsType(source, lat.bepretty.tecitaly.R.id.recommendedVenuesList, "field 'recommendedVenuesView'", RecyclerView.class);
    // Same handler as the near-venues placeholder, so tapping either empty section leads to the
    // same search screen.
    view = Utils.findRequiredView(source, R.id.recommendedVenuesPlaceholder, "field 'recommendedVenuesPlaceholder' and method 'navigateToSearchActivity'");
    target.recommendedVenuesPlaceholder = view;
    recommendedVenuesPlaceholderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.navigateToSearchActivity();
      }
    });
    target.recommendedVenuesProgressBar = Utils.findRequiredView(source, lat.bepretty.tecitaly.R.id.recommendedVenuesProgressBar, "field 'recommendedVenuesProgressBar'");
    target.recommendedServicesProgressBar = Utils.findRequiredView(source, lat.bepretty.tecitaly.R.id.recommendedServicesProgressBar, "field 'recommendedServicesProgressBar'");
    target.serviceRecommendationPlaceholder = Utils.findRequiredView(source, R.id.serviceRecommendationPlaceholder, "field 'serviceRecommendationPlaceholder'");
    target.recommendedServiceListview = Utils.findRequiredViewAsType(source, R.id.recommendedServiceList, "field 'recommendedServiceListview'", RecyclerView.class);
    target.referralButton = Utils.findRequiredView(source, R.id.referral_button, "field 'referralButton'");
    target.referralLabel = Utils.findRequiredView(source, R.id.referral_home_label, "field 'referralLabel'");
    target.referralCard = Utils.findRequiredView(source, R.id.referral_card, "field 'referralCard'");
    target.referralCodeTextView = Utils.findRequiredViewAsType(source, R.id.referral_code, "field 'referralCodeTextView'", TextView.class);
    target.referralHowItWorksButton = Utils.findRequiredView(source, R.id.referral_how_it_works_button, "field 'referralHowItWorksButton'");
    target.rewardsList = Utils.findRequiredViewAsType(source, R.id.rewardsList, "field 'rewardsList'", RewardsList.class);
  }

  @Override
  public void unbind() {
    HomepageFragment target = this.target;
    // unbind() is single-use: this null check makes a second call throw instead of touching the
    // fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.scrollView = null;
    target.searchLayout = null;
    target.categoriesGrid = null;
    target.categoriesProgressBar = null;
    target.promotionsView = null;
    target.promotionsPlaceholder = null;
    target.promotionsProgressBar = null;
    target.seeMorePromotionsButton = null;
    target.nearVenuesView = null;
    target.nearVenuesPlaceholder = null;
    target.nearVenuesProgressBar = null;
    target.recommendedVenuesView = null;
    target.recommendedVenuesPlaceholder = null;
    target.recommendedVenuesProgressBar = null;
    target.recommendedServicesProgressBar = null;
    target.serviceRecommendationPlaceholder = null;
    target.recommendedServiceListview = null;
    target.referralButton = null;
    target.referralLabel = null;
    target.referralCard = null;
    target.referralCodeTextView = null;
    target.referralHowItWorksButton = null;
    target.rewardsList = null;

    // Listeners are removed through the stored references, which stay valid even though
    // target.nearVenuesPlaceholder and target.recommendedVenuesPlaceholder were nulled above.
    // Without this step the views would keep calling into the fragment.
    nearVenuesPlaceholderView.setOnClickListener(null);
    nearVenuesPlaceholderView = null;
    recommendedVenuesPlaceholderView.setOnClickListener(null);
    recommendedVenuesPlaceholderView = null;
  }
}
