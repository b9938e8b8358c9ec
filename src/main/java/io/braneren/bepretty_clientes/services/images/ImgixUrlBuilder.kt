/*
 * Builds an image URL by parsing a base URL and appending the cs, fm and q query parameters to one
 * shared Uri.Builder. Each setter returns this so calls can be chained, and build renders whatever
 * has been added so far.
 */
package io.braneren.bepretty_clientes.services.images

import android.net.Uri

class ImgixUrlBuilder(url: String) : ImageUrlBuilder {

    private val imageUri = Uri.parse(url).buildUpon()

    override fun build(): String {
        return this.imageUri.build().toString()
    }

    override fun setColorSpace(colorSpace: String): ImageUrlBuilder {
        // appendQueryParameter adds rather than replaces, so calling a setter twice puts the key
        // in the URL twice.
        this.imageUri.appendQueryParameter("cs", colorSpace)
        return this
    }

    override fun setFormat(format: String): ImageUrlBuilder {
        this.imageUri.appendQueryParameter("fm", format)
        return this
    }

    override fun setQuality(percentage: Short): ImageUrlBuilder {
        // Values such as 101 or -1 throw before anything is appended, so the builder is left
        // unchanged.
        if (percentage > 100 || percentage < 0) {
            throw RuntimeException("Invalid percentage `$percentage` outside [0,100]")
        }

        this.imageUri.appendQueryParameter("q", percentage.toString())
        return this
    }
}
