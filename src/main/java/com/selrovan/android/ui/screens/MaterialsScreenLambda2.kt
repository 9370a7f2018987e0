package com.selrovan.android.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.selrovan.android.ui.theme.Retro

internal object MaterialsScreenLambda2 {
    /**
     * The RowScope receiver means it can only be invoked inside a row-scoped slot.
     */
    val content: @Composable RowScope.() -> Unit = {
        Text(text = "创建", color = Retro.orange, fontWeight = FontWeight.W800)
    }
}
