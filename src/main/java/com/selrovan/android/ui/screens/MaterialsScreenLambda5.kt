package com.selrovan.android.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.selrovan.android.ui.theme.Retro

internal object MaterialsScreenLambda5 {
    /**
     * Orange, like the 创建 text, while both 取消 texts use gray.
     */
    val content: @Composable RowScope.() -> Unit = {
        Text(text = "保存", color = Retro.orange, fontWeight = FontWeight.W800)
    }
}
