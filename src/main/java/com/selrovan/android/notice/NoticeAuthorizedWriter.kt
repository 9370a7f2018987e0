/*
 * An edit block for DataStore that sets KEY_AUTHORIZED to the flag given at construction,
 * replacing any earlier value.
 */
package com.selrovan.android.notice

import androidx.datastore.preferences.core.MutablePreferences

/** 标记父授权完成（写入 KEY_AUTHORIZED）。 */
internal class NoticeAuthorizedWriter(private val value: Boolean) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(prefs: MutablePreferences) {
        prefs[NoticeSettings.KEY_AUTHORIZED] = value
    }
}
