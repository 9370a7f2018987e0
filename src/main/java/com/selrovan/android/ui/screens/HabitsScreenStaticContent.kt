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

/**
 * The habits screen's fixed labels, each stored once so every use shares one instance.
 */
internal object HabitsScreenStaticContent {
    /**
     * contentDescription gives screen readers a label, because the icon shows no text.
     */
    internal val addHabitIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Add, contentDescription = "添加习惯")
    }

    /**
     * The RowScope receiver limits this to row-scoped slots, like a button's content lambda.
     */
    internal val createLabel: @Composable RowScope.() -> Unit = {
        Text("创建", color = Retro.orange, fontWeight = FontWeight.W800)
    }

    /**
     * Gray, like the other cancel labels, while the save and create labels use orange.
     */
    internal val cancelLabel: @Composable RowScope.() -> Unit = {
        Text("取消", color = Retro.gray, fontWeight = FontWeight.W800)
    }

    /**
     * Held in an object, so every caller gets one shared lambda instance.
     */
    internal val newHabitTitle: @Composable () -> Unit = {
        Text(text = "新建习惯", fontWeight = FontWeight.W900)
    }
}
