/*
 * A click action that selects its folder by writing item.id into the shared folder id state
 * through setMaterialEditDialogFolderId.
 */
package com.selrovan.android.ui.screens

import androidx.compose.runtime.MutableState

import com.selrovan.android.domain.model.FolderItem

internal class MaterialFolderSelect(
    private val item: FolderItem,
    private val folderIdState: MutableState<String?>
) : () -> Unit {
    override fun invoke() = setMaterialEditDialogFolderId(folderIdState, item.id)
}
