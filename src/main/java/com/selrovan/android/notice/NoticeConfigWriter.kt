/*
 * Overwrites the stored config JSON wholesale with the given value; nothing previously stored is
 * read or merged.
 */
package com.selrovan.android.notice

import androidx.datastore.preferences.core.MutablePreferences

internal class NoticeConfigWriter(private val cfg: NoticeConfig) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(prefs: MutablePreferences) {
        prefs[NoticeSettings.KEY_CONFIG] = NoticeSettings.JSON.encodeToString(NoticeConfig.serializer(), cfg)
    }
}
