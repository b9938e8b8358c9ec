/*
 * Binds a PromotionDetailActivity's loader and list views to its fields through Butter Knife. The
 * one-argument constructor looks the views up under the window's decor view, so the content view
 * must already be set. unbind sets the fields back to null and may run only once.
 */
package io.braneren.bepretty_clientes.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.braneren.bepretty_clientes.R;

public class PromotionDetailActivity_ViewBinding implements Unbinder {
  private PromotionDetailActivity target;

  @UiThread
  public PromotionDetailActivity_ViewBinding(PromotionDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PromotionDetailActivity_ViewBinding(PromotionDetailActivity target, View source) {
    this.target = target;

    target.loader = Utils.findRequiredView(source, R.id.loader, "field 'loader'");
    target.categorySearchObjectListRecyclerView = Utils.findRequiredViewAsType(source, R.id.vendorSearchObjectListRecyclerView, "field 'categorySearchObjectListRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PromotionDetailActivity target = this.target;
    // A second unbind finds target already null and throws, so each binding is cleared exactly
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loader = null;
    target.categorySearchObjectListRecyclerView = null;
  }
}
