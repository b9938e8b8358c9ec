/*
 * Binds ProductDetailActivity's fields to views looked up by id and sends clicks on the purchase
 * layout to onClickPurchase after debouncing. Every lookup is required, so a missing id or a view
 * of another type throws during construction. unbind() undoes this once by nulling each field and
 * the click listener, and a second call throws.
 */
package io.braneren.bepretty_clientes.view.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.braneren.bepretty_clientes.R;
import io.braneren.bepretty_clientes.view.components.PricesLayoutView;
import io.braneren.bepretty_clientes.view.components.ProductHeaderView;
import io.braneren.bepretty_clientes.view.components.VenueInfoView;

public class ProductDetailActivity_ViewBinding implements Unbinder {
  private ProductDetailActivity target;

  private View view2131231348;

  public ProductDetailActivity_ViewBinding(ProductDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ProductDetailActivity_ViewBinding(final ProductDetailActivity target, View source) {
    this.target = target;

    View view;
    target.productHeaderView = Utils.findRequiredViewAsType(source, R.id.product_header, "field 'productHeaderView'", ProductHeaderView.class);
    target.venueInfoView = Utils.findRequiredViewAsType(source, R.id.venue_info_layout, "field 'venueInfoView'", VenueInfoView.class);
    // This id comes from a different resource class than most lookups here. The same holds for the
    // quantity and prices layout ids below.
    target.productVariantName = Utils.findRequiredViewAsType(source, lat.bepretty.tecitaly.R.id.product_variant_name, "field 'productVariantName'", TextView.class);
    target.productVariantStockDescription = Utils.findRequiredViewAsType(source, R.id.product_variant_stock_description, "field 'productVariantStockDescription'", TextView.class);
    target.productVariantQuantity = Utils.findRequiredViewAsType(source, lat.bepretty.tecitaly.R.id.product_variant_quantity, "field 'productVariantQuantity'", TextView.class);
    target.minusButton = Utils.findRequiredViewAsType(source, R.id.minus_button, "field 'minusButton'", ImageView.class);
    target.plusButton = Utils.findRequiredViewAsType(source, R.id.plus_button, "field 'plusButton'", ImageView.class);
    target.productVariantContainer = Utils.findRequiredViewAsType(source, R.id.product_variant_container, "field 'productVariantContainer'", RelativeLayout.class);
    target.pricesLayoutView = Utils.findRequiredViewAsType(source, lat.bepretty.tecitaly.R.id.prices_layout, "field 'pricesLayoutView'", PricesLayoutView.class);
    // One lookup serves both the field and the click handler, so the listener is attached to the
    // same object that purchaseLayout holds.
    view = Utils.findRequiredView(source, R.id.purchase_layout, "field 'purchaseLayout' and method 'onClickPurchase'");
    target.purchaseLayout = Utils.castView(view, R.id.purchase_layout, "field 'purchaseLayout'", LinearLayout.class);
    // Kept only so that unbind() can later detach the listener from this view.
    view2131231348 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPurchase();
      }
    });
    // These three fields get plain View results, checked for presence only and not for any
    // narrower type.
    target.productInfoCard = Utils.findRequiredView(source, R.id.product_info_card, "field 'productInfoCard'");
    target.loader = Utils.findRequiredView(source, R.id.loader, "field 'loader'");
    target.productContainer = Utils.findRequiredView(source, R.id.product_container, "field 'productContainer'");
  }

  @Override
  public void unbind() {
    ProductDetailActivity target = this.target;
    // target is nulled on the first call, so a repeated unbind() throws here instead of nulling
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.productHeaderView = null;
    target.venueInfoView = null;
    target.productVariantName = null;
    target.productVariantStockDescription = null;
    target.productVariantQuantity = null;
    target.minusButton = null;
    target.plusButton = null;
    target.productVariantContainer = null;
    target.pricesLayoutView = null;
    target.purchaseLayout = null;
    target.productInfoCard = null;
    target.loader = null;
    target.productContainer = null;

    // The anonymous listener holds a reference to target, so it is removed here as well as the
    // fields being cleared.
    view2131231348.setOnClickListener(null);
    view2131231348 = null;
  }
}
