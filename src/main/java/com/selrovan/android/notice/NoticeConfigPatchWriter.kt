/*
 * Read-modify-write of the notice config in one DataStore edit: the stored JSON is decoded, passed
 * through patch, and encoded back under the same key.
 */
package com.selrovan.android.notice

import androidx.datastore.preferences.core.MutablePreferences

/** DataStore 的 edit 是 suspend 高阶函数，MutablePreferences 上操作。 */
internal class NoticeConfigPatchWriter(
    private val patch: (NoticeConfig) -> NoticeConfig,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(prefs: MutablePreferences) {
        val raw = prefs[NoticeSettings.KEY_CONFIG].orEmpty()
        // 读不出或解析失败时用默认配置
        val cur = runCatching { NoticeSettings.JSON.decodeFromString(NoticeConfig.serializer(), raw) }
            .getOrNull() ?: NoticeConfig()
        // Running inside edit means the patch sees the latest stored value.
        prefs[NoticeSettings.KEY_CONFIG] = NoticeSettings.JSON.encodeToString(NoticeConfig.serializer(), patch(cur))
    }
}
