package com.selrovan.android.ui.screens

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

/** Holds the schedule screen content's arguments and re-invokes it with the
 *  composer and changed flags passed to [invoke]. */
class ScheduleScreenLambda21(
    val items: List<Any?>,
    val events: List<Any?>,
    val isEnabled: Boolean,
    val onAdd: () -> Unit,
    val onSelect: (Any?) -> Unit,
    val title: String,
    val onEdit: (Any?) -> Unit,
    val onDelete: () -> Unit,
    val onClose: () -> Unit,
    val onDraw: () -> Unit,
    val onDateChange: (Any?) -> Unit,
    val modifier: Modifier,
    val changed: Int,
    val changed1: Int,
    val changed2: Int
) : Function2<Any?, Any?, Any?>{
  /**
   * Passes the stored changed masks through unchanged, apart from the flags given to this call.
   * The composer is cast to a nullable Composer, but changedFlags must be an Int or the cast
   * throws ClassCastException.
   */
  override operator fun invoke(composer: Any?, changedFlags: Any?): Any? = ScheduleScreenContent(this@ScheduleScreenLambda21.items, this@ScheduleScreenLambda21.events, this@ScheduleScreenLambda21.isEnabled, this@ScheduleScreenLambda21.onAdd, this@ScheduleScreenLambda21.onSelect, this@ScheduleScreenLambda21.title, this@ScheduleScreenLambda21.onEdit, this@ScheduleScreenLambda21.onDelete, this@ScheduleScreenLambda21.onClose, this@ScheduleScreenLambda21.onDraw, this@ScheduleScreenLambda21.onDateChange, this@ScheduleScreenLambda21.modifier, changed, changed1, changed2, composer as Composer?,
            changedFlags as Int)
}
