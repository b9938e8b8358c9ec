package io.braneren.bepretty_clientes.config

/**
 * The country's web pages shown as home tabs, the hosts they may navigate to and the CSS
 * selectors of the page parts hidden inside the app.
 */
class WebContentConfiguration(
    val permittedHostUrls: Array<String>,
    val hairTestUrl: String? = null,
    val videosUrl: String? = null,
    val blogUrl: String? = null,
    val productsUrl: String? = null,
    val hairTestSelectorsToHide: Array<String> = arrayOf(),
    val blogAndVideoSelectorsToHide: Array<String> = arrayOf(),
    val productSelectorsToHide: Array<String> = arrayOf()
) {
    val hasHairTestTab: Boolean get() = hairTestUrl != null
    val hasBlogVideosTab: Boolean get() = videosUrl != null && blogUrl != null
    val hasProductsTab: Boolean get() = productsUrl != null
}
