package io.braneren.bepretty_clientes.services.images

/**
 * Asks the CDN for compressed JPEGs in sRGB, which is what the app's lists and headers show.
 */
class ImageUrlServiceImpl : ImageUrlService {
    override fun getImageUrl(url: String?): String? {
        if (url.isNullOrEmpty()) return null
        return ImgixUrlBuilder(url).setFormat("jpg").setColorSpace("srgb").setQuality(75).build()
    }
}
