/*
 * Upserts a course slot by id and returns a new AppData.
 */
package com.selrovan.android.ui.screens

import com.selrovan.android.domain.model.AppData
import com.selrovan.android.domain.model.CourseSlot

internal fun addOrReplaceCourseSlot(data: AppData, slot: CourseSlot) = data.copy(
    courseSlots = if (data.courseSlots.any { it.id == slot.id }) {
        // Replacing in place keeps the list order, and a slot with an unseen id is appended at the
        // end.
        data.courseSlots.map { if (it.id == slot.id) slot else it }
    } else data.courseSlots + slot
)
