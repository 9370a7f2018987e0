/*
 * Wraps a type name as a callable composable that draws it as a RetroTag, as used in the trash
 * card header.
 */
package com.selrovan.android.ui.screens

import androidx.compose.runtime.Composable

import com.selrovan.android.ui.components.RetroTag

internal class TrashEntryTypeTag(
    private val typeName: String,
) {
    @Composable
    operator fun invoke() {
        RetroTag(typeName)
    }
}
