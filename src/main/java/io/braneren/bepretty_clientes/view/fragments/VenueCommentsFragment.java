/*
 * Shows a venue's comments in a list and lets the user publish a new one. The venue comes in as an
 * argument from newInstance and is read back in onCreate. onCreateView sets up the list and starts
 * the first fetch, and each pull to refresh fetches again. Fetching and adding both go through the
 * repository with callbacks that write into the one comments list the adapter reads, then notify
 * it. A null unbinder marks that the view is gone, so callbacks arriving after onDestroyView leave
 * the views alone.
 */
package io.braneren.bepretty_clientes.view.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.melnykov.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import io.braneren.bepretty_clientes.R;
import io.braneren.bepretty_clientes.models.Venue;
import io.braneren.bepretty_clientes.models.VenueComment;
import io.braneren.bepretty_clientes.models.requestBuilders.PageRequest;
import io.braneren.bepretty_clientes.network.Page;
import io.braneren.bepretty_clientes.network.RestError;
import io.braneren.bepretty_clientes.repositories.VenueCommentsRepository;
import io.braneren.bepretty_clientes.repositories.impl.VenueCommentsRepositoryImpl;
import io.braneren.bepretty_clientes.util.Analytics;
import io.braneren.bepretty_clientes.util.Libcomun;

/**
 * Comments tab of a venue: its comments, newest first, pulled to refresh, and a button to add one.
 */
public class VenueCommentsFragment extends Fragment {

    /**
     * These view fields are usable only between onCreateView and onDestroyView, which is why the
     * repository callbacks check unbinder before touching them.
     */
    RecyclerView mRecyclerView;
    FloatingActionButton mAddCommentButton;
    SwipeRefreshLayout mSwipeRefreshLayout;
    View loadingComments;

    VenueCommentsRepository commentsRepository = new VenueCommentsRepositoryImpl();

    private Venue venue;
    private Unbinder unbinder;
    /**
     * The adapter holds no copy and reads this list directly, so every change to it must be
     * followed by a notify for the RecyclerView to match.
     */
    private final List<VenueComment> comments = new ArrayList<>();
    private final CommentsAdapter adapter = new CommentsAdapter();

    /**
     * The venue must arrive through the arguments Bundle, because the system keeps those when it
     * recreates the fragment, and onCreate reads it back under the same "venue" key.
     */
    public static VenueCommentsFragment newInstance(Venue venue) {
        VenueCommentsFragment fragment = new VenueCommentsFragment();
        Bundle args = new Bundle();
        args.putSerializable("venue", venue);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be made by newInstance: without arguments, getArguments() returns null
        // and this line throws.
        venue = (Venue) getArguments().getSerializable("venue");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_venue_comments, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(adapter);
        mAddCommentButton.attachToRecyclerView(mRecyclerView);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchComments();
            }
        });
        // The full-screen loader shows only for the first load. A pull to refresh uses the swipe
        // layout's own spinner, and stopLoading clears both.
        loadingComments.setVisibility(View.VISIBLE);
        fetchComments();
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The null check skips tracking when the pager's hint arrives before onCreate has read the
        // venue.
        if (isVisibleToUser && venue != null) Analytics.getInstance().trackCommentsSection(venue.id, venue.name);
    }

    void onClickAddComment() {
        final View form = LayoutInflater.from(getContext()).inflate(R.layout.dialog_add_comment, null);
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.add_comment_title)
                .setView(form)
                .setNegativeButton(R.string.cancel_str, null)
                .setPositiveButton(R.string.publish_comment, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The rating bar can hold fractions, so Math.round sends whole stars: 3.5
                        // becomes 4 and 2.4 becomes 2.
                        int rating = Math.round(((RatingBar) form.findViewById(R.id.add_comment_rating)).getRating());
                        String text = ((EditText) form.findViewById(R.id.add_comment_text)).getText().toString();
                        addComment(rating, text);
                    }
                })
                .show();
    }

    /**
     * On success the new comment is put at index 0, where newest-first order places it, and the
     * list scrolls there so the user sees it.
     */
    private void addComment(final int rating, String text) {
        commentsRepository.addComment(getContext(), venue.id, rating, text, new VenueCommentsRepository.CommentAddedListener() {
            @Override
            public void onSuccess(@NonNull VenueComment comment) {
                // Tracking runs before the unbinder check, so a comment that is published after
                // the view is gone is still counted.
                Analytics.getInstance().trackWriteComment(Libcomun.getStoredCountryCode(getContext()), venue.id, venue.name, String.valueOf(rating));
                if (unbinder == null) return;
                comments.add(0, comment);
                adapter.notifyDataSetChanged();
                mRecyclerView.scrollToPosition(0);
            }

            @Override
            public void onFail(@NonNull RestError error) {
                // This needs no unbinder check, because showError checks getView itself.
                showError(error);
            }
        });
    }

    private void fetchComments() {
        // The page's elements replace the whole list rather than being appended, so a refresh
        // never shows a comment twice.
        commentsRepository.fetchComments(getContext(), venue.id, new PageRequest(0, 0), new VenueCommentsRepository.CommentsPageListener() {
            @Override
            public void onSuccess(@NonNull Page<VenueComment> page) {
                // Once the view is unbound, the result is dropped instead of being written to
                // views that are gone.
                if (unbinder == null) return;
                comments.clear();
                comments.addAll(page.getElements());
                adapter.notifyDataSetChanged();
                stopLoading();
            }

            @Override
            public void onFail(@NonNull RestError error) {
                if (unbinder == null) return;
                stopLoading();
                showError(error);
            }
        });
    }

    /**
     * This clears both loading indicators, whichever one the load was started with.
     */
    private void stopLoading() {
        loadingComments.setVisibility(View.GONE);
        mSwipeRefreshLayout.setRefreshing(false);
    }

    private void showError(RestError error) {
        // The error is shown on the fragment's own view; when there is no view, it is silently
        // dropped.
        if (getView() != null) Snackbar.make(getView(), error.getMessage(), Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Setting unbinder to null after unbinding is the signal that every pending callback
        // checks.
        unbinder.unbind();
        unbinder = null;
    }

    /**
     * Row count and contents come straight from the fragment's comments list at bind time.
     */
    private class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.ViewHolder> {

        class ViewHolder extends RecyclerView.ViewHolder {
            final TextView userName;
            final RatingBar rating;
            final TextView comment;

            ViewHolder(View view) {
                super(view);
                userName = view.findViewById(R.id.comment_user_name);
                rating = view.findViewById(R.id.comment_rating);
                comment = view.findViewById(R.id.comment_text);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.venue_comment_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            VenueComment comment = comments.get(position);
            holder.userName.setText(comment.getUserName());
            holder.rating.setRating(comment.getRating());
            holder.comment.setText(comment.getComment());
        }

        @Override
        public int getItemCount() {
            return comments.size();
        }
    }
}
