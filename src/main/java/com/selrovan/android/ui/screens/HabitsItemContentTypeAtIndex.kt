package com.selrovan.android.ui.screens

/** Maps an item index to the content type computed by [contentType] for that item. */
class HabitsItemContentTypeAtIndex(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    /**
     * Same indexing as HabitsItemKeyAtIndex; an index outside items throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
