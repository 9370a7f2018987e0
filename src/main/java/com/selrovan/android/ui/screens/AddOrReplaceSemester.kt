/*
 * Upserts a semester by id and returns a new AppData.
 */
package com.selrovan.android.ui.screens

import com.selrovan.android.domain.model.AppData
import com.selrovan.android.domain.model.Semester

internal fun addOrReplaceSemester(data: AppData, semester: Semester) = data.copy(
    semesters = if (data.semesters.any { it.id == semester.id }) {
        // Replacing in place keeps the list order, and a semester with an unseen id is appended at
        // the end.
        data.semesters.map { if (it.id == semester.id) semester else it }
    } else data.semesters + semester
)
