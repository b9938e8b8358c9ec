/*
 * Connects the venue comments fragment to its layout. The constructor stores the comment list, the
 * add-comment button, the swipe-refresh layout and the loading view in the fragment, and makes a
 * click on the button call onClickAddComment(). unbind() nulls those fields and removes that
 * listener, and throws if called twice.
 */
package io.braneren.bepretty_clientes.view.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melnykov.fab.FloatingActionButton;

import io.braneren.bepretty_clientes.R;

public class VenueCommentsFragment_ViewBinding implements Unbinder {
  private VenueCommentsFragment target;

  /**
   * Kept so unbind() can remove the click listener after mAddCommentButton has been nulled.
   */
  private View addCommentButtonView;

  public VenueCommentsFragment_ViewBinding(final VenueCommentsFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.commentsList, "field 'mRecyclerView'", RecyclerView.class);
    View view;
    // The id fab is looked up once and then cast to FloatingActionButton, so the field and the
    // listener share one view.
    view = Utils.findRequiredView(source, R.id.fab, "field 'mAddCommentButton' and method 'onClickAddComment'");
    target.mAddCommentButton = Utils.castView(view, R.id.fab, "field 'mAddCommentButton'", FloatingActionButton.class);
    addCommentButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickAddComment();
      }
    });
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.loadingComments = Utils.findRequiredView(source, R.id.loadingComments, "field 'loadingComments'");
  }

  @Override
  public void unbind() {
    VenueCommentsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mAddCommentButton = null;
    target.mSwipeRefreshLayout = null;
    target.loadingComments = null;

    addCommentButtonView.setOnClickListener(null);
    addCommentButtonView = null;
  }
}
