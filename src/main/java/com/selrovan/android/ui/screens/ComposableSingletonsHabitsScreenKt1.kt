@file:Suppress("unused")

package com.selrovan.android.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal object ComposableSingletonsHabitsScreenKt1 {
    /**
     * contentDescription gives screen readers a label, because the icon shows no text.
     */
    val lambda1: @Composable () -> Unit = {
        Icon(Icons.Filled.Add, contentDescription = "添加习惯")
    }
}
