/*
 * Lets the user pick which semester an import belongs to. It lists the semesters that are not
 * deleted as a horizontally scrolling row of chips. Tapping a chip writes that semester's id into
 * the shared semesterId state, and the chip whose id equals that value shows as selected. With no
 * live semesters, it shows a hint and a primary button that calls onDone.
 */
package com.selrovan.android.ui.screens

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.selrovan.android.domain.model.AppData
import com.selrovan.android.ui.components.EmptyHint
import com.selrovan.android.ui.components.FilterChipItem
import com.selrovan.android.ui.components.RetroButton

@Composable
private fun ColumnScope.ScheduleImportSemesterChips(
    data: AppData,
    semesterId: MutableState<String>,
    onDone: () -> Unit,
) {
    // Soft-deleted semesters are never offered, so a stored semesterId that points to one
    // highlights no chip.
    val semesters = data.semesters.filter { it.deletedAt == null }
    if (semesters.isEmpty()) {
        EmptyHint("还没有学期。先到「课表管理」建一个，导入才有归属。")
        Spacer(modifier = Modifier.height(8.dp))
        // onDone is the only way out of this branch; no semester gets selected here.
        RetroButton("去建学期", onDone, primary = true, fillWidth = true)
    } else {
        // Horizontal scrolling keeps long semester lists on a single line instead of wrapping.
        Row(
            Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top,
        ) {
            for (semester in semesters) {
                val name = semester.name
                val selected = semesterId.value == semester.id
                FilterChipItem(name, selected) { semesterId.value = semester.id }
            }
        }
    }
}
