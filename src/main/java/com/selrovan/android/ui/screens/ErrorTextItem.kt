/*
 * Shows the edit dialog's error message as small bold text in the danger color inside a lazy list
 * item; it shows nothing when materialEditDialogError returns null.
 */
package com.selrovan.android.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.selrovan.android.ui.theme.Retro

internal class ErrorTextItem(private val error: MutableState<String?>) {
    @Composable
    operator fun invoke(scope: LazyItemScope) = materialEditDialogError(error)?.let { Text(it, color = Retro.danger, fontSize = 12.sp, fontWeight = FontWeight.Bold) }
}
