package io.braneren.bepretty_clientes.view.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import io.braneren.bepretty_clientes.services.images.ImageUrlService
import io.braneren.bepretty_clientes.services.images.ImageUrlServiceImpl

/**
 * The base of the app's screens: Up goes back, and a screen can tell whether it is the last one
 * open.
 */
open class BaseActivity : AppCompatActivity() {

    protected val imageUrlService: ImageUrlService = ImageUrlServiceImpl()

    companion object {
        private var openActivities = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        openActivities++
    }

    override fun onDestroy() {
        openActivities--
        super.onDestroy()
    }

    fun isLastActivity(): Boolean = openActivities == 1

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
