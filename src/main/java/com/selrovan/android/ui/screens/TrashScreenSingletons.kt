package com.selrovan.android.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

/** Composable lambdas stored as singletons. */
internal object TrashScreenSingletons {
    /**
     * Has a ColumnScope receiver to match TrashScreenLambda1's extension receiver.
     */
    internal val lambda1: @Composable ColumnScope.() -> Unit = {
        TrashScreenLambda1()
    }
}
