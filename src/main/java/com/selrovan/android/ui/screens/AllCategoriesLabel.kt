/*
 * Shows one heavy-weight (W800) text label reading 全部分类; it takes no parameters and holds no
 * state.
 */
package com.selrovan.android.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

@Composable
fun AllCategoriesLabel() {
    Text(
        "全部分类",
        fontWeight = FontWeight.W800,
    )
}
