package com.selrovan.android.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.selrovan.android.data.AppViewModel
import com.selrovan.android.domain.TodoLogic
import com.selrovan.android.domain.parseDate
import com.selrovan.android.domain.model.AppData
import com.selrovan.android.domain.model.TodoItem
import com.selrovan.android.ui.components.EmptyGuide
import com.selrovan.android.ui.components.RetroButton
import com.selrovan.android.ui.components.RetroDivider
import com.selrovan.android.ui.components.borderW
import com.selrovan.android.ui.components.ctrlRadius
import com.selrovan.android.ui.theme.Retro

private val REPEAT_NAMES = mapOf("daily" to "每天", "weekly" to "每周", "monthly" to "每月")

/**
 * The todos of the [anchor] day (or every overdue one), filtered by category and keyword. The
 * check marks one done; a repeating one moves on to its next date instead.
 */
@Composable
internal fun DayList(
    model: AppViewModel, data: AppData, anchor: String, today: String, keyword: String, category: String,
    overdueOnly: Boolean, showDone: Boolean,
    onEdit: (TodoItem) -> Unit, onDelete: (TodoItem) -> Unit, onDone: () -> Unit,
) {
    val base = if (overdueOnly) {
        TodoLogic.filterOverdue(data.todos, today).sortedWith(compareBy<TodoItem> { it.date }.then(TodoLogic.byTime))
    } else {
        TodoLogic.dayView(data.todos, anchor, showDone)
    }
    // The category filter runs first, then the keyword search, on whichever base was chosen.
    val list = TodoLogic.searchTodos(TodoLogic.filterByCategory(base, category), keyword)
    // An empty result shows a guide whose button calls onDone. The function then returns before
    // the bordered card is drawn.
    if (list.isEmpty()) {
        EmptyGuide(if (overdueOnly) "没有逾期的待办" else "这一天没有待办", "＋ 添加待办", onDone)
        return
    }
    Column(
        Modifier
            .fillMaxWidth()
            .border(borderW, Retro.border, RoundedCornerShape(4.dp))
            .background(Retro.paper, RoundedCornerShape(4.dp))
            .padding(horizontal = 10.dp, vertical = 4.dp),
    ) {
        // A divider goes between rows, never above the first one.
        list.forEachIndexed { index, t ->
            if (index > 0) RetroDivider()
            Row(
                Modifier
                    .fillMaxWidth()
                    .clickable { onEdit(t) }
                    .padding(vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                MiniCheck("", t.done) {
                    model.update { d -> d.copy(todos = TodoLogic.toggleRecurring(d.todos, t.id)) }
                }
                Column(Modifier.weight(1f).padding(horizontal = 8.dp)) {
                    Text(
                        t.title,
                        color = if (t.done) Retro.gray else Retro.ink,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.W800,
                        textDecoration = if (t.done) TextDecoration.LineThrough else null,
                    )
                    // The date is included only in overdue mode, where rows can come from
                    // different days. For example, a weekly assignment at 08:00 in category Math
                    // gives "08:00 · Math · 每周 · 作业".
                    val meta = listOfNotNull(
                        t.date.takeIf { overdueOnly }, t.time, t.category, REPEAT_NAMES[t.repeat],
                        "作业".takeIf { t.assignment },
                    )
                    Text(meta.joinToString(" · "), color = Retro.gray, fontSize = 11.sp, fontWeight = FontWeight.W600)
                }
                RetroButton("删除", { onDelete(t) }, compact = true, ghost = true)
            }
        }
    }
}

/** A tick box with its label, one text: "☑ label" / "☐ label". */
@Composable
internal fun MiniCheck(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    // A click reports the opposite of checked, so the caller receives the new value. An empty
    // label gives just the box with no trailing space. Checked boxes are drawn orange.
    Text(
        (if (checked) "☑" else "☐") + (if (label.isEmpty()) "" else " $label"),
        color = if (checked) Retro.orange else Retro.ink,
        fontSize = 14.sp,
        fontWeight = FontWeight.W800,
        modifier = Modifier
            .clickable { onChange(!checked) }
            .padding(vertical = 4.dp),
    )
}

/** Category picker; "" stands for all categories. */
@Composable
internal fun CategoryDropdown(tags: List<String>, selected: String, onSelect: (String) -> Unit, modifier: Modifier = Modifier) {
    // The flag is local to this picker and survives recomposition. A tap sets it to true, and any
    // choice or dismissal sets it back to false.
    var open by remember { mutableStateOf(false) }
    Box(modifier) {
        // An empty selection is shown as "全部分类", matching the "" that the first menu entry
        // selects.
        Text(
            selected.ifEmpty { "全部分类" } + " ▾",
            color = Retro.ink,
            fontSize = 13.sp,
            fontWeight = FontWeight.W800,
            maxLines = 1,
            modifier = Modifier
                .fillMaxWidth()
                .border(borderW, Retro.border, RoundedCornerShape(ctrlRadius))
                .background(Retro.buttonBg, RoundedCornerShape(ctrlRadius))
                .clickable { open = true }
                .padding(horizontal = 8.dp, vertical = 14.dp),
        )
        DropdownMenu(open, { open = false }) {
            // The all-categories entry comes first and selects "", followed by the tags in their
            // given order.
            DropdownMenuItem(text = TodoScreenStaticContent.allCategoriesLabel, onClick = { onSelect(""); open = false })
            tags.forEach { tag ->
                DropdownMenuItem(text = { Text(tag) }, onClick = { onSelect(tag); open = false })
            }
        }
    }
}

/** Month of [anchor], Monday first: each day with its count of todos, red when one is overdue. */
@Composable
internal fun MonthGrid(data: AppData, anchor: String, today: String) {
    // An anchor that fails to parse falls back to today's month; if today fails to parse as well,
    // nothing is drawn.
    val date = parseDate(anchor) ?: parseDate(today) ?: return
    // Cells are built for the parsed year and month, with today passed along; the cells come back
    // with the isToday and overdue flags used for colouring below.
    val cells = TodoLogic.monthView(data.todos, date.year, date.monthValue, today, data.exams, data.habits)
    Column(
        Modifier
            .fillMaxWidth()
            .border(borderW, Retro.border, RoundedCornerShape(4.dp))
            .background(Retro.paper, RoundedCornerShape(4.dp))
            .padding(6.dp),
    ) {
        Row {
            // The header row of weekday labels gives each label an equal-width column.
            TodoLogic.WEEK_CN.forEach {
                Text("$it", Modifier.weight(1f), color = Retro.gray, fontSize = 11.sp, textAlign = TextAlign.Center)
            }
        }
        // Cells are laid out seven to a row in list order, and each cell takes an equal share of
        // its row's width.
        cells.chunked(7).forEach { week ->
            Row {
                week.forEach { c ->
                    val count = c.todoCount + c.courseCount + c.assignmentCount
                    Column(
                        Modifier
                            .weight(1f)
                            .height(44.dp)
                            .background(if (c.isToday) Retro.calToday else Color.Transparent),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // Days outside the month are drawn in gray at half alpha.
                        Text(
                            "${c.dayInMonth}",
                            color = if (c.inMonth) Retro.ink else Retro.gray.copy(alpha = 0.5f),
                            fontSize = 13.sp,
                            fontWeight = FontWeight.W800,
                        )
                        // No badge is drawn when the total is 0. Overdue takes colour precedence
                        // over today, so an overdue day that is also today shows red.
                        if (count > 0) {
                            Text(
                                "$count",
                                color = if (c.overdue) Retro.danger else if (c.isToday) Retro.accentFg else Retro.orange,
                                fontSize = 10.sp,
                                fontWeight = FontWeight.W900,
                            )
                        }
                    }
                }
            }
        }
    }
}
