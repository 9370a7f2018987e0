/*
 * Renders the multi-line body text field as a lazy list item, showing at least three lines. Its
 * value is read through materialEditDialogContent, and each edit is written back to the same
 * contentState through setMaterialEditDialogContent.
 */
package com.selrovan.android.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.selrovan.android.ui.components.AppTextField

internal class MaterialContentField(
    private val contentState: MutableState<String>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) = with(scope) {
        AppTextField(
            value = materialEditDialogContent(contentState),
            onValueChange = { setMaterialEditDialogContent(contentState, it) },
            label = "正文",
            singleLine = false,
            minLines = 3
        )
    }
}
