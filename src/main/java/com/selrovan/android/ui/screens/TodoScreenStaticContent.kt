package com.selrovan.android.ui.screens

import androidx.compose.runtime.Composable

/** Composable lambdas stored as singletons. */
internal object TodoScreenStaticContent {
    internal val allCategoriesLabel: @Composable () -> Unit = {
        AllCategoriesLabel()
    }
}
