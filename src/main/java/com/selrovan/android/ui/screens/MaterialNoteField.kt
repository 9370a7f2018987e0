/*
 * Renders the note input as a lazy list item. Its value is read through materialEditDialogNote,
 * and every edit goes back to the same noteState through setMaterialEditDialogNote.
 */
package com.selrovan.android.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.selrovan.android.ui.components.AppTextField

internal class MaterialNoteField(
    private val noteState: MutableState<String>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) = with(scope) {
        AppTextField(
            value = materialEditDialogNote(noteState),
            onValueChange = { setMaterialEditDialogNote(noteState, it) },
            label = "备注"
        )
    }
}
