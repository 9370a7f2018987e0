/*
 * Lets the user draw one course at a time on the week grid. Tapping cells picks a day and a range
 * of periods, a name is typed, and the button hands a new slot to onAdd. The grid always shows all
 * seven days, with this semester's undeleted slots drawn beneath the highlighted selection.
 */
package com.selrovan.android.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selrovan.android.domain.CourseCategoryGuess
import com.selrovan.android.domain.model.CourseSlot
import com.selrovan.android.domain.model.Semester
import com.selrovan.android.domain.model.weekdayLabel
import com.selrovan.android.ui.components.AppTextField
import com.selrovan.android.ui.components.RetroButton
import com.selrovan.android.ui.theme.Retro

/**
 * 手绘课表：在网格上点一格定起点，同一天再点一格定终点，填课名后画上（整学期）。
 * 已有的课照常显示。
 */
@Composable
fun ScheduleDrawScreen(semester: Semester, slots: List<CourseSlot>, onAdd: (CourseSlot) -> Unit, onBack: () -> Unit) {
    // A day of 0 means nothing is picked yet. from and to are period indexes and stay 0 until a
    // cell is tapped.
    var day by remember { mutableStateOf(0) }
    var from by remember { mutableStateOf(0) }
    var to by remember { mutableStateOf(0) }
    var name by remember { mutableStateOf("") }
    val live = slots.filter { it.semesterId == semester.id && it.deletedAt == null }

    Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(horizontal = 10.dp)) {
        Text(
            if (day == 0) "点一格定起点，同一天再点一格定终点" else "${weekdayLabel(day)} 第$from-${to}节",
            color = Retro.ink, fontSize = 13.sp, fontWeight = FontWeight.W800,
        )
        Spacer(Modifier.height(8.dp))
        // A tap on the picked day can only widen the range. With 3..3 picked, tapping 5 gives
        // 3..5, and then tapping 1 gives 1..5; tapping 4 inside that range changes nothing. A tap
        // on another day, or with nothing picked, restarts the range at that single cell.
        WeekGrid(
            semester.periods, 1..7, { d -> live.filter { it.dayOfWeek == d } }, onCourse = {},
            onCell = { d, p ->
                if (d == day && from > 0) { from = minOf(from, p); to = maxOf(to, p) } else { day = d; from = p; to = p }
            },
            marked = { d, p -> d == day && p in from..to },
        )
        Spacer(Modifier.height(10.dp))
        AppTextField(name, { name = it }, "课程名")
        Spacer(Modifier.height(8.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            RetroButton("画上", {
                // This is the same check as the button's enabled flag. The stored name is trimmed,
                // but the category is guessed from the name as typed.
                if (day > 0 && name.isNotBlank()) {
                    onAdd(CourseSlot(
                        id = newId("crs_"),
                        semesterId = semester.id, name = name.trim(), dayOfWeek = day, startPeriod = from, endPeriod = to,
                        category = CourseCategoryGuess.guess(name).key, createdAt = System.currentTimeMillis(),
                        updatedAt = System.currentTimeMillis(),
                    ))
                    // Clearing all four states removes the highlight and empties the field for the
                    // next course. The new slot appears on the grid only once the caller's slots
                    // list contains it.
                    day = 0; from = 0; to = 0; name = ""
                }
            }, primary = true, enabled = day > 0 && name.isNotBlank())
            RetroButton("完成", onBack)
        }
    }
}
