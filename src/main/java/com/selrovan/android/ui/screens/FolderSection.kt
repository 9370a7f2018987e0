/*
 * Wraps the folder list in a section card whose title shows the number of folder nodes, and passes
 * the folders, view model and currentFolder state unchanged to FolderListColumn.
 */
package com.selrovan.android.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.selrovan.android.data.AppViewModel
import com.selrovan.android.domain.MaterialsLogic
import com.selrovan.android.ui.components.SectionCard

internal class FolderSection(
    private val folders: List<MaterialsLogic.FolderNode>,
    private val vm: AppViewModel,
    private val currentFolder: MutableState<String>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        with(scope) {
            SectionCard(
                title = "文件夹（${folders.size}）",
                content = { FolderListColumn(folders, vm, currentFolder).invoke(this) },
            )
        }
    }
}
