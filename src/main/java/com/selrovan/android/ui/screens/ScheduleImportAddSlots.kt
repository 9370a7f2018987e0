/*
 * Appends the given course slots after the existing ones, keeping any duplicates, and returns a
 * new AppData.
 */
package com.selrovan.android.ui.screens

import com.selrovan.android.domain.model.AppData
import com.selrovan.android.domain.model.CourseSlot

private fun addSlots(data: AppData, list: List<CourseSlot>): AppData =
    data.copy(courseSlots = data.courseSlots + list)
