/*
 * Shows the habit list with an add dialog, and for each habit a card with its streak, weekly goal
 * progress and a heatmap of the current month. Every change, whether add, check-in, day toggle or
 * delete, goes through vm.update with a function that copies AppData and swaps in a new habits
 * list. Edits to one habit map over the list by id, so the other habits stay as they are.
 * HabitsScreen computes the today key once and passes it to every card, so each card's stats and
 * highlighted cell use the same date.
 */
package com.selrovan.android.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.selrovan.android.data.AppViewModel
import com.selrovan.android.domain.HabitsLogic
import com.selrovan.android.domain.daysInMonth
import com.selrovan.android.domain.model.AppData
import com.selrovan.android.domain.model.HabitItem
import com.selrovan.android.domain.todayKey
import com.selrovan.android.ui.components.AppTextField
import com.selrovan.android.ui.components.EmptyHint
import com.selrovan.android.ui.components.MiniProgress
import com.selrovan.android.ui.components.RetroButton
import com.selrovan.android.ui.components.RetroDivider
import com.selrovan.android.ui.components.SectionCard
import com.selrovan.android.ui.components.hairW
import com.selrovan.android.ui.theme.Retro

import java.time.LocalDate

@Composable
fun HabitsScreen(vm: AppViewModel, data: AppData) {
    // Computed on each recomposition of the screen and shared by all cards, so the cards never
    // disagree about which day is today.
    val today = todayKey()
    // Held with remember, so the dialog flag survives recomposition but is reset if the
    // composition is recreated.
    var showAdd by remember { mutableStateOf(false) }

    Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
        // The 80dp bottom padding leaves room for the FAB (56dp plus its 16dp margin is 72dp), so
        // the last card can scroll clear of it.
        LazyColumn(Modifier.fillMaxWidth().padding(bottom = 80.dp)) {
            // The hint is the only item while the list is empty, because `items` emits nothing for
            // an empty list.
            if (data.habits.isEmpty()) {
                item { EmptyHint("还没有习惯。点右下角「+」添加一个吧！") }
            }
            // Keying by id keeps each card's composition tied to its habit across inserts and
            // deletes, and LazyColumn rejects duplicate keys, so ids must be unique.
            items(data.habits, key = { it.id }) { habit ->
                HabitCard(vm, habit, today)
            }
        }
        FloatingActionButton(
            onClick = { showAdd = true },
            containerColor = Retro.orange, contentColor = Retro.accentFg,
            modifier = Modifier.align(Alignment.BottomEnd).padding(16.dp),
        ) { Icon(Icons.Filled.Add, "add") }
    }

    if (showAdd) {
        // These states live inside the `if` block, so they are dropped when the dialog closes and
        // both fields start empty the next time it opens.
        var name by remember { mutableStateOf("") }
        var goal by remember { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = { showAdd = false },
            confirmButton = {
                TextButton({
                    // If building or saving the habit throws, runCatching swallows the error and
                    // `showAdd = false` is never reached, so the dialog stays open with the typed
                    // text.
                    runCatching {
                        // toIntOrNull turns a blank or non-numeric goal into null, so "abc" means
                        // no goal and "3" means 3.
                        vm.update { d -> d.copy(habits = d.habits + newHabit(name, goal.toIntOrNull())) }
                        showAdd = false
                    }
                }) { Text("添加") }
            },
            dismissButton = { TextButton({ showAdd = false }) { Text("取消") } },
            title = { Text("添加习惯") },
            text = {
                Column {
                    AppTextField(name, { name = it }, "习惯名称")
                    AppTextField(goal, { goal = it }, "每周目标次数（可留空）")
                }
            },
        )
    }
}

// One new habit, checked and given an id by HabitsLogic.add.
private fun newHabit(name: String, weeklyGoal: Int?): HabitItem = HabitsLogic.add(emptyList(), name, weeklyGoal).single()

@Composable
internal fun HabitCard(vm: AppViewModel, habit: HabitItem, today: String) {
    // All three stats are recomputed from the habit and the shared today key each time the card
    // recomposes.
    val month = HabitsLogic.monthStats(habit, today)
    val week = HabitsLogic.weekStats(habit, today)
    val streak = HabitsLogic.streak(habit, today)
    // LocalDate.parse needs an ISO year-month-day string, so todayKey must produce that format or
    // this line throws.
    val anchor = LocalDate.parse(today)

    SectionCard(title = habit.name) {
        // streak + check-in
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.Bottom) {
                    Text(streak.toString(), color = Retro.ink, fontSize = 26.sp,
                        fontWeight = FontWeight.Black, lineHeight = 28.sp)
                    Text("天连续", Modifier.padding(start = 3.dp, bottom = 4.dp),
                        color = Retro.gray, fontSize = 11.sp, fontWeight = FontWeight.ExtraBold)
                }
                // Shows days done this month against days elapsed so far, plus the longest streak,
                // which takes no date.
                Text(
                    "本月 ${month.done}/${month.elapsed} · 最长 ${HabitsLogic.maxStreak(habit)} 天",
                    Modifier.padding(top = 2.dp), color = Retro.gray, fontSize = 11.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
            // The click lambda captures this value from the current composition, and toggle
            // receives it as the habit's current state.
            val checked = HabitsLogic.isLoggedToday(habit, today)
            RetroButton(
                if (checked) "已打卡" else "今日打卡",
                onClick = { vm.update { d ->
                    d.copy(habits = d.habits.map {
                        // Only the habit with the matching id is replaced, and every other element
                        // is passed through unchanged.
                        if (it.id == habit.id) HabitsLogic.toggle(it, today, checked) else it
                    })
                } },
                primary = !checked, alertColor = true,
            )
        }

        // weekly goal progress
        if (week.goal > 0) {
            // The progress row appears only when the weekly goal is positive.
            Row(Modifier.fillMaxWidth().padding(top = 10.dp), verticalAlignment = Alignment.CenterVertically) {
                MiniProgress(week.done, week.goal, Modifier.weight(1f), height = 5.dp)
                Text(
                    "本周 ${week.done}/${week.goal}", Modifier.padding(start = 8.dp),
                    color = if (week.achieved) Retro.blue else Retro.gray,
                    fontSize = 11.sp, fontWeight = FontWeight.ExtraBold,
                )
            }
        }

        // month heatmap
        val grid = HabitsLogic.monthGrid(habit, anchor.year, anchor.monthValue)
        // Cells numbered above this count are blank, so a 30-day month gets no day 31.
        val daysIn = daysInMonth(anchor.year, anchor.monthValue)
        Row(Modifier.fillMaxWidth().padding(top = 12.dp), horizontalArrangement = Arrangement.SpaceBetween) {
            // The headers run Monday to Sunday, which matches `lead`, because DayOfWeek.value is 1
            // for Monday.
            listOf("一", "二", "三", "四", "五", "六", "日").forEach { w ->
                Box(Modifier.size(30.dp), contentAlignment = Alignment.Center) {
                    Text(w, color = Retro.gray, fontSize = 10.sp, fontWeight = FontWeight.ExtraBold)
                }
            }
        }
        // Day 1 sits under its own weekday: `lead` empty cells before it (0 when the month starts on
        // a Monday). This is the number of rows needed to hold the lead and every day: 31 days from
        // a Monday gives 5 rows, and from a Sunday 6.
        val lead = anchor.withDayOfMonth(1).dayOfWeek.value - 1
        val weeks = (lead + daysIn + 6) / 7
        repeat(weeks) { week ->
            Row(Modifier.fillMaxWidth().padding(vertical = 2.dp), horizontalArrangement = Arrangement.SpaceBetween) {
                repeat(7) { dw ->
                    val day = week * 7 + dw + 1 - lead
                    // Worked case: a month starting on a Wednesday has lead 2, so in row 0 the
                    // cells dw 0 and 1 give days -1 and 0 and stay blank, and dw 2 gives day 1.
                    if (day < 1 || day > daysIn) {
                        Box(Modifier.size(30.dp))
                        // Cells before day 1 and past the month's end still get an empty 30dp box,
                        // so `SpaceBetween` spaces the first and last rows like the others.
                        // `return@repeat` skips only this cell.
                        return@repeat
                    }
                    // Month and day are zero-padded, so day 5 of month 3 becomes "<year>-03-05",
                    // which matches `today` and the strings stored in `backfilled`.
                    val dateKey = "%d-%02d-%02d".format(anchor.year, anchor.monthValue, day)
                    // The grid is indexed by day of month, and a missing or null entry counts as
                    // unchecked.
                    val isChecked = grid[day] == true
                    // A null backfilled list counts as empty, and a day counts as backfilled only
                    // if it is also checked.
                    val isBackfill = isChecked && (habit.backfilled ?: emptyList()).contains(dateKey)
                    val isToday = dateKey == today
                    // The orange border marks today only while it is unchecked, because once
                    // checked its fill colour alone marks it.
                    Box(
                        Modifier
                            .size(30.dp)
                            .then(if (isToday && !isChecked) Modifier.border((hairW * 4).dp, Retro.orange, RoundedCornerShape(3.dp)) else Modifier)
                            .background(
                                when {
                                    // isBackfill has to be tested before isChecked, since every
                                    // backfilled day is also checked and would otherwise turn
                                    // orange.
                                    isBackfill -> Retro.blue
                                    isChecked -> Retro.orange
                                    else -> Retro.habitCell.copy(alpha = 0.55f)
                                },
                                RoundedCornerShape(3.dp)
                            )
                            .clickable {
                                // setDay receives the cell's current checked state and today's key
                                // along with the tapped date.
                                vm.update { d -> d.copy(habits = d.habits.map {
                                    if (it.id == habit.id) HabitsLogic.setDay(it, dateKey, isChecked, today) else it
                                }) }
                            },
                        contentAlignment = Alignment.Center,
                    ) {
                        // The text colour follows the same order as the background, backfill first
                        // and then checked.
                        Text(
                            day.toString(),
                            color = when { isBackfill -> Retro.ink; isChecked -> Retro.accentFg; else -> Retro.gray },
                            fontSize = 11.sp,
                            fontWeight = if (isChecked) FontWeight.ExtraBold else FontWeight.SemiBold,
                        )
                    }
                }
            }
        }

        RetroDivider(Modifier.padding(top = 8.dp))
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
            // The habit is removed as soon as the button is clicked, by filtering out its id.
            RetroButton("删除习惯", { vm.update { d -> d.copy(habits = d.habits.filterNot { it.id == habit.id }) } },
                danger = true, alertColor = true)
        }
    }
}
