package com.selrovan.android.ui.screens

import com.selrovan.android.domain.ModulesLogic

class SettingsScreenModulesSectionInvokeLambdaLambdaInlinedItemsDefaultClosure1x3x2x3(private val contentType: (Any?) -> Any?, private val items: List<ModulesLogic.ModuleDef>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
