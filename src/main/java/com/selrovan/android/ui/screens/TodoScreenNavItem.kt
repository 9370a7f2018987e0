/*
 * Adds one lazy-list row with mode tabs and, only when showNav is true, a step control for the
 * anchor. Every tap writes to the caller's mode or anchor state.
 */
package com.selrovan.android.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.selrovan.android.ui.components.ModeTabs
import com.selrovan.android.ui.components.NavStep

fun LazyListScope.todoScreenNavItem(
    showNav: Boolean,
    title: String,
    today: String,
    mode: MutableState<String>,
    anchor: MutableState<String>,
) {
    item {
        Row(Modifier.fillMaxWidth().padding(bottom = 10.dp), verticalAlignment = Alignment.CenterVertically) {
            // indexOf gives -1 for a mode not in MODE_KEYS, and coerceAtLeast(0) then highlights
            // the first tab without changing mode.value.
            ModeTabs(MODE_LABELS, MODE_KEYS.indexOf(mode.value).coerceAtLeast(0), {
                // The tab index maps back to a key by position, so MODE_LABELS and MODE_KEYS must
                // share one order.
                mode.value = MODE_KEYS[it]
            }, Modifier.weight(1f))
            if (showNav) {
                Box(Modifier.width(8.dp))
                NavStep(
                    title,
                    { anchor.value = shiftAnchor(mode.value, anchor.value, -1) },
                    { anchor.value = shiftAnchor(mode.value, anchor.value, 1) },
                    onToday = { anchor.value = today },
                )
            }
        }
    }
}
