package com.selrovan.android.ui.screens

import androidx.compose.runtime.Composable

/** Composable lambdas stored as singletons. */
internal object TodoScreenSingletons {
    internal val lambda1: @Composable () -> Unit = {
        TodoScreenLambda1()
    }
}
