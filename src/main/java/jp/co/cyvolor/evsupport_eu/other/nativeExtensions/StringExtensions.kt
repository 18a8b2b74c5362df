/*
 * Checks whether a string is a valid URL using Android's URLUtil.
 */
package jp.co.cyvolor.evsupport_eu.other.nativeExtensions

import android.webkit.URLUtil

fun String.isValidUrl(): Boolean = URLUtil.isValidUrl(this)
