package io.braneren.bepretty_clientes.view.adapters;

import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.Stack;

import io.braneren.bepretty_clientes.R;

/**
 * A list of results whose rows can be inflated ahead of time. A null entry is the loading row at
 * the end of a list that has more pages. In a horizontal list each row takes most of the screen
 * width, so the next one peeks in.
 */
public abstract class ResultsRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int ITEM = 0;
    private static final int LOADER = 1;

    /** Kept as given: a caller may change it in place and notify the adapter. */
    protected final List<T> data;
    private final int layoutToInflate;
    private final boolean isVertical;
    private final Stack<View> inflatedViews = new Stack<>();

    protected ResultsRecyclerAdapter(List<T> data, @LayoutRes int layoutToInflate, boolean isVertical) {
        this.data = data;
        this.layoutToInflate = layoutToInflate;
        this.isVertical = isVertical;
    }

    /**
     * Inflates rows off the UI thread (one fewer than count, as AsyncInflateTask does) for the next
     * rows to use, then tells the listener on the UI thread.
     */
    public void inflateViews(int count, ViewGroup parent, final SearchObjectsRecyclerAdapter.OnFinishInflateViews listener) {
        new AsyncInflateTask(parent, layoutToInflate, new AsyncInflateTask.Listener() {
            @Override
            public void onFinish(Stack<View> views) {
                inflatedViews.addAll(views);
                listener.onFinish();
            }
        }).execute(count);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        return data.get(position) == null ? LOADER : ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == LOADER) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_loader_row, parent, false);
        } else if (!inflatedViews.isEmpty()) {
            view = inflatedViews.pop();
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(layoutToInflate, parent, false);
        }
        if (!isVertical) {
            view.getLayoutParams().width = (int) (parent.getResources().getDisplayMetrics().widthPixels * 0.8f);
        }
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        T item = data.get(position);
        if (item != null) {
            bind(holder.itemView, item);
        }
    }

    protected abstract void bind(View row, T item);
}
