package com.selrovan.android.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

/** Composable lambdas stored as singletons. */
internal object TrashScreenStaticContent {
    /**
     * Has a ColumnScope receiver to match TrashEmptyHintContent's extension receiver.
     */
    internal val emptyHint: @Composable ColumnScope.() -> Unit = {
        TrashEmptyHintContent()
    }
}
