/*
 * Holds fixed exam-screen texts and an add icon as composable lambdas stored in object properties,
 * so each lambda is built once and the same instance can be passed to button or icon slots.
 */
@file:Suppress("unused")

package com.selrovan.android.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

import com.selrovan.android.ui.theme.Retro

object ExamsScreenStaticContent {
    internal val editLabel: @Composable RowScope.() -> Unit = {
        Text("编辑", color = Retro.ink, fontWeight = FontWeight.W800)
    }

    /**
     * Has no RowScope receiver, unlike the labels, so it fits slots typed as a plain composable.
     */
    internal val addExamIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Add, contentDescription = "添加考试")
    }

    internal val saveLabel: @Composable RowScope.() -> Unit = {
        Text("保存", color = Retro.orange, fontWeight = FontWeight.W800)
    }

    internal val cancelLabel: @Composable RowScope.() -> Unit = {
        Text("取消", color = Retro.gray, fontWeight = FontWeight.W800)
    }
}
