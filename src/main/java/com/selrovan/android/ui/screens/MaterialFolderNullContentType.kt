package com.selrovan.android.ui.screens

import com.selrovan.android.domain.model.FolderItem

/**
 * Returns null for every folder, so all folder chips share one content type.
 */
object MaterialFolderNullContentType : (FolderItem) -> Any? {
    override fun invoke(item: FolderItem): Any? = null
}
