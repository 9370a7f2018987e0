/*
 * Swaps a semester's courses by soft-deleting its live slots, then appending the new list to all
 * slots.
 */
package com.selrovan.android.ui.screens

import com.selrovan.android.domain.model.AppData
import com.selrovan.android.domain.model.CourseSlot
import com.selrovan.android.domain.model.Semester

private fun replaceSlots(
    data: AppData,
    semester: Semester,
    list: List<CourseSlot>,
    now: Long,
): AppData {
    val slots = data.courseSlots.map {
        // Slots that are already deleted keep their old timestamps; live slots of this semester
        // get both updatedAt and deletedAt set to now.
        if (it.semesterId == semester.id && it.deletedAt == null) it.copy(updatedAt = now, deletedAt = now) else it
    }
    return data.copy(courseSlots = slots + list)
}
