/*
 * Content-type function that returns null for every item, so no items are told apart by type.
 */
package com.selrovan.android.ui.screens

object MaterialTypeNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
