/*
 * Each function overwrites one MutableState's value with its argument, so composables reading that
 * state recompose with the new value; nothing is validated, merged or copied.
 */
package com.selrovan.android.ui.screens

import androidx.compose.runtime.MutableState
import com.selrovan.android.domain.model.CourseSlot
import com.selrovan.android.domain.model.Holiday
import com.selrovan.android.domain.model.MakeupDay
import com.selrovan.android.domain.model.Period
import com.selrovan.android.domain.model.Semester

// Small helpers that write values into the schedule management screen's UI state.
internal fun setScheduleSemester(state: MutableState<Semester>, semester: Semester) {
  state.value = semester
}

internal fun setScheduleSlot(state: MutableState<CourseSlot>, slot: CourseSlot) {
  state.value = slot
}

/**
 * Text inputs are stored as raw strings, so an empty or unparsed entry is kept exactly as typed.
 */
internal fun setScheduleInput13(state: MutableState<String>, s: String) {
  state.value = s
}

internal fun setScheduleInput16(state: MutableState<String>, s: String) {
  state.value = s
}

/**
 * The new set replaces the old selection entirely, so adding one entry means passing a set that
 * already holds the earlier ones.
 */
private fun setScheduleSelection19(state: MutableState<Set<String>>, set: Set<String>) {
  state.value = set
}

private fun setSemesterInput48(state: MutableState<String>, s: String) {
  state.value = s
}

private fun setSemesterInput51(state: MutableState<String>, s: String) {
  state.value = s
}

private fun setSemesterInput54(state: MutableState<String>, s: String) {
  state.value = s
}

/**
 * The period, holiday and makeup-day lists are also swapped whole, so callers build the updated
 * list before calling.
 */
private fun setSemesterPeriods57(state: MutableState<List<Period>>, list: List<Period>) {
  state.value = list
}

private fun setSemesterHolidays60(state: MutableState<List<Holiday>>, list: List<Holiday>) {
  state.value = list
}

private fun setSemesterMakeupDays63(state: MutableState<List<MakeupDay>>, list: List<MakeupDay>) {
  state.value = list
}

private fun setSemesterInput66(state: MutableState<String>, s: String) {
  state.value = s
}

private fun setSemesterInput69(state: MutableState<String>, s: String) {
  state.value = s
}

private fun setSemesterInput72(state: MutableState<String>, s: String) {
  state.value = s
}

/**
 * These are private, so only code in this file can set the course text fields.
 */
private fun setCourseInput79(state: MutableState<String>, s: String) {
  state.value = s
}

private fun setCourseInput82(state: MutableState<String>, s: String) {
  state.value = s
}

private fun setCourseInput85(state: MutableState<String>, s: String) {
  state.value = s
}

private fun setCourseInput97(state: MutableState<String>, s: String) {
  state.value = s
}

private fun setCourseInput100(state: MutableState<String>, s: String) {
  state.value = s
}
