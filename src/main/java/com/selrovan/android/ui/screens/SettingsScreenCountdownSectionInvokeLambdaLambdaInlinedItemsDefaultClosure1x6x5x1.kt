package com.selrovan.android.ui.screens

object SettingsScreenCountdownSectionInvokeLambdaLambdaInlinedItemsDefaultClosure1x6x5x1 : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
