/*
 * Returns a copy of AppData with its folder list replaced by what MaterialsLogic.addFolder returns
 * for a new folder built from the UI state values.
 */
package com.selrovan.android.ui.screens

import androidx.compose.runtime.MutableState
import com.selrovan.android.domain.MaterialsLogic
import com.selrovan.android.domain.model.AppData
import com.selrovan.android.domain.model.FolderItem

/**
 * The name state becomes the folder name and currentFolder's value becomes its parentId, so the
 * new folder sits under that folder.
 */
internal fun addNewFolder(
    data: AppData,
    name: MutableState<String>,
    currentFolder: MutableState<String>,
): AppData =
    data.copy(
        folders =
            MaterialsLogic.addFolder(
                data.folders,
                FolderItem(name = name.value, parentId = currentFolder.value),
            ),
    )
