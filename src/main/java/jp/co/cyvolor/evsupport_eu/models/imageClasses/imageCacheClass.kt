/*
 * Holds a mutable map from string keys to bitmaps.
 */
package jp.co.cyvolor.evsupport_eu.models.imageClasses

import android.graphics.Bitmap

open class imageCacheClass {
    var cache: MutableMap<String, Bitmap> = mutableMapOf()
}
