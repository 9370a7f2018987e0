package com.selrovan.android.ui.screens

// Default content type for the trash list: every item maps to null.
object TrashEntriesNullContentType : (Any?) -> Nothing? {
    override fun invoke(any: Any?): Nothing? = null
}
