/*
 * A content-type function that returns null for every item it is given.
 */
package com.selrovan.android.ui.screens

object SettingsCountdownNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
