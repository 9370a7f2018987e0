package com.selrovan.android.ui.screens

import com.selrovan.android.domain.model.FolderItem

/**
 * Returns null for every folder, so no folder gets its own key.
 */
object MaterialFolderNoKey : (FolderItem) -> Any? {
    override fun invoke(item: FolderItem): Any? = null
}
