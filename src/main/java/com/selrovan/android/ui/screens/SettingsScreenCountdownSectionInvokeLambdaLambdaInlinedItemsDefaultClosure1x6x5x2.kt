package com.selrovan.android.ui.screens

class SettingsScreenCountdownSectionInvokeLambdaLambdaInlinedItemsDefaultClosure1x6x5x2(private val key: (Any) -> Any, private val items: List<Pair<String, String>>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
