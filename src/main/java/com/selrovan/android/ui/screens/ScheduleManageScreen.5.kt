/*
 * Shows a scrollable bottom sheet for adding or editing one course slot of a semester. Each form
 * field lives in local state, seeded from the given slot or from defaults. Weekday, period range
 * and category are picked with chips, and name, teacher, location and weeks are typed in. On
 * confirm, a nonblank name makes the sheet build a CourseSlot and pass it to onSave, which decides
 * what happens next.
 */
package com.selrovan.android.ui.screens

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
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
import com.selrovan.android.domain.CourseWeekExpr
import com.selrovan.android.domain.weekdayOptions
import com.selrovan.android.domain.model.CourseCategory
import com.selrovan.android.domain.model.CourseSlot
import com.selrovan.android.domain.model.Semester
import com.selrovan.android.ui.components.AppTextField
import com.selrovan.android.ui.components.DialogButtonRow
import com.selrovan.android.ui.components.FilterChipItem
import com.selrovan.android.ui.components.RetroSheet
import com.selrovan.android.ui.theme.Retro

/**
 * A null slot means create mode. An existing slot is edited by copying it, so its id and
 * semesterId are kept. The remember calls take no keys, so fields read the slot only on first
 * composition.
 */
@Composable
private fun CourseSheet(
    slot: CourseSlot?,
    semester: Semester,
    onDismiss: () -> Unit,
    onSave: (CourseSlot) -> Unit
) {
    // 星期 / 节次用 Chip 点选，不做键盘输入。
    var name by remember { mutableStateOf(slot?.name ?: "") }
    var teacher by remember { mutableStateOf(slot?.teacher ?: "") }
    var location by remember { mutableStateOf(slot?.location ?: "") }
    // New slots default to weekday 1 and periods 1 to 2.
    var day by remember { mutableStateOf(slot?.dayOfWeek ?: 1) }
    var start by remember { mutableStateOf(slot?.startPeriod ?: 1) }
    var end by remember { mutableStateOf(slot?.endPeriod ?: 2) }
    var weeks by remember { mutableStateOf(slot?.weeksRaw ?: "") }
    // Category is held as the string key, not the enum, and the chips further down compare against
    // it.
    var category by remember { mutableStateOf(slot?.category ?: CourseCategory.LECTURE.key) }

    RetroSheet(title = if (slot == null) "添加课程" else "编辑课程", onDismiss = onDismiss) {
        Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState())) {
            // In create mode every keystroke replaces the category with the guess from the name,
            // even one the user already chose by chip. In edit mode the stored category is never
            // touched.
            AppTextField(
                value = name,
                onValueChange = {
                    name = it
                    // 仅新建课程时按课程名自动猜类型。
                    if (slot == null) category = CourseCategoryGuess.guess(it).key
                },
                label = "课程名（必填）"
            )
            Spacer(Modifier.height(10.dp))
            AppTextField(value = teacher, onValueChange = { teacher = it }, label = "教师")
            Spacer(Modifier.height(10.dp))
            AppTextField(value = location, onValueChange = { location = it }, label = "地点")
            Spacer(Modifier.height(12.dp))

            Text("星期", color = Retro.ink, fontSize = 13.sp, fontWeight = FontWeight.W800)
            Spacer(Modifier.height(4.dp))
            // Chip 行可水平滚动。
            Row(
                Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // weekdayOptions yields (value, label) pairs. The chip whose value equals day is
                // shown active.
                weekdayOptions().forEach { (value, label) ->
                    FilterChipItem(label, selected = day == value, onClick = { day = value })
                }
            }
            Spacer(Modifier.height(12.dp))

            Text("节次（第 $start - $end 节）", color = Retro.ink, fontSize = 13.sp, fontWeight = FontWeight.W800)
            Spacer(Modifier.height(4.dp))
            Row(
                Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // Picking a start past the current end drags end along. For example, with end 3,
                // tapping start 5 sets both to 5, so start never exceeds end.
                semester.periods.forEach { p ->
                    FilterChipItem(p.index.toString(), selected = start == p.index, onClick = {
                        start = p.index
                        if (end < start) end = start
                    })
                }
            }
            Spacer(Modifier.height(6.dp))
            Row(
                Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // An end chip below start is clamped up to start. For example, with start 4,
                // tapping 2 leaves end at 4.
                semester.periods.forEach { p ->
                    FilterChipItem(p.index.toString(), selected = end == p.index, onClick = {
                        end = p.index.coerceAtLeast(start)
                    })
                }
            }
            Spacer(Modifier.height(12.dp))

            // The raw text is kept as typed and only trimmed on save. The field label lists the
            // accepted forms, and blank means the whole semester.
            AppTextField(
                value = weeks,
                onValueChange = { weeks = it },
                label = "周次（如 1-16 / 1-16(单) / 3,5,7-12，留空=整学期）"
            )
            Spacer(Modifier.height(4.dp))
            // The preview is recomputed on every recomposition from the current text and the
            // semester's totalWeeks, so it tracks each edit.
            Text(CourseWeekExpr.describeWeeks(weeks, semester.totalWeeks), color = Retro.gray, fontSize = 11.sp)

            Spacer(Modifier.height(12.dp))
            Text("类型", color = Retro.ink, fontSize = 13.sp, fontWeight = FontWeight.W800)
            Spacer(Modifier.height(4.dp))
            Row(
                Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // Chip order follows the declaration order of CourseCategory.
                CourseCategory.entries.forEach { c ->
                    FilterChipItem(c.label, selected = category == c.key, onClick = { category = c.key })
                }
            }

            Spacer(Modifier.height(18.dp))
            DialogButtonRow(
                onCancel = onDismiss,
                onConfirm = {
                    if (name.isNotBlank()) {
                        // For a new course, the base gets an id made from the "crs_" prefix and
                        // the semester's id. Its empty name is only a placeholder that the copy
                        // below overwrites. With a blank name, confirm does nothing and the sheet
                        // stays open.
                        val base = slot ?: CourseSlot(id = newId("crs_"), semesterId = semester.id, name = "")
                        // Teacher and location that are empty after trimming are stored as null.
                        // weeksRaw stays a string, possibly empty. updatedAt is stamped at the
                        // moment of confirm.
                        onSave(
                            base.copy(
                                name = name.trim(),
                                teacher = teacher.trim().ifEmpty { null },
                                location = location.trim().ifEmpty { null },
                                dayOfWeek = day,
                                startPeriod = start,
                                endPeriod = end,
                                weeksRaw = weeks.trim(),
                                category = category,
                                updatedAt = System.currentTimeMillis()
                            )
                        )
                    }
                }
            )
        }
    }
}
