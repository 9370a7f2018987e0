/*
 * Adapts a per-item content-type function to the index lookups a lazy list makes.
 */
package com.selrovan.android.ui.screens

class MaterialTypeContentTypeAtIndex(val contentType: (Any?) -> Any?, val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
