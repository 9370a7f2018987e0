/*
 * Renders the URL input as a lazy list item. Its value is read through materialEditDialogUrl, and
 * each edit is written back to the same urlState through setMaterialEditDialogUrl.
 */
package com.selrovan.android.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.selrovan.android.ui.components.AppTextField

internal class MaterialUrlField(
    private val urlState: MutableState<String>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) = with(scope) {
        AppTextField(
            value = materialEditDialogUrl(urlState),
            onValueChange = { setMaterialEditDialogUrl(urlState, it) },
            label = "链接 URL"
        )
    }
}
