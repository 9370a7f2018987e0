package com.selrovan.android.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.selrovan.android.data.AppViewModel
import com.selrovan.android.domain.TodoLogic
import com.selrovan.android.domain.addDays
import com.selrovan.android.domain.monthKeyOf
import com.selrovan.android.domain.parseDate
import com.selrovan.android.domain.startOfWeek
import com.selrovan.android.domain.toKey
import com.selrovan.android.domain.todayKey
import com.selrovan.android.domain.model.AppData
import com.selrovan.android.domain.model.TodoItem
import com.selrovan.android.ui.components.AppTextField
import com.selrovan.android.ui.components.DateField
import com.selrovan.android.ui.components.FilterChipItem
import com.selrovan.android.ui.components.RetroButton
import com.selrovan.android.ui.components.RetroSheet
import com.selrovan.android.ui.components.TimeField
import com.selrovan.android.ui.components.ToggleRow
import com.selrovan.android.ui.theme.Retro

internal val MODE_LABELS = listOf("日", "周", "月")
internal val MODE_KEYS = listOf("day", "week", "month")

// Repeat values a todo can carry (TodoItem.repeat), with their chip labels.
private val REPEAT_CHOICES = listOf(null to "不重复", "daily" to "每天", "weekly" to "每周", "monthly" to "每月")

/** Moves [anchor] by [delta] days, weeks or months, as [mode] says. */
internal fun shiftAnchor(mode: String, anchor: String, delta: Int): String = when (mode) {
    "week" -> addDays(anchor, 7L * delta)
    "month" -> parseDate(anchor)?.plusMonths(delta.toLong())?.toKey() ?: anchor
    else -> addDays(anchor, delta.toLong())
}

@Composable
fun TodoScreen(vm: AppViewModel, data: AppData) {
    // today is read again on every recomposition, so the header count and the week cell highlight
    // follow the clock. anchor only takes today as its first value.
    val today = todayKey()
    // The body's when treats any mode other than "day" or "week" as the month grid. navTitle
    // instead falls back to the bare anchor.
    val mode = rememberSaveable { mutableStateOf("day") }
    val anchor = rememberSaveable { mutableStateOf(today) }
    val keyword = rememberSaveable { mutableStateOf("") }
    val category = rememberSaveable { mutableStateOf("") }
    val overdueOnly = rememberSaveable { mutableStateOf(false) }
    val showDone = rememberSaveable { mutableStateOf(false) }
    val editing = remember { mutableStateOf<TodoItem?>(null) }
    val showForm = remember { mutableStateOf(false) }
    val showMore = remember { mutableStateOf(false) }
    // The day view shows the anchor itself, the month view shows monthKeyOf(anchor), and the week
    // view shows startOfWeek(anchor) followed by "起".
    val navTitle = when (mode.value) {
        "week" -> "${startOfWeek(anchor.value)} 起"
        "month" -> monthKeyOf(anchor.value)
        else -> anchor.value
    }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(12.dp)) {
        todoScreenHeaderItem("$today · 今日剩余 ${TodoLogic.todayRemaining(data.todos, today)} 项", editing, showForm, showMore)
        // The first argument is false while overdue-only is on. In that case the body below
        // ignores mode and anchor.
        todoScreenNavItem(!overdueOnly.value, navTitle, today, mode, anchor)
        item { with(CategoryAndKeywordItem(data, category, keyword)) { Content() } }
        item { with(OverdueAndDoneItem(overdueOnly, showDone)) { Content() } }
        when {
            // overdueOnly wins over mode, so the day item is shown in every mode while it is set.
            overdueOnly.value || mode.value == "day" -> item {
                TodoDayItem(vm, data, today, anchor, keyword, category, overdueOnly, showDone, editing, showForm)
            }
            // Each week cell is its own lazy item keyed by cell.key. LazyColumn requires these
            // keys to be unique within the list.
            mode.value == "week" -> TodoLogic.weekView(data.todos, anchor.value, today, showDone.value).forEach { cell ->
                item(cell.key) {
                    // Today's cell header is orange and the others use ink. It reads as the cell's
                    // label followed by month/day.
                    Text("${cell.label} ${cell.month}/${cell.dayInMonth}", color = if (cell.isToday) Retro.orange else Retro.ink,
                        fontSize = 13.sp, fontWeight = FontWeight.W900, modifier = Modifier.padding(top = 8.dp, bottom = 4.dp))
                    if (cell.todos.isEmpty()) Text("—", color = Retro.gray, fontSize = 12.sp)
                    else TodoDayItem(vm, data, today, remember { mutableStateOf(cell.key) }, keyword, category, overdueOnly, showDone, editing, showForm)
                }
            }
            else -> item { with(MonthGridItem(data, today, anchor)) { Content() } }
        }
    }
    // onClose only sets showForm to false. editing keeps its value.
    if (showForm.value) TodoForm(vm, data, editing.value, anchor.value) { showForm.value = false }
    if (showMore.value) TodoImportSheet(vm) { showMore.value = false }
}

// The add / edit form. A repeat with an end date is spread into one todo per date (one group).
@Composable
private fun TodoForm(vm: AppViewModel, data: AppData, editing: TodoItem?, date: String, onClose: () -> Unit) {
    val tags = TodoLogic.normalizeTags(data.settings.tags)
    // These remember calls take no keys, so their first values are read once when the form enters
    // composition. The form leaves composition when showForm is false, so each opening starts
    // again from editing or the defaults.
    val title = remember { mutableStateOf(editing?.title ?: "") }
    val day = remember { mutableStateOf(editing?.date ?: date) }
    val time = remember { mutableStateOf(editing?.time ?: "") }
    val category = remember { mutableStateOf(editing?.category ?: tags.first()) }
    val repeat = remember { mutableStateOf(editing?.repeat) }
    val until = remember { mutableStateOf("") }
    val assignment = remember { mutableStateOf(editing?.assignment ?: false) }
    // Copying editing keeps its id and every field the form does not touch. A blank time is stored
    // as null.
    val save = {
        val item = (editing ?: TodoItem()).copy(
            title = title.value, date = day.value, time = time.value.ifBlank { null }, category = category.value,
            repeat = repeat.value, assignment = assignment.value,
        )
        val spread = repeat.value
        when {
            editing == null && until.value.isNotBlank() && (spread == "daily" || spread == "weekly") -> vm.update {
                appendTodos(it, TodoLogic.buildRepeatedTodos(item.copy(repeat = null), TodoLogic.RepeatOptions(spread, item.date!!, until.value)))
            }
            editing == null && assignment.value -> vm.update { assignTodo(it, item) }
            else -> vm.update { upsertTodo(it, item, editing) }
        }
        onClose()
    }
    RetroSheet(if (editing == null) "新建待办" else "编辑待办", onClose) {
        Column(Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            AppTextField(title.value, { title.value = it }, "标题")
            DateField(day.value, { day.value = it }, "日期")
            TimeField(time.value, { time.value = it }, "时间（可留空）", defaultHour = 9)
            ChipRow(tags.map { it to it }, category)
            ChipRow(REPEAT_CHOICES, repeat)
            // This shows the until field under the same mode and repeat test as the spread branch
            // of save, so monthly or no repeat never offers an end date.
            if (editing == null && (repeat.value == "daily" || repeat.value == "weekly")) {
                DateField(until.value, { until.value = it }, "重复到（留空=每次完成后顺延）")
            }
            ToggleRow("作业", assignment.value) { assignment.value = it }
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                RetroButton("取消", onClose, Modifier.weight(1f))
                RetroButton("保存", save, Modifier.weight(1f), primary = true)
                // Delete is only offered when editing. It moves the item to the trash through
                // trashTodo, notifies, and closes.
                if (editing != null) RetroButton("删除", {
                    vm.update { trashTodo(it, editing) }
                    vm.notify("已移入回收站")
                    onClose()
                }, Modifier.weight(1f), danger = true)
            }
        }
    }
}

/**
 * A chip is selected when its value equals state.value. null is a valid value here, so "不重复" is
 * selected when repeat is null.
 */
@Composable
private fun <T> ChipRow(choices: List<Pair<T, String>>, state: MutableState<T>) {
    Row {
        choices.forEach { (value, label) ->
            FilterChipItem(label, state.value == value) { state.value = value }
            // A 6 dp spacer follows every chip, the last one included.
            Box(Modifier.size(6.dp))
        }
    }
}

// The "⋯" menu: import todos from pasted CSV text (TodoLogic.exportCsv's columns).
@Composable
private fun TodoImportSheet(vm: AppViewModel, onClose: () -> Unit) {
    val csv = remember { mutableStateOf("") }
    RetroSheet("导入待办", onClose) {
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            AppTextField(csv.value, { csv.value = it }, "粘贴 CSV：日期,时间,标题,分类,优先级,状态", singleLine = false, minLines = 4)
            RetroButton("导入", {
                // The notice counts the parsed rows (list.size), whatever importTodos then keeps.
                val list = TodoLogic.parseCsv(csv.value)
                vm.update { importTodos(it, list) }
                vm.notify("已导入 ${list.size} 条")
                onClose()
            }, primary = true, fillWidth = true)
        }
    }
}
