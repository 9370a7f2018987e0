package com.selrovan.android.ui.screens

object SettingsModulesNoContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
