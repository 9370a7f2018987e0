package com.selrovan.android.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.selrovan.android.data.AppViewModel
import com.selrovan.android.domain.HomeLogic
import com.selrovan.android.domain.LunarLogic
import com.selrovan.android.domain.MemosLogic
import com.selrovan.android.domain.todayKey
import com.selrovan.android.domain.model.AppData
import com.selrovan.android.ui.components.AppTextField
import com.selrovan.android.ui.components.FilterChipItem
import com.selrovan.android.ui.components.RetroButton
import com.selrovan.android.ui.components.RetroDivider
import com.selrovan.android.ui.components.SectionCard
import com.selrovan.android.ui.components.Spacing
import com.selrovan.android.ui.components.TypeScale
import com.selrovan.android.ui.components.MiniProgress
import com.selrovan.android.ui.components.borderW
import com.selrovan.android.ui.components.ctrlRadius
import com.selrovan.android.ui.components.RetroSheet
import com.selrovan.android.ui.theme.Retro

import java.time.LocalDate

/** 今日计划默认最多展示项数（更多收起） */
private const val MAX_AGENDA_ROWS = 5

/**
 * Indexed by ISO day-of-week minus one, so Monday (value 1) maps to index 0 and Sunday (value 7)
 * to index 6.
 */
private val WEEK_CN = "一二三四五六日"

/** 首页：日期行 → 信息网格 → 考试倒计时横幅 → 今日计划 → 快速备忘 → 快捷操作 */
@Composable
fun HomeScreen(vm: AppViewModel, data: AppData, onOpenPage: (String) -> Unit = {}) {
    // Read again on every recomposition; HomeTop parses this key with LocalDate.parse and shows
    // the raw text if parsing fails.
    val today = todayKey()
    // Keyed on both data and today, so the same data still produces fresh HomeData once the day
    // key changes. Otherwise the rebuild is skipped on recompositions that change neither.
    val home = remember(data, today) {
        HomeLogic.buildHomeData(data.todos, data.memos, data.materials, data.habits, data.exams, data.courses, today)
    }
    // Not remembered, so it is recomputed on each recomposition. A null result drops the
    // teaching-week part from the header.
    val week = HomeLogic.currentWeek(today, data.settings.semesterStart)
    // Held here rather than inside the agenda item, so it survives that item leaving composition
    // in the LazyColumn. Only the agenda's expand callback sets it, and nothing here sets it back
    // to false.
    var agendaExpanded by remember { mutableStateOf(false) }
    // Item order is the on-screen order. HeroCard and TodayAgendaCard can return without emitting
    // anything, and their items then take no space.
    LazyColumn(Modifier.fillMaxWidth()) {
        item { HomeTop(today, week) }
        item { WidgetGrid(home, onOpenPage) }
        item { HeroCard(data, home, today, onOpenPage) }
        item { TodayAgendaCard(vm, data, home, onOpenPage, agendaExpanded) { agendaExpanded = true } }
        item { MemoCard(vm, data) }
        item { QuickActionCard(vm, data, home, today, onOpenPage) }
    }
}

/** 最近考试（14 日内）→ 倒计时卡 + 「去复习」；无临近考试则不显示。 */
@Composable
private fun HeroCard(
    data: AppData,
    home: HomeLogic.HomeData,
    @Suppress("UNUSED_PARAMETER") today: String,
    onNavigate: (String) -> Unit,
) {
    // A null nearestDays means there is no upcoming exam, and the early return leaves the banner
    // out entirely.
    val days = home.widgets.exam.nearestDays ?: return
    // The banner appears only within 14 days; for example, 15 days out shows nothing here, though
    // the grid cell still shows the count.
    if (days > 14) return
    val subject = home.widgets.exam.nearestSubject?.takeIf { it.isNotBlank() } ?: "最近考试"
    HeroFrame(
        title = subject,
        actionText = "去复习",
        onAction = { onNavigate("exams") },
    ) {
        // Any value of zero or below, including a negative count, reads as "today".
        val label = if (days <= 0) "就是今天考试" else "${days} 天后考试"
        Text(
            label,
            color = Retro.accentFg.copy(alpha = 0.92f),
            fontSize = TypeScale.BODY,
            fontWeight = FontWeight.W700,
        )
        Spacer(Modifier.height(Spacing.INNER))
        // 倒计时进度条：离考试越近越满
        MiniProgress(done = ((14 - days).coerceIn(0, 14) / 14f * 100).toInt(), total = 100, accent = Retro.accentFg)
        Spacer(Modifier.height(Spacing.TIGHT))
        // The urgent wording covers 3 days or fewer, including today.
        Text(
            if (days <= 3) "抓紧复习" else "复习时间还算充裕",
            color = Retro.accentFg.copy(alpha = 0.9f),
            fontSize = TypeScale.CAPTION,
                fontWeight = FontWeight.W800,
        )
    }
}

/** Hero 横幅框架：强调底色 + 标题 + 操作按钮 + 内容。用于考试倒计时横幅。 */
@Composable
private fun HeroFrame(
    title: String,
    actionText: String,
    onAction: () -> Unit,
    content: @Composable () -> Unit,
) {
    val shape = RoundedCornerShape(6.dp)
    // Modifier order matters. The first two paddings come before background, so they act as an
    // outer margin around the colored area. The final padding(14.dp) comes after background and
    // insets the content inside the color.
    Column(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 10.dp)
            .padding(bottom = 14.dp)
            .background(Retro.accentBg, shape)
            .padding(14.dp)
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the title whatever width the action button leaves, so the button
            // keeps its natural size. maxLines = 1 stops a long subject from pushing the row
            // taller.
            Text(title, color = Retro.accentFg, fontSize = 20.sp, fontWeight = FontWeight.W900,
                modifier = Modifier.weight(1f), maxLines = 1)
            // This is the clickable Surface overload, so the whole tinted pill is the tap target
            // for onAction.
            Surface(
                shape = RoundedCornerShape(ctrlRadius),
                color = Retro.accentFg.copy(alpha = 0.22f),
                contentColor = Retro.accentFg,
                onClick = onAction,
            ) {
                Text(actionText, fontSize = 13.sp, fontWeight = FontWeight.W800,
                    modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp))
            }
        }
        Spacer(Modifier.height(8.dp))
        content()
    }
}

/** 首页「今日计划」卡片：今日待办 + 今日日程合并列表；待办项可点圆框切换完成，已完成划线；
 *  超过 5 项时只显示前 5 项 +「还有 N 项」展开入口。 */
@Composable
private fun TodayAgendaCard(
    model: AppViewModel,
    data: AppData,
    home: HomeLogic.HomeData,
    onNavigate: (String) -> Unit,
    agendaExpanded: Boolean,
    onAgendaExpand: () -> Unit,
) {
    // The list comes precomputed from HomeData; this card only slices it.
    val all = home.combinedToday
    val visible = if (agendaExpanded) all else all.take(MAX_AGENDA_ROWS)
    // This counts the rows still hidden. With 8 items collapsed, visible holds 5 and extra is 3;
    // once expanded, visible holds all 8 and extra is 0.
    val extra = all.size - visible.size
    // 无空态：零条不占位
    if (all.isEmpty()) return
    SectionCard(title = "今日计划") {
        visible.forEachIndexed { idx, a ->
            val isTodo = !a.id.startsWith("study_") && !a.id.startsWith("asg_")
            val done = isTodo && data.todos.firstOrNull { it.id == a.id }?.done == true
            // 项间分隔线
            if (idx > 0) RetroDivider()
            Row(
                Modifier.fillMaxWidth().heightIn(min = 34.dp)
                    .padding(vertical = 1.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                if (isTodo) {
                    Box(
                        modifier = Modifier
                            .width(24.dp).aspectRatio(1f)
                            .border(borderW, Retro.border, CircleShape)
                            .clickable { model.update { d -> HomeLogic.todayItemToggle(d, a) } },
                        contentAlignment = Alignment.Center,
                    ) {
                        if (done) Text("✓", color = Retro.ink, fontSize = TypeScale.BODY, fontWeight = FontWeight.W900)
                    }
                } else {
                    Box(Modifier.width(24.dp), contentAlignment = Alignment.Center) {
                        Text("→", color = Retro.ink, fontSize = 14.sp)
                    }
                }
                Spacer(Modifier.width(Spacing.INNER))
                // The fixed 44dp time column keeps titles aligned among timed items. Items without
                // a time get no column, so their titles start further left.
                if (a.time != null) {
                    Text(
                        a.time, modifier = Modifier.width(44.dp),
                        color = Retro.gray, fontSize = 12.sp, fontWeight = FontWeight.W600,
                    )
                }
                Text(
                    a.title, modifier = Modifier.weight(1f),
                    color = Retro.ink,
                    fontSize = TypeScale.TITLE,
                    fontWeight = FontWeight.W600,
                    textDecoration = if (done) TextDecoration.LineThrough else null,
                )
            }
        }
        if (extra > 0) {
            if (agendaExpanded) {
                Spacer(Modifier.height(Spacing.INNER))
                RetroButton(
                    text = "还有 $extra 项（去待办看）",
                    onClick = { onNavigate("todo") },
                    compact = true,
                )
            } else {
                // 未展开：点文字展开全部
                Text(
                    "还有 $extra 项",
                    modifier = Modifier.padding(top = 5.dp).clickable { onAgendaExpand() },
                    color = Retro.gray,
                    fontSize = TypeScale.CAPTION,
                    fontWeight = FontWeight.W700,
                )
            }
        }
    }
}

/**
 * Builds the two-line date header. The headline is month/day plus a weekday looked up in WEEK_CN,
 * and the subtitle comes from the lunar line and the teaching week.
 */
@Composable
private fun HomeTop(today: String, week: Int?) {
    // 日期显示为「6月12日 · 周四」格式，解析失败时原样显示；次行为「农历 · 教学第N周」。
    val date = runCatching { LocalDate.parse(today) }.getOrNull()
    val headline = if (date == null) today else
        "${date.monthValue}月${date.dayOfMonth}日 · 周${WEEK_CN[date.dayOfWeek.value - 1]}"
    // 农历副标，出错时为空
    val lunar = remember(today) { runCatching { LunarLogic.homeLunarLine(today) }.getOrDefault("") }
    // Only the non-empty parts are joined. The lunar text is remembered per day key, and any
    // exception from it becomes "". If both parts are missing, sub is empty and the subtitle and
    // its spacer are skipped.
    val sub = listOfNotNull(
        lunar.takeIf { it.isNotEmpty() },
        week?.let { "教学第${it}周" }
    ).joinToString(" · ")

    Column(
        Modifier
            .padding(horizontal = 10.dp)
            .padding(bottom = 12.dp),
    ) {
        Text(
            headline,
            color = Retro.ink,
            fontSize = 22.sp,
            fontWeight = FontWeight.W900,
        )
        if (sub.isNotEmpty()) {
            Spacer(Modifier.height(2.dp))
            Text(
                sub,
                color = Retro.gray,
                fontSize = 12.sp,
                fontWeight = FontWeight.W700,
            )
        }
    }
}

@Composable
private fun WidgetGrid(data: HomeLogic.HomeData, onNavigate: (String) -> Unit) {
    val w = data.widgets
    // The four cells are listed in display order, each carrying its own route for onNavigate. A
    // missing exam count or GPA shows "–", and the exam cell uses the accent foreground instead of
    // ink.
    val cells = listOf(
        GridCell("📅", "${w.todo.todayRemaining}", "今日待办",
            "本周完成 ${w.todo.weekDone}", Retro.gridTodo, Retro.ink, "todo"),
        GridCell("✅", "${w.habit.doneToday}/${w.habit.total}", "习惯打卡",
            "今天已打", Retro.gridHabit, Retro.ink, "habits"),
        GridCell("📝", w.exam.nearestDays?.let { "${it} 天" } ?: "–", "最近考试",
            w.exam.nearestSubject?.takeIf { it.isNotBlank() } ?: "暂无考试", Retro.gridExam, Retro.accentFg, "exams"),
        GridCell("🎓", w.grade.gpa?.let { fmtGpa(it) } ?: "–", "当前 GPA",
            "4.5 制", Retro.gridGrade, Retro.ink, "grades"),
    )
    Column(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 10.dp)
            .padding(bottom = 12.dp),
    ) {
        // chunked(2) lays the four cells out as two rows of two. A row holding a single cell would
        // stretch it to the full width, because its weight(1f) would then be the only weight in
        // the Row.
        cells.chunked(2).forEachIndexed { rowIndex, rowCells ->
            if (rowIndex > 0) Spacer(Modifier.height(10.dp))
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                rowCells.forEach { cell ->
                    GridCellItem(
                        cell = cell,
                        onNavigate = onNavigate,
                        modifier = Modifier.weight(1f),
                    )
                }
            }
        }
    }
}

@Composable
private fun GridCellItem(
    cell: GridCell,
    onNavigate: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Border and background share the same 4dp shape. Because clickable comes before the final
    // padding, the tap area and ripple include the padding. heightIn(min = 92.dp) sets a floor,
    // but with Top alignment a cell that grows taller is not matched by its neighbour.
    Column(
        modifier
            .heightIn(min = 92.dp)
            .border(borderW, Retro.border, RoundedCornerShape(4.dp))
            .background(cell.bg, RoundedCornerShape(4.dp))
            .clickable { onNavigate(cell.route) }
            .padding(horizontal = 10.dp, vertical = 12.dp),
    ) {
        Text(cell.icon, fontSize = 20.sp, lineHeight = 20.sp)
        Spacer(Modifier.height(2.dp))
        Text(
            cell.num,
            color = cell.fg,
            fontSize = 22.sp,
            fontWeight = FontWeight.W900,
            lineHeight = 25.sp,
        )
        Text(
            cell.label,
            color = cell.fg,
            fontSize = 13.sp,
            fontWeight = FontWeight.W800,
        )
        Text(
            cell.sub,
            color = cell.fg.copy(alpha = 0.85f),
            fontSize = 11.sp,
            fontWeight = FontWeight.W600,
            maxLines = 1,
        )
    }
}

/** 快速备忘卡：输入框 + 记录按钮 + 最近两条备忘（可删） */
@Composable
private fun MemoCard(model: AppViewModel, data: AppData) {
    var text by remember { mutableStateOf("") }
    // This is recomputed on each recomposition from the current memo list, capped at 2 entries.
    val recent = MemosLogic.recent(data.memos, 2)   // 只显最近 2 条
    SectionCard(
        title = "快速备忘",
        // 右上角显示备忘总数
        headerContent = { if (data.memos.isNotEmpty()) Text("共 ${data.memos.size} 条", color = Retro.gray, fontSize = 11.sp, fontWeight = FontWeight.W700) },
    ) {
        Row(Modifier, horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            AppTextField(
                value = text,
                onValueChange = { text = it },
                placeholder = "记点什么…",
                modifier = Modifier.weight(1f),
            )
            Spacer(Modifier.width(8.dp))
            // Blank or whitespace-only input keeps the field unchanged and only shows a notice.
            // Otherwise the field is cleared before the trimmed text is handed to model.update as
            // a new memo.
            RetroButton(text = "记录", primary = true, onClick = {
                // 输入整条记为一条备忘
                val cleaned = text.trim()
                if (cleaned.isEmpty()) {
                    model.notify("先写点内容")
                    return@RetroButton
                }
                text = ""
                model.update(AddMemoUpdate(cleaned))
            })
        }
        // 有记录时才显示最近两条
        if (recent.isNotEmpty()) {
            Spacer(Modifier.height(8.dp))
            recent.forEachIndexed { idx, m ->
                if (idx > 0) RetroDivider()
                Row(
                    Modifier.fillMaxWidth().heightIn(min = 34.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        m.content,
                        modifier = Modifier.weight(1f).padding(vertical = 6.dp),
                        color = Retro.ink,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.W600,
                        maxLines = 2,
                    )
                    RetroButton(
                        text = "删",
                        onClick = { model.update { d -> MemosLogic.deleteAction(d, m) } },
                        compact = true,
                    )
                }
            }
        }
    }
}

/** 快捷操作：添加待办主按钮 + 一排常用功能 chip，结果以弹窗展示。 */
@Composable
private fun QuickActionCard(
    model: AppViewModel,
    data: AppData,
    home: HomeLogic.HomeData,
    today: String,
    onNavigate: (String) -> Unit,
) {
    // A null sheetTitle means the sheet is closed. open sets the title and the text together, and
    // dismissing the sheet resets only the title.
    var sheetTitle by remember { mutableStateOf<String?>(null) }
    var sheetText by remember { mutableStateOf("") }
    val open: (String, String) -> Unit = { title, text -> sheetTitle = title; sheetText = text }

    SectionCard(title = "快捷操作") {
        // 主入口：添加待办
        RetroButton(
            text = "＋ 添加待办", primary = true, modifier = Modifier.fillMaxWidth(),
            onClick = { onNavigate("todo") },
        )
        Spacer(Modifier.height(8.dp))
        // 常用功能 chip，可横向滚动
        val arrangement = Arrangement.spacedBy(6.dp)
        Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), horizontalArrangement = arrangement, verticalAlignment = Alignment.Top) {
            // Each chip builds its text at tap time from the data captured in this composition. An
            // open sheet keeps that snapshot even if the data changes while it is showing.
            FilterChipItem(label = "每周小结", selected = false, onClick = {
                open("每周小结", HomeLogic.weeklySummary(data.todos, data.habits, data.exams, data.materials, today))
            })
            FilterChipItem(label = "学期报告", selected = false, onClick = {
                open("学期报告", HomeLogic.semesterReport(data.todos, data.habits, data.exams, data.courses, today))
            })
            // Each weekly entry is rendered as its label plus a rate, and a week whose rate is
            // null reads as 0%.
            FilterChipItem(label = "统计", selected = false, onClick = {
                val s = HomeLogic.statsData(data.todos, data.habits, today)
                val summary = s.weekly.joinToString("，") { "${it.label} ${it.rate ?: 0}%" }
                open("近 8 周完成率", "近 8 周完成率：$summary")
            })
            FilterChipItem(label = "今日计划", selected = false, onClick = {
                open("今日计划", HomeLogic.exportTodayPlanText(home, today))
            })
            // This chip opens no sheet; it only shows a notice.
            FilterChipItem(label = "备忘搜索", selected = false, onClick = {
                model.notify("在「更多 → 备忘搜索」里检索")
            })
        }
    }
    // 结果弹窗
    sheetTitle?.let { title ->
        RetroSheet(title = title, onDismiss = { sheetTitle = null }) {
            // 长文可滚动
            Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState())) {
                // The surrounding Column scrolls vertically, so long reports stay readable inside
                // the sheet.
                Text(sheetText, color = Retro.ink, fontSize = 13.sp, lineHeight = 20.sp)
            }
        }
    }
}

// GPA 显示：整数不带小数，否则保留两位（2.4320 → "2.43"）。
private fun fmtGpa(v: Double): String = if (v == v.toLong().toDouble()) v.toLong().toString() else "%.2f".format(v)
