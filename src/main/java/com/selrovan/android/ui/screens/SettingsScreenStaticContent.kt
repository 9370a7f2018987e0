package com.selrovan.android.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/** Composable lambdas stored as singletons. */
internal object SettingsScreenStaticContent {
    /**
     * Each lambda is kept in a val, so the same instance is reused on every recomposition.
     */
    internal val noticeItem: @Composable LazyItemScope.() -> Unit = {
        SettingsNoticeItem()
    }
    internal val widgetsItem: @Composable LazyItemScope.() -> Unit = {
        SettingsWidgetsItem()
    }
    /**
     * Needs a ColumnScope receiver because WidgetsCardContent is a ColumnScope extension.
     */
    internal val widgetsCardContent: @Composable ColumnScope.() -> Unit = {
        WidgetsCardContent()
    }
}
