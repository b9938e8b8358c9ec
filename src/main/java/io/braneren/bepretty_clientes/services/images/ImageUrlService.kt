package io.braneren.bepretty_clientes.services.images

/**
 * The URL to load an image from, or null when there is no image.
 */
interface ImageUrlService {
    fun getImageUrl(url: String?): String?
}
