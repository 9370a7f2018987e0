/*
 * Soft-deletes a semester and cascades the deletion to its course slots, all in one returned copy
 * of the app data.
 */
package com.selrovan.android.ui.screens

import com.selrovan.android.domain.model.AppData
import com.selrovan.android.domain.model.Semester

// Marks the semester and its live course slots as deleted.
internal fun markSemesterAndSlotsDeleted(data: AppData, semester: Semester): AppData {
    // A single clock read gives the semester and every cascaded slot the same timestamp.
    val now = System.currentTimeMillis()
    return data.copy(
        semesters = data.semesters.map { s ->
            if (s.id == semester.id) {
                s.copy(updatedAt = now, deletedAt = now)
            } else s
        },
        courseSlots = data.courseSlots.map { s ->
            if (s.semesterId == semester.id && s.deletedAt == null) {
                s.copy(updatedAt = now, deletedAt = now)
            } else s
        }
    )
}
