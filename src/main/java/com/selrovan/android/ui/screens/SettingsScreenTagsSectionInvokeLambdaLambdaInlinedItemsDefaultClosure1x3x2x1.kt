package com.selrovan.android.ui.screens

// Default content type: no type for any item
object SettingsScreenTagsSectionInvokeLambdaLambdaInlinedItemsDefaultClosure1x3x2x1 : (Any?) -> Any? {
    override fun invoke(item: Any?): Nothing? = null
}
