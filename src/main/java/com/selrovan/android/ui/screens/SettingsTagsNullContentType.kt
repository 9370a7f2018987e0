package com.selrovan.android.ui.screens

// Default content type: no type for any item
object SettingsTagsNullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Nothing? = null
}
