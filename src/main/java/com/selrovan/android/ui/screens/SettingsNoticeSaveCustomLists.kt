/*
 * Builds a coroutine block that writes both custom lists into the notice config, replacing the old
 * lists and keeping all other config fields as copied.
 */
package com.selrovan.android.ui.screens

import android.content.Context

import com.selrovan.android.notice.NoticeSettings

import kotlinx.coroutines.CoroutineScope

internal fun SettingsNoticeSaveCustomLists(
    context: Context,
    wallpapers: List<String>,
    backgrounds: List<String>,
): suspend CoroutineScope.() -> Unit = {
    NoticeSettings.update(context) { config ->
        config.copy(customWallpapers = wallpapers, customBackgrounds = backgrounds)
    }
}
