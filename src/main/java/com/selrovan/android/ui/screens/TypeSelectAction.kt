/*
 * Click handler that sets the dialog's type state to the type name it was built with.
 */
package com.selrovan.android.ui.screens

import androidx.compose.runtime.MutableState

internal class TypeSelectAction(private val typeName: String, private val typeState: MutableState<String>) : () -> Unit {
    override fun invoke() = setMaterialEditDialogType(typeState, typeName)
}
