/*
 * Reads and writes a venue's comments. fetchComments requests one page shaped by a PageRequest and
 * passes on the whole Page. addComment posts a rating and text and passes on the VenueComment the
 * backend returns. Each call reports to its own listener type, with the RestError on failure.
 */
package io.braneren.bepretty_clientes.repositories.impl

import android.content.Context

import io.braneren.bepretty_clientes.models.VenueComment
import io.braneren.bepretty_clientes.models.requestBuilders.PageRequest
import io.braneren.bepretty_clientes.network.Page
import io.braneren.bepretty_clientes.network.RestCallback
import io.braneren.bepretty_clientes.network.RestClient
import io.braneren.bepretty_clientes.network.RestError
import io.braneren.bepretty_clientes.repositories.VenueCommentsRepository

import retrofit.client.Response

class VenueCommentsRepositoryImpl : VenueCommentsRepository {

    override fun fetchComments(ctx: Context, venueId: Int, page: PageRequest, listener: VenueCommentsRepository.CommentsPageListener) {
        RestClient(ctx).apiService.venueComments(venueId, page.queryParameters, object : RestCallback<Page<VenueComment>>() {
            override fun failure(error: RestError) {
                listener.onFail(error)
            }

            override fun success(comments: Page<VenueComment>, response: Response) {
                listener.onSuccess(comments)
            }
        })
    }

    override fun addComment(ctx: Context, venueId: Int, rating: Int, comment: String, listener: VenueCommentsRepository.CommentAddedListener) {
        // The rating travels as a number and the comment as text in the same map. For example,
        // rating 4 with "Great" sends rating=4 and comment="Great".
        RestClient(ctx).apiService.addVenueComment(venueId, mapOf("rating" to rating, "comment" to comment), object : RestCallback<VenueComment>() {
            override fun failure(error: RestError) {
                listener.onFail(error)
            }

            override fun success(added: VenueComment, response: Response) {
                listener.onSuccess(added)
            }
        })
    }
}
