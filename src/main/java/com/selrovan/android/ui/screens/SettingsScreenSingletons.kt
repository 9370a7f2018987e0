package com.selrovan.android.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/** Composable lambdas stored as singletons. */
internal object SettingsScreenSingletons {
    /**
     * Each lambda is kept in a val, so the same instance is reused on every recomposition.
     */
    internal val lambda1: @Composable LazyItemScope.() -> Unit = {
        SettingsScreenLambda1()
    }
    internal val lambda2: @Composable LazyItemScope.() -> Unit = {
        SettingsScreenLambda2()
    }
    /**
     * Needs a ColumnScope receiver because SettingsScreenLambda3 is a ColumnScope extension.
     */
    internal val lambda3: @Composable ColumnScope.() -> Unit = {
        SettingsScreenLambda3()
    }
}
