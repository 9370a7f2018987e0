/*
 * Maps a list index to its folder's key; an index outside items throws.
 */
package com.selrovan.android.ui.screens

import com.selrovan.android.domain.model.FolderItem

class MaterialFolderKeyAtIndex(
    private val key: (FolderItem) -> Any?,
    private val items: List<FolderItem>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
