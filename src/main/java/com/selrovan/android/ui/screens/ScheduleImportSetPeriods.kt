/*
 * Replaces the period list of the semester with the matching id and stamps its updatedAt; every
 * other semester passes through unchanged.
 */
package com.selrovan.android.ui.screens

import com.selrovan.android.domain.model.AppData
import com.selrovan.android.domain.model.Period
import com.selrovan.android.domain.model.Semester

/** 节次表写回对应学期。 */
private fun setPeriods(data: AppData, semester: Semester, periods: List<Period>): AppData =
    data.copy(
        semesters = data.semesters.map {
            // The match uses id alone, whatever deletedAt is; if no id matches, no semester
            // changes.
            if (it.id == semester.id) it.copy(periods = periods, updatedAt = System.currentTimeMillis())
            else it
        },
    )
