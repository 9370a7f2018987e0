/*
 * Shows a text field in a lazy list item that reads the title through materialEditDialogTitle and
 * passes each edit to setMaterialEditDialogTitle.
 */
package com.selrovan.android.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.selrovan.android.ui.components.AppTextField

internal class TitleFieldItem(private val title: MutableState<String>) {
    @Composable
    operator fun invoke(scope: LazyItemScope) = AppTextField(materialEditDialogTitle(title), { setMaterialEditDialogTitle(title, it) }, "标题")
}
