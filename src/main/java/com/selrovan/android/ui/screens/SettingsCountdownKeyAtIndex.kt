/*
 * Turns a list index into the key computed for the countdown pair at that index.
 */
package com.selrovan.android.ui.screens

class SettingsCountdownKeyAtIndex(private val key: (Any) -> Any, private val items: List<Pair<String, String>>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
