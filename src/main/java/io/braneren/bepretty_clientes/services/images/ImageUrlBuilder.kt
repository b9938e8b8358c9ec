package io.braneren.bepretty_clientes.services.images

/**
 * Builds the URL of an image served by an image CDN with the wanted rendering options.
 */
interface ImageUrlBuilder {
    fun build(): String
    fun setColorSpace(colorSpace: String): ImageUrlBuilder
    fun setFormat(format: String): ImageUrlBuilder
    fun setQuality(percentage: Short): ImageUrlBuilder
}
