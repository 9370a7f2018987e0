package com.selrovan.android.ui.screens

class TypeContentTypeLambda(val contentType: Function1<Any?, Any?>, val items: List<Any?>) : Function1<Int, Any?> {
    /**
     * An index outside items throws before contentType is called.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
