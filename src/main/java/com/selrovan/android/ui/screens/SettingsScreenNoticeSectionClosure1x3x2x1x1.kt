package com.selrovan.android.ui.screens

import android.content.Context

import com.selrovan.android.notice.NoticeSettings

import kotlinx.coroutines.CoroutineScope

internal fun SettingsScreenNoticeSectionClosure1x3x2x1x1(
    context: Context,
    w: List<String>,
    b: List<String>,
): suspend CoroutineScope.() -> Unit = {
    NoticeSettings.update(context) { config ->
        config.copy(customWallpapers = w, customBackgrounds = b)
    }
}
