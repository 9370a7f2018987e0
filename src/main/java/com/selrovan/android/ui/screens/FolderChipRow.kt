/*
 * Draws a horizontally scrolling filter row with a FolderFilterHeader item first and then one chip
 * per folder. The shared folderId state drives selection, so a chip shows as selected when its
 * folder's id equals folderId.value.
 */
package com.selrovan.android.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.selrovan.android.domain.model.FolderItem
import com.selrovan.android.ui.components.FilterChipItem

@Composable
internal fun FolderChipRow(folders: List<FolderItem>, folderId: MutableState<String>) {
    LazyRow(modifier = Modifier.padding(vertical = 6.dp)) {
        item {
            FolderFilterHeader(folderId)
        }

        // Chips are reached by index, and each one is followed by a 6 dp spacer, including the
        // last.
        items(folders.size) { idx ->
            val f = folders[idx]
            FilterChipItem(
                label = f.name,
                selected = folderId.value == f.id,
                onClick = remember(f) {
                    // Because this is keyed on the folder, folderSelectAction runs only when f
                    // changes, and the handler it returns is what each click invokes.
                    folderSelectAction(f, folderId)
                },
            )
            Box(Modifier.size(6.dp))
        }
    }
}
