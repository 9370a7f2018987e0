package com.selrovan.android.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.selrovan.android.ui.theme.Retro

internal object MaterialsScreenLambda4 {
    /**
     * It has no receiver, so any composable context can call it.
     */
    val content: @Composable () -> Unit = {
        Text(text = "新建文件夹", color = Retro.ink, fontWeight = FontWeight.W900)
    }
}
