/*
 * Shows the chosen neighbourhoods in a toolbar box. A repository passed in loads the
 * neighbourhoods, and the list goes to the received listener. openNeighborhoodDialog opens a
 * selection dialog seeded with the current choice. When it is done, the box shows the names and
 * the selected listener gets the neighbourhoods. destroy unbinds the views and drops both
 * listeners.
 */
package io.braneren.bepretty_clientes.view.components;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import io.braneren.bepretty_clientes.R;
import io.braneren.bepretty_clientes.models.GenericListItem;
import io.braneren.bepretty_clientes.models.Neighborhood;
import io.braneren.bepretty_clientes.models.NeighborhoodListItem;
import io.braneren.bepretty_clientes.network.RestError;
import io.braneren.bepretty_clientes.repositories.NeighborhoodRepository;
import io.braneren.bepretty_clientes.repositories.listeners.DataRetrievedListener;
import io.braneren.bepretty_clientes.view.dialogs.NeighborhoodFilterSelectionDialog;

/**
 * The neighbourhood box of a toolbar: it loads the country's neighbourhoods for its received
 * listener, and a tap opens their selection, whose names then show in the box.
 */
public class NeighborhoodSearchPlaceholderView extends FrameLayout {

    public interface OnNeighborhoodsReceivedListener {
        void onNeighborhoodsReceived(List<Neighborhood> neighborhoods);
    }

    public interface OnNeighborhoodSelectedListener {
        void onNeighborhoodSelected(List<Neighborhood> neighborhoods);
    }

    RelativeLayout mSearchLayout;
    TextView mSearchPlaceholder;
    ImageView mSearchIcon;

    private final Unbinder unbinder;
    /**
     * The current choice, handed to the selection dialog and replaced in place each time the
     * dialog is done.
     */
    private final List<GenericListItem> selectedItems = new ArrayList<>();
    private OnNeighborhoodsReceivedListener onNeighborhoodsReceivedListener;
    private OnNeighborhoodSelectedListener onNeighborhoodSelectedListener;

    public NeighborhoodSearchPlaceholderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.neighborhood_search_placeholder_view, this);
        unbinder = ButterKnife.bind(this);
    }

    /** Loads the neighbourhoods; a failed load leaves the received listener uncalled. */
    public void setNeighborhoodRepository(NeighborhoodRepository neighborhoodRepository) {
        // The received listener is read only when the data arrives. It must be set by then, or the
        // list is lost.
        neighborhoodRepository.getNeighborhoods(getContext(), new DataRetrievedListener<List<Neighborhood>>() {
            @Override
            public void onDataRetrieved(List<Neighborhood> neighborhoods) {
                if (onNeighborhoodsReceivedListener != null) {
                    onNeighborhoodsReceivedListener.onNeighborhoodsReceived(neighborhoods);
                }
            }

            @Override
            public void onFail(RestError restError) {
            }
        });
    }

    public void setOnNeighborhoodsReceivedListener(OnNeighborhoodsReceivedListener listener) {
        onNeighborhoodsReceivedListener = listener;
    }

    public void setOnNeighborhoodSelectedListener(OnNeighborhoodSelectedListener listener) {
        onNeighborhoodSelectedListener = listener;
    }

    void openNeighborhoodDialog() {
        new NeighborhoodFilterSelectionDialog(getContext(), selectedItems, true, new NeighborhoodFilterSelectionDialog.OnDoneListener() {
            @Override
            public void done(List<? extends GenericListItem> items) {
                // The contents are replaced in place, so the final list is the same object the
                // next dialog gets.
                selectedItems.clear();
                selectedItems.addAll(items);
                List<Neighborhood> neighborhoods = new ArrayList<>();
                List<String> names = new ArrayList<>();
                for (GenericListItem item : items) {
                    // Every item must be a NeighborhoodListItem; any other kind throws
                    // ClassCastException here.
                    neighborhoods.add(((NeighborhoodListItem) item).mNeighborhood);
                    names.add(item.getLabel());
                }
                // An empty choice brings back the hint. Two items labelled "Centro" and "Norte"
                // show as "Centro, Norte".
                mSearchPlaceholder.setText(names.isEmpty() ? getContext().getString(R.string.search_neighborhood_hint) : TextUtils.join(", ", names));
                // The listener is called even with an empty list, so clearing the choice is
                // reported too.
                if (onNeighborhoodSelectedListener != null) {
                    onNeighborhoodSelectedListener.onNeighborhoodSelected(neighborhoods);
                }
            }
        }).show();
    }

    /** Drops the views and listeners, so that nothing reaches a closed screen. */
    public void destroy() {
        // This unbinds the ButterKnife binding, which throws if it runs a second time.
        unbinder.unbind();
        // A load that finishes after destroy finds a null listener and does nothing.
        onNeighborhoodsReceivedListener = null;
        onNeighborhoodSelectedListener = null;
    }
}
