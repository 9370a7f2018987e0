/*
 * Maps a list index to the content type computed for the module definition at that same index.
 */
package com.selrovan.android.ui.screens

import com.selrovan.android.domain.ModulesLogic

class SettingsModulesContentTypeAtIndex(private val contentType: (Any?) -> Any?, private val items: List<ModulesLogic.ModuleDef>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
