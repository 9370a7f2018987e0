package com.selrovan.android.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.selrovan.android.ui.theme.Retro

internal object MaterialsScreenLambda3 {
    /**
     * Same text as MaterialsScreenLambda6; changing one leaves the other unchanged.
     */
    val content: @Composable RowScope.() -> Unit = {
        Text(text = "取消", color = Retro.gray, fontWeight = FontWeight.W800)
    }
}
