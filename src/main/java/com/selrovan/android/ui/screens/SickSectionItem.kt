/*
 * Draws the sick section as a lazy list item. Adding sets showAddSickState to true, and opening an
 * item stores that item in sickDetailState; both states are held by the caller.
 */
package com.selrovan.android.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.selrovan.android.domain.model.AppData
import com.selrovan.android.domain.model.SickItem

// sick section item content：打开新增表单或查看详情。
internal class SickSectionItem(
    private val data: AppData,
    private val today: String,
    private val showAddSickState: MutableState<Boolean>,
    private val sickDetailState: MutableState<SickItem?>
) {
    /**
     * The item scope is not used.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        SickSection(
            data = data,
            today = today,
            onAdd = { showAddSickState.value = true },
            onOpen = { sickDetailState.value = it }
        )
    }
}
