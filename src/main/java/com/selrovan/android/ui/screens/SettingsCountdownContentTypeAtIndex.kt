/*
 * Maps a list index to the content type computed for the countdown pair at that index.
 */
package com.selrovan.android.ui.screens

class SettingsCountdownContentTypeAtIndex(private val contentType: (Any?) -> Any?, private val items: List<Pair<String, String>>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
