package com.selrovan.android.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal object HabitsScreenLambda4 {
    /**
     * Held in an object, so every caller gets one shared lambda instance.
     */
    val content: @Composable () -> Unit = {
        Text(text = "新建习惯", fontWeight = FontWeight.W900)
    }
}
