/*
 * Turns a list index into the key computed for the module definition found at that index.
 */
package com.selrovan.android.ui.screens

import com.selrovan.android.domain.ModulesLogic

class SettingsModulesKeyAtIndex(private val key: (Any?) -> Any, private val items: List<ModulesLogic.ModuleDef>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
