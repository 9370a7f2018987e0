/*
 * Draws the retainer history inside a column, one row per entry of state.history in list order, or
 * a single hint when the list is empty. Each row's delete button runs inside vm.update. It passes
 * the instance's state and the entry's date to RetainerLogic.removeHistory, then writes the
 * returned lastChange, number and history into settings together.
 */
package com.selrovan.android.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.selrovan.android.data.AppViewModel
import com.selrovan.android.domain.RetainerLogic
import com.selrovan.android.domain.model.RetainerState
import com.selrovan.android.ui.components.EmptyHint
import com.selrovan.android.ui.components.RetroButton
import com.selrovan.android.ui.components.RetroDivider
import com.selrovan.android.ui.components.RetroTag
import com.selrovan.android.ui.theme.Retro

/** History card listing past retainer changes, each with a delete button. */
internal class RetainerHistoryContent(
    private val state: RetainerState,
    private val vm: AppViewModel,
) {
    /**
     * As a ColumnScope extension this can only be invoked inside a column's content, so the caller
     * must bring the instance into scope to call it.
     */
    @Composable
    fun ColumnScope.Content() {
        // A divider is drawn only before rows after the first, so n entries get n-1 dividers:
        // three entries give two.
        if (state.history.isEmpty()) EmptyHint("\u8fd8\u6ca1\u6709\u5386\u53f2\u8bb0\u5f55")
        else state.history.forEachIndexed { index, entry ->
            if (index > 0) RetroDivider(Modifier.padding(vertical = 4.dp))
            Row(
                modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) gives the date all leftover width, which pushes the tag and the
                // button to the row's right end.
                Text(entry.date, modifier = Modifier.weight(1f), color = Retro.ink, fontSize = 14.sp, fontWeight = FontWeight.W700)
                RetroTag("\u7b2c ${entry.number} \u526f")
                // Fixed 6dp spacer between the tag and the button.
                Box(Modifier.width(6.dp))
                // The removal starts from the state captured at construction, not from the data
                // the update lambda receives.
                RetroButton(
                    "\u5220\u9664",
                    onClick = {
                        vm.update { data ->
                            val updated = RetainerLogic.removeHistory(state, entry.date)
                            // Only these three retainer fields change; copy keeps every other
                            // field of data and settings as it was.
                            data.copy(settings = data.settings.copy(
                                retainerLastChange = updated.lastChange,
                                retainerNumber = updated.number,
                                retainerHistory = updated.history,
                            ))
                        }
                    },
                    compact = true,
                    danger = true,
                )
            }
        }
    }
}
