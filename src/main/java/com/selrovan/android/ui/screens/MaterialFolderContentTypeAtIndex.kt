package com.selrovan.android.ui.screens

import com.selrovan.android.domain.model.FolderItem

/**
 * Like MaterialFolderKeyAtIndex, but for content type. The index must lie within items.
 */
class MaterialFolderContentTypeAtIndex(
    private val contentType: (FolderItem) -> Any?,
    private val items: List<FolderItem>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
