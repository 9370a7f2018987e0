/*
 * Serves as a suspendable AppData transform that removes one folder by id through
 * MaterialsLogic.removeFolder and returns a copy holding the resulting folder and material lists.
 */
package com.selrovan.android.ui.screens

import com.selrovan.android.domain.MaterialsLogic
import com.selrovan.android.domain.model.AppData

internal class RemoveFolderUpdate(
    private val node: MaterialsLogic.FolderNode,
) : suspend (AppData) -> AppData {
    override suspend fun invoke(data: AppData): AppData {
        val (folders, materials) = MaterialsLogic.removeFolder(
            data.folders,
            data.materials,
            node.folder.id,
        )
        return data.copy(folders = folders, materials = materials)
    }
}
