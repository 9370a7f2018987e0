package com.selrovan.android.ui.screens

/** Maps an item index to the key computed by [key] for that item. */
class HabitsItemKeyAtIndex(private val key: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    /**
     * An index outside items throws; items must match the list's item count.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
