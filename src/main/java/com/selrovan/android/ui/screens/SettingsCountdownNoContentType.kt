package com.selrovan.android.ui.screens

object SettingsCountdownNoContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
