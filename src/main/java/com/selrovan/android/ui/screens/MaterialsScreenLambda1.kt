package com.selrovan.android.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal object MaterialsScreenLambda1 {
    val content: @Composable () -> Unit = {
        Icon(imageVector = Icons.Filled.Add, contentDescription = "添加资料")
    }
}
