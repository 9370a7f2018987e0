/*
 * Draws one full-width, padded row aligned to the top start. Tapping the row replaces
 * currentFolder with the id that parentOf returns for the current value, looked up in data's
 * folder list.
 */
package com.selrovan.android.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.selrovan.android.domain.model.AppData
import com.selrovan.android.ui.components.BlockRow

internal class MaterialsScreenBackItem(
    private val data: AppData,
    private val currentFolder: MutableState<String>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        with(scope) {
            Box(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 10.dp)
                    .padding(bottom = 12.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                BlockRow(
                    label = "返回上一级",
                    onTap = { currentFolder.value = parentOf(data.folders, currentFolder.value) },
                    leadingEmoji = "‹",
                )
            }
        }
    }
}
