/*
 * Renders folder nodes as rows inside a column supplied by the caller, with a divider between
 * rows. Tapping a row writes that folder's id into the shared currentFolder state. Deleting a row
 * passes a RemoveFolderUpdate for that node to the view model's update.
 */
package com.selrovan.android.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.selrovan.android.data.AppViewModel
import com.selrovan.android.domain.MaterialsLogic
import com.selrovan.android.ui.components.RetroDivider

internal class FolderListColumn(
    private val folders: List<MaterialsLogic.FolderNode>,
    private val model: AppViewModel,
    private val currentFolder: MutableState<String>,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        folders.forEachIndexed { index, node ->
            if (index > 0) RetroDivider(Modifier.padding(vertical = 3.dp))
            val folder = node.folder
            val totalCount = node.totalCount
            val onClick: () -> Unit = remember(node) { { currentFolder.value = node.folder.id } }
            val onDelete: () -> Unit = remember(model, node) { { model.update(RemoveFolderUpdate(node)) } }
            FolderRow(
                folder = folder,
                count = totalCount,
                onClick = onClick,
                onDelete = onDelete,
            )
        }
    }
}
