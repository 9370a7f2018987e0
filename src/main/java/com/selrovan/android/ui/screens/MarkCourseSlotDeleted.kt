/*
 * Soft-deletes one course slot, matched by id, in a returned copy of the app data.
 */
package com.selrovan.android.ui.screens

import com.selrovan.android.domain.model.AppData
import com.selrovan.android.domain.model.CourseSlot

// Marks the course slot as deleted.
internal fun markCourseSlotDeleted(data: AppData, slot: CourseSlot): AppData {
    // One clock read sets both updatedAt and deletedAt to the same value. A slot that is already
    // deleted is restamped with that value.
    val now = System.currentTimeMillis()
    return data.copy(courseSlots = data.courseSlots.map { s ->
        if (s.id == slot.id) s.copy(
            updatedAt = now,
            deletedAt = now
        ) else s
    })
}
