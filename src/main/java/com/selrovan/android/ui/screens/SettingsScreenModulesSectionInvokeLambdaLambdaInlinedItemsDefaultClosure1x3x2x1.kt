package com.selrovan.android.ui.screens

object SettingsScreenModulesSectionInvokeLambdaLambdaInlinedItemsDefaultClosure1x3x2x1 : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
