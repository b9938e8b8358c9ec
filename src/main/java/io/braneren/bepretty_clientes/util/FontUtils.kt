/*
 * Loads each Typeface from the app assets once per asset name and reuses it from a process-wide
 * map held by the companion object.
 */
package io.braneren.bepretty_clientes.util

import android.content.Context
import android.graphics.Typeface

/**
 * Un Singleton para compartir la "caché" de Typeface.
 */
class FontUtils {
    companion object {
        private val typefaceCache : MutableMap<String, Typeface> = mutableMapOf()

        @JvmStatic
        fun getTypeFace(ctx: Context, typefaceName: String): Typeface {
            // On a miss, the font is created from the assets and stored under its name, so later
            // calls with the same name skip createFromAsset.
            return typefaceCache[typefaceName] ?: Typeface.createFromAsset(ctx.assets, typefaceName).let { typeface ->
                typefaceCache[typefaceName] = typeface
                return@let typeface
            }
        }
    }
}
