package com.selrovan.android.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.selrovan.android.ui.theme.Retro

/**
 * The materials screen's fixed labels, each stored once so every use shares one instance.
 */
internal object MaterialsScreenStaticContent {
    internal val addMaterialIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Filled.Add, contentDescription = "添加资料")
    }

    /**
     * The RowScope receiver means it can only be invoked inside a row-scoped slot.
     */
    internal val createFolderLabel: @Composable RowScope.() -> Unit = {
        Text(text = "创建", color = Retro.orange, fontWeight = FontWeight.W800)
    }

    /**
     * Same text as cancelMaterialLabel; changing one leaves the other unchanged.
     */
    internal val cancelFolderLabel: @Composable RowScope.() -> Unit = {
        Text(text = "取消", color = Retro.gray, fontWeight = FontWeight.W800)
    }

    /**
     * It has no receiver, so any composable context can call it.
     */
    internal val newFolderTitle: @Composable () -> Unit = {
        Text(text = "新建文件夹", color = Retro.ink, fontWeight = FontWeight.W900)
    }

    /**
     * Orange, like the 创建 text, while both 取消 texts use gray.
     */
    internal val saveMaterialLabel: @Composable RowScope.() -> Unit = {
        Text(text = "保存", color = Retro.orange, fontWeight = FontWeight.W800)
    }

    /**
     * Duplicates cancelFolderLabel; edits to one cancel label don't reach the other.
     */
    internal val cancelMaterialLabel: @Composable RowScope.() -> Unit = {
        Text(text = "取消", color = Retro.gray, fontWeight = FontWeight.W800)
    }

    /**
     * Callable only inside lazy list items; the only label here with a fixed 13.sp size.
     */
    internal val studyPlanHeading: @Composable LazyItemScope.() -> Unit = {
        Text(text = "学习计划", color = Retro.ink, fontSize = 13.sp, fontWeight = FontWeight.W900)
    }
}
