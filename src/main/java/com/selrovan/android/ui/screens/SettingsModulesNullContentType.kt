/*
 * A content-type function that returns null for any module item it receives.
 */
package com.selrovan.android.ui.screens

object SettingsModulesNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
