/*
 * Renders a bottom sheet that edits one semester, from its name, start date and week count to its
 * period timetable, holidays and makeup days. Every field lives in local remembered state, seeded
 * from the passed semester or from defaults. Lists are edited by building new lists, so each
 * change swaps the state value and triggers recomposition. Nothing reaches the caller until
 * confirm, which validates the draft, builds a Semester with copy and passes it to onSave.
 */
package com.selrovan.android.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selrovan.android.domain.CourseWeekCalc
import com.selrovan.android.domain.PERIOD_TEMPLATES
import com.selrovan.android.domain.weekdayOptions
import com.selrovan.android.domain.model.DEFAULT_PERIODS
import com.selrovan.android.domain.model.Holiday
import com.selrovan.android.domain.model.MakeupDay
import com.selrovan.android.domain.model.Period
import com.selrovan.android.domain.model.Semester
import com.selrovan.android.domain.model.weekdayLabel
import com.selrovan.android.ui.components.AppTextField
import com.selrovan.android.ui.components.DateField
import com.selrovan.android.ui.components.DialogButtonRow
import com.selrovan.android.ui.components.FilterChipItem
import com.selrovan.android.ui.components.RetroButton
import com.selrovan.android.ui.components.RetroSheet
import com.selrovan.android.ui.components.TimeField
import com.selrovan.android.ui.theme.Retro

/**
 * 学期编辑（新建传 null，编辑传既有）：学期名 / 开学日期（算第几周用）/ 总周数 / 节次时间表 /
 * 法定节假日（跳过）/ 调休补课日。
 */
@Composable
private fun SemesterSheet(semester: Semester?, onDismiss: () -> Unit, onSave: (Semester) -> Unit) {
    // remember has no key, so the fields are seeded only once; if a different semester is passed
    // while the sheet stays composed, the old values remain.
    val name = remember { mutableStateOf(semester?.name ?: "") }
    val start = remember { mutableStateOf(semester?.startDate ?: "") }
    // Held as text so the field can show partial input; it is converted to a number only on save.
    val weeks = remember { mutableStateOf((semester?.totalWeeks ?: 18).toString()) }
    val periods = remember { mutableStateOf(semester?.periods ?: DEFAULT_PERIODS) }
    val holidays = remember { mutableStateOf(semester?.holidays ?: emptyList<Holiday>()) }
    val makeups = remember { mutableStateOf(semester?.makeupDays ?: emptyList<MakeupDay>()) }
    // Draft inputs for the next holiday entry, separate from the committed holidays list.
    val holidayDate = remember { mutableStateOf("") }; val holidayName = remember { mutableStateOf("") }
    // Draft inputs for the next makeup entry; the weekday starts at 1.
    val makeupDate = remember { mutableStateOf("") }; val makeupWeekday = remember { mutableStateOf(1) }
    RetroSheet(if (semester == null) "新建学期" else "编辑学期", onDismiss) {
        Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            AppTextField(name.value, { name.value = it }, "学期名（如 2025-2026 秋）")
            Spacer(Modifier.height(10.dp))
            // A blank string is passed as null so the date field shows as empty rather than as an
            // empty date.
            DateField(start.value.takeIf { it.isNotBlank() }, { start.value = it }, "开学日期（用于算第几周）")
            Spacer(Modifier.height(10.dp))
            // Keeps only digits and at most two of them, so typing "1a8x" gives "18" and "123"
            // gives "12".
            AppTextField(weeks.value, { weeks.value = it.filter { c -> c.isDigit() }.take(2) }, "总周数")
            Spacer(Modifier.height(14.dp))
            Text("节次时间表", color = Retro.ink, fontSize = 14.sp, fontWeight = FontWeight.W900)
            Spacer(Modifier.height(4.dp))
            Text("套用作息模板（也可导入课表时自动识别）", color = Retro.gray, fontSize = 11.sp, fontWeight = FontWeight.W700)
            Spacer(Modifier.height(4.dp))
            Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                // A chip shows as selected when the timetable has the same number of periods and
                // the same first start time as the template. Clicking a chip replaces the whole
                // list, which discards any edited times.
                PERIOD_TEMPLATES.forEach { t -> FilterChipItem(t.label, periods.value.size == t.periods.size && periods.value.firstOrNull()?.start == t.periods.first().start, onClick = { periods.value = t.periods }) }
            }
            Spacer(Modifier.height(8.dp))
            // The position i, not p.index, picks which entry to replace, so edits stay correct
            // even when the index values have gaps.
            periods.value.forEachIndexed { i, p ->
                Row(Modifier.fillMaxWidth().padding(vertical = 3.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    Text("第${p.index}节", color = Retro.ink, fontSize = 12.sp, fontWeight = FontWeight.W800, modifier = Modifier.width(48.dp))
                    // Each edit copies the list and replaces slot i, so the state gets a new list
                    // instance and the row recomposes.
                    TimeField(p.start.takeIf { it.isNotBlank() }, { periods.value = periods.value.toMutableList().also { l -> l[i] = p.copy(start = it) } }, "起", Modifier.weight(1f), 8)
                    Spacer(Modifier.size(6.dp))
                    TimeField(p.end.takeIf { it.isNotBlank() }, { periods.value = periods.value.toMutableList().also { l -> l[i] = p.copy(end = it) } }, "止", Modifier.weight(1f), 8, 45)
                }
            }
            Spacer(Modifier.height(6.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // The new period is numbered from the current size, so 8 periods gives Period(9,
                // "第9节", "", "") with blank times to be filled in later.
                RetroButton("+ 加一节", { periods.value = periods.value + Period(periods.value.size + 1, "第${periods.value.size + 1}节", "", "") }, compact = true)
                // Resets to DEFAULT_PERIODS and discards every edited time.
                RetroButton("恢复默认", { periods.value = DEFAULT_PERIODS }, compact = true)
            }
            Spacer(Modifier.height(14.dp))
            Text("法定节假日（当天不上课）", color = Retro.ink, fontSize = 14.sp, fontWeight = FontWeight.W900)
            Spacer(Modifier.height(4.dp))
            // "删" removes the first entry equal to h from a new list; the other entries keep their
            // order.
            holidays.value.forEach { h -> Row(Modifier.fillMaxWidth().padding(vertical = 3.dp), verticalAlignment = Alignment.CenterVertically) { Text("${h.date}  ${h.name}", color = Retro.ink, fontSize = 12.sp, modifier = Modifier.weight(1f)); Text("删", color = Retro.danger, fontSize = 12.sp, fontWeight = FontWeight.W800, modifier = Modifier.clickable { holidays.value = holidays.value - h }.padding(6.dp)) } }
            DateField(holidayDate.value.takeIf { it.isNotBlank() }, { holidayDate.value = it }, "放假日期")
            Spacer(Modifier.height(6.dp))
            AppTextField(holidayName.value, { holidayName.value = it }, "节日名（如 国庆节）")
            Spacer(Modifier.height(6.dp))
            // Nothing is added until a date is picked; a blank name falls back to "放假", and both
            // drafts are cleared afterwards.
            RetroButton("+ 添加节假日", { if (holidayDate.value.isNotBlank()) { holidays.value = holidays.value + Holiday(holidayDate.value, holidayName.value.ifBlank { "放假" }); holidayDate.value = ""; holidayName.value = "" } }, compact = true)
            Spacer(Modifier.height(14.dp))
            Text("调休补课（某天按指定星期几上课）", color = Retro.ink, fontSize = 14.sp, fontWeight = FontWeight.W900)
            Spacer(Modifier.height(4.dp))
            // Works the same way as the holiday list, removing the first equal makeup entry.
            makeups.value.forEach { mk -> Row(Modifier.fillMaxWidth().padding(vertical = 3.dp), verticalAlignment = Alignment.CenterVertically) { Text("${mk.date}  按${weekdayLabel(mk.weekday)}上课", color = Retro.ink, fontSize = 12.sp, modifier = Modifier.weight(1f)); Text("删", color = Retro.danger, fontSize = 12.sp, fontWeight = FontWeight.W800, modifier = Modifier.clickable { makeups.value = makeups.value - mk }.padding(6.dp)) } }
            DateField(makeupDate.value.takeIf { it.isNotBlank() }, { makeupDate.value = it }, "补课日期")
            Spacer(Modifier.height(6.dp))
            Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                weekdayOptions().forEach { (idx, lab) -> FilterChipItem(lab, makeupWeekday.value == idx, onClick = { makeupWeekday.value = idx }) }
            }
            Spacer(Modifier.height(6.dp))
            // Only the date draft is cleared, so the chosen weekday carries over to the next
            // makeup entry.
            RetroButton("+ 添加调休", { if (makeupDate.value.isNotBlank()) { makeups.value = makeups.value + MakeupDay(makeupDate.value, makeupWeekday.value); makeupDate.value = "" } }, compact = true)
            Spacer(Modifier.height(18.dp))
            DialogButtonRow(
                onDismiss,
                {
                    // Confirm does nothing, and shows no message, unless the name is non-blank and
                    // parseDate accepts the start date. A new semester gets an id from
                    // newId("sem_") before copy fills in the rest. Week counts outside 1..52 are
                    // clamped, so "0" becomes 1, and a blank count falls back to 18. An empty
                    // timetable becomes DEFAULT_PERIODS. The save lambda calls only onSave, never
                    // onDismiss, so closing the sheet after a save is left to the caller.
                    if (name.value.isNotBlank() && CourseWeekCalc.parseDate(start.value) != null) {
                        (semester ?: Semester(id = newId("sem_"), name = "", startDate = ""))
                            .copy(name = name.value.trim(), startDate = start.value, totalWeeks = weeks.value.toIntOrNull()?.coerceIn(1, 52) ?: 18, periods = periods.value.ifEmpty { DEFAULT_PERIODS }, holidays = holidays.value, makeupDays = makeups.value, updatedAt = System.currentTimeMillis())
                            .also { onSave(it) }
                    }
                }
            )
        }
    }
}
