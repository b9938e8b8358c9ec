/*
 * Shows one of two configured web pages, the blog or the videos page, and a switch moves between
 * them. After the base onCreate has loaded the country configuration, onCreate reads both URLs and
 * starts with the blog. If either URL is missing, it throws. onCreateView lets the base build the
 * web view from this class's own layout, then wires the switch to change urlToLoad and reload.
 */
package io.braneren.bepretty_clientes.view.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch

import io.braneren.bepretty_clientes.R

class BlogVideosWebViewFragment : CustomWebViewFragment() {

    private lateinit var pageSwitch: Switch
    private lateinit var videosUrl: String
    private lateinit var blogsUrl: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // super.onCreate must run first because it fills countryConfiguration; without that, both
        // lookups would see null and throw.
        videosUrl = countryConfiguration?.webContentConfiguration?.videosUrl ?: throw RuntimeException("Define videos url")
        blogsUrl = countryConfiguration?.webContentConfiguration?.blogUrl ?: throw RuntimeException("Define blog url")
        urlToLoad = blogsUrl
    }

    override fun loadLayout(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.fragment_blog_videos_web_view, container, false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The base onCreateView calls the overridden loadLayout, so the returned view comes from
        // the blog/videos layout that holds pageSwitch.
        val view = super.onCreateView(inflater, container, savedInstanceState)
        if (view != null) {
            pageSwitch = view.findViewById(R.id.pageSwitch)
        }

        // Checked shows the videos page, unchecked the blog page
        pageSwitch.setOnCheckedChangeListener { _, isChecked ->
            urlToLoad = if (isChecked) videosUrl else blogsUrl
            // urlToLoad is set before loading, so a later refresh() reloads the page that is
            // currently chosen.
            webView.loadUrl(urlToLoad)
        }
        return view
    }

    override fun retrieveSelectors(): String {
        // joinToString separates items with ", ", so [".a", ".b"] becomes ".a, .b", one CSS
        // selector group. A missing list gives "".
        return countryConfiguration?.webContentConfiguration?.blogAndVideoSelectorsToHide?.joinToString() ?: ""
    }
}
