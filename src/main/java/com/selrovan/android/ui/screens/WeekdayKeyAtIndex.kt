/*
 * Returns the key function's result for the item at the given index.
 */
package com.selrovan.android.ui.screens

class WeekdayKeyAtIndex(private val key: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int) = key(items[index])
}
