@file:Suppress("unused")

package com.selrovan.android.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.selrovan.android.ui.theme.Retro

object GradesScreenStaticContent {
    internal val addCourseIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Add, contentDescription = "添加课程")
    }

    /**
     * Save and cancel differ only in colour, orange against gray, and set no fontSize, so the text
     * style's size applies.
     */
    internal val saveLabel: @Composable RowScope.() -> Unit = {
        Text("保存", color = Retro.orange, fontWeight = FontWeight.W800)
    }

    internal val cancelLabel: @Composable RowScope.() -> Unit = {
        Text("取消", color = Retro.gray, fontWeight = FontWeight.W800)
    }

    /**
     * Unlike the other labels here and the exam screen's edit label, this one fixes its size at 12
     * sp.
     */
    internal val editLabel: @Composable RowScope.() -> Unit = {
        Text("编辑", color = Retro.ink, fontSize = 12.sp, fontWeight = FontWeight.W800)
    }
}
