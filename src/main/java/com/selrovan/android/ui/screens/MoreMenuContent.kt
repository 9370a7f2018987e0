package com.selrovan.android.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.selrovan.android.ui.components.BlockRow

/** Items of the "more" menu: the extra schedule views, the current one
 *  marked with a check, and the hand-draw entry when [onDraw] is given.
 *  Choosing any item closes the menu. */
@Composable
internal fun MoreMenuContent(
    onDraw: (() -> Unit)?,
    viewState: MutableState<String>,
    moreOpenState: MutableState<Boolean>
) {
  for (pair in SCHEDULE_MORE_VIEWS) {
    val key = pair.first
    val label = pair.second
    val isOn = viewState.value == key
    // The tap handler is remembered per key, so each row keeps the same lambda instance across
    // recompositions.
    BlockRow(label = if (isOn) "$label ✓" else label, onTap = remember(key) {
      {
        viewState.value = key
        moreOpenState.value = false
      }
    })
  }
  // The spacer and draw row appear only when a draw callback is supplied.
  if (onDraw != null) {
    Spacer(Modifier.height(6.dp))
    BlockRow(label = "✏️ 手绘课表", onTap = remember(onDraw) {
      {
        // Closes the menu before running the callback.
        moreOpenState.value = false
        onDraw()
      }
    })
  }
}
