/*
 * Builds a coroutine block that copies the notice config with the given enabled flag and leaves
 * its other fields as they are.
 */
package com.selrovan.android.ui.screens

import android.content.Context

import com.selrovan.android.notice.NoticeSettings

import kotlinx.coroutines.CoroutineScope

internal fun SettingsNoticeSetEnabled(
    context: Context,
    on: Boolean,
): suspend CoroutineScope.() -> Unit = {
    NoticeSettings.update(context) { config ->
        config.copy(enabled = on)
    }
}
