/*
 * Renders a horizontal row of chips for choosing a material's type. Each chip compares its type
 * code with the current type state to decide whether it is selected, and a click stores that code.
 */
package com.selrovan.android.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.selrovan.android.ui.components.FilterChipItem

internal class MaterialTypeChipsRow(
    private val typeState: MutableState<String>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) = with(scope) {
        LazyRow(modifier = Modifier.padding(vertical = 6.dp)) {
            // Each pair holds the stored type code and the label shown on the chip. The code, not
            // the label, is compared and saved, so tapping the third chip sets "both".
            val types = listOf("link" to "链接", "note" to "正文", "both" to "链接+正文")
            // No key is given, so the chips are identified by their position in types.
            items(
                count = types.size,
                key = null,
                contentType = MaterialTypeContentTypeAtIndex(MaterialTypeNullContentType, types)
            ) { index ->
                val (t, label) = types[index]
                FilterChipItem(
                    label = label,
                    selected = materialEditDialogType(typeState) == t,
                    onClick = remember(t) { TypeSelectAction(t, typeState) }
                )
                // A fixed 6dp gap follows every chip, including the last one.
                Box(modifier = Modifier.size(6.dp))
            }
        }
    }
}
