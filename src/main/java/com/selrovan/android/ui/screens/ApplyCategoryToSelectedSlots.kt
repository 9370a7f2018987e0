/*
 * Sets one category on every selected course slot that is not deleted, and stamps each changed
 * slot with the given time.
 */
package com.selrovan.android.ui.screens

import androidx.compose.runtime.MutableState
import com.selrovan.android.domain.model.AppData
import com.selrovan.android.domain.model.CourseCategory

internal fun applyCategoryToSelectedSlots(
    data: AppData,
    category: CourseCategory,
    now: Long,
    selected: MutableState<Set<String>>
): AppData {
    // Unselected or soft-deleted slots pass through unchanged, so an empty selection yields equal
    // slot data.
    return data.copy(courseSlots = data.courseSlots.map { s ->
        if (s.id in selected.value && s.deletedAt == null) s.copy(
            category = category.key,
            updatedAt = now
        ) else s
    })
}
