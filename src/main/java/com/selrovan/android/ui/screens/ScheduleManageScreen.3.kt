/*
 * Small accessors read and write Compose MutableState values, and two helpers apply bulk edits to
 * the multi-selected courses. Each helper builds an update from the selection and the current
 * time, passes it to the view model, posts a message and then clears the selection.
 */
package com.selrovan.android.ui.screens

import androidx.compose.runtime.MutableState
import com.selrovan.android.data.AppViewModel
import com.selrovan.android.domain.model.CourseCategory
import com.selrovan.android.domain.model.CourseSlot
import com.selrovan.android.domain.model.Semester
import kotlin.jvm.internal.Ref

internal fun selectedSemester(state: MutableState<Semester>): Semester = state.value

internal fun isChecked(state: MutableState<Boolean>): Boolean = state.value

internal fun setChecked(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun selectedSlot(state: MutableState<CourseSlot>): CourseSlot = state.value

internal fun currentText(state: MutableState<String>): String = state.value

internal fun currentInput(state: MutableState<String>): String = state.value

internal fun selectedCourses(state: MutableState<Set<String>>): Set<String> = state.value

/** 把选中的课批量改成某个课程类型，并清掉多选。 */
private fun assignCategory(model: AppViewModel, state: MutableState<Set<String>>, cat: CourseCategory) {
    val now = System.currentTimeMillis()
    model.update(applyCategoryUpdate(cat, now, state))
    // The count is read before the selection is cleared on the next line, so the message reports
    // the real number of courses.
    model.notify("已把 ${selectedCourses(state).size} 门课设为「${cat.label}」")
    setSelectedCourses(state, setOf())
}

/**
 * 按课程名给选中的课归类（由 [applyNormalizeUpdate]），
 * 用它写回的门数提示，并清掉多选。
 */
private fun normalizeCategories(model: AppViewModel, state: MutableState<Set<String>>) {
    val now = System.currentTimeMillis()
    // These IntRefs let applyNormalizeUpdate hand the total and changed counts back to this
    // function.
    val changed = Ref.IntRef()
    val total = Ref.IntRef()
    model.update(applyNormalizeUpdate(total, changed, now, state))
    // When nothing changed, the message reports the total instead. For example, total 3 and
    // changed 0 says all 3 courses already fit.
    model.notify(if (changed.element == 0) "所选 ${total.element} 门课的类型都已合适，没改动" else "已按课程名归类 ${changed.element} 门课")
    setSelectedCourses(state, setOf())
}
