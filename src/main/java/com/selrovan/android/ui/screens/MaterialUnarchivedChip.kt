/*
 * Renders the chip for materials with no folder. It shows as selected when the folder id state is
 * null, and clicking it clears the folder id to null. A 6dp spacer separates it from whatever
 * follows it in the row.
 */
package com.selrovan.android.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.selrovan.android.ui.components.FilterChipItem

internal class MaterialUnarchivedChip(
    private val folderIdState: MutableState<String?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) = with(scope) {
        FilterChipItem(
            label = "未归档",
            selected = materialEditDialogFolderId(folderIdState) == null,
            onClick = { setMaterialEditDialogFolderId(folderIdState, null) }
        )
        Box(modifier = Modifier.size(6.dp))
    }
}
