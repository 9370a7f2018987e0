package com.selrovan.android.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.selrovan.android.ui.theme.Retro

internal object MaterialsScreenLambda7 {
    /**
     * Callable only inside lazy list items; the only label here with a fixed 13.sp size.
     */
    val content: @Composable LazyItemScope.() -> Unit = {
        Text(text = "学习计划", color = Retro.ink, fontSize = 13.sp, fontWeight = FontWeight.W900)
    }
}
