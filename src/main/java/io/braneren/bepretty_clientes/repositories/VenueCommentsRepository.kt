/*
 * Declares fetching a venue's comments page by page and posting a rated comment. Each call has its
 * own listener, which receives either the result or a RestError.
 */
package io.braneren.bepretty_clientes.repositories

import android.content.Context
import io.braneren.bepretty_clientes.models.VenueComment
import io.braneren.bepretty_clientes.models.requestBuilders.PageRequest
import io.braneren.bepretty_clientes.network.Page
import io.braneren.bepretty_clientes.network.RestError

/**
 * A venue's comments, newest first, and the logged-in user's new ones.
 */
interface VenueCommentsRepository {

    fun fetchComments(ctx: Context, venueId: Int, page: PageRequest, listener: CommentsPageListener)

    /**
     * Success carries the single new VenueComment, not a refreshed page.
     */
    fun addComment(ctx: Context, venueId: Int, rating: Int, comment: String, listener: CommentAddedListener)

    interface CommentsPageListener {
        fun onSuccess(page: Page<VenueComment>)
        fun onFail(error: RestError)
    }

    interface CommentAddedListener {
        fun onSuccess(comment: VenueComment)
        fun onFail(error: RestError)
    }
}
