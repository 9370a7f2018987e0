/*
 * Turns pasted text, a spreadsheet or CSV file, or a screenshot sent to ScheduleAi into a list of
 * ParsedCourse records, lets the user correct each one, then writes them as CourseSlot entries
 * into a chosen semester through AppViewModel.update. All three channels feed the same two state
 * values, parsed and source. The review card appears whenever parsed is non-empty, and its import
 * buttons clear both values and call onDone. File picking happens in two steps: the launcher
 * callback only stores the bytes and name, and a LaunchedEffect keyed on those bytes and the
 * semester does the parsing. Periods detected in a file are held apart and are written to the
 * semester only when the user applies them.
 */
package com.selrovan.android.ui.screens

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selrovan.android.ai.ScheduleAi
import com.selrovan.android.data.AppViewModel
import com.selrovan.android.data.decodeText
import com.selrovan.android.data.isZipContainer
import com.selrovan.android.data.readAllBytes
import com.selrovan.android.data.uriName
import com.selrovan.android.domain.CourseCsvImport
import com.selrovan.android.domain.CourseTableImport
import com.selrovan.android.domain.CourseTextImport
import com.selrovan.android.domain.ExcelLogic
import com.selrovan.android.domain.PeriodExtract
import com.selrovan.android.domain.model.AppData
import com.selrovan.android.domain.model.CourseCategory
import com.selrovan.android.domain.model.CourseSlot
import com.selrovan.android.domain.model.DEFAULT_PERIODS
import com.selrovan.android.domain.model.ParsedCourse
import com.selrovan.android.domain.model.Period
import com.selrovan.android.domain.model.Semester
import com.selrovan.android.domain.model.weekdayLabel
import com.selrovan.android.ui.components.AppTextField
import com.selrovan.android.ui.components.FilterChipItem
import com.selrovan.android.ui.components.RetroButton
import com.selrovan.android.ui.components.RetroDivider
import com.selrovan.android.ui.components.RetroSheet
import com.selrovan.android.ui.components.SectionCard
import com.selrovan.android.ui.components.borderW
import com.selrovan.android.ui.theme.Retro
import java.util.UUID

/**
 * The ID is base-36 milliseconds plus the first eight characters of a random UUID, e.g. "crs_" +
 * time + "3f9a07c2". Slots built in one import usually share the time part, so only the eight random
 * characters tell them apart.
 */
private fun newCourseId(): String {
    val t = System.currentTimeMillis().toString(36)
    // A UUID string starts with eight hex digits before its first dash, so take(8) yields exactly
    // those eight random hex characters.
    val r = UUID.randomUUID().toString().take(8)
    return "crs_$t$r"
}

/**
 * Day is clamped into 1..7 (0 → 1, 9 → 7) and the start period to at least 1. The end period is
 * raised to that start period when it is lower.
 */
private fun ParsedCourse.toSlot(semesterId: String, now: Long) = CourseSlot(
    id = newCourseId(),
    semesterId = semesterId,
    name = name,
    teacher = teacher,
    location = location,
    dayOfWeek = dayOfWeek.coerceIn(1, 7),
    startPeriod = startPeriod.coerceAtLeast(1),
    endPeriod = endPeriod.coerceAtLeast(startPeriod.coerceAtLeast(1)),
    weeksRaw = weeksRaw,
    category = category,
    createdAt = now,
)

/**
 * Screen state lives in remembered locals. Only the two import buttons and the apply-periods
 * button write to the app data, each through vm.update.
 */
@Composable
fun ScheduleImportScreen(vm: AppViewModel, data: AppData, onDone: () -> Unit) {
    val context = LocalContext.current
    // Starts at the saved schedule semester. If none is saved, it falls back to the first semester
    // that is not deleted. It stays null when no semesters exist, which blocks every import path
    // below.
    var semesterId by remember { mutableStateOf(data.settings.scheduleSemesterId ?: data.semesters.firstOrNull { it.deletedAt == null }?.id) }
    var pasteText by remember { mutableStateOf("") }
    // The review list. Edits in ReviewRow replace single entries by index, and a new parse from
    // any channel replaces the whole list.
    var parsed by remember { mutableStateOf<List<ParsedCourse>>(emptyList()) }
    // A human-readable origin label that appears only in the review card header.
    var source by remember { mutableStateOf("") }
    var showAiSheet by remember { mutableStateOf(false) }
    // 从课表里识别出的节次作息；非空时提示用户，点「套用」就写入当前学期。
    var extractedPeriods by remember { mutableStateOf<List<Period>?>(null) }
    // file pick → decode then parse
    var pendingBytes by remember { mutableStateOf<ByteArray?>(null) }
    // Stored together with pendingBytes because the effect uses the name's ".xlsx" extension as a
    // second test for spreadsheet input.
    var pendingName by remember { mutableStateOf("") }

    // Null when semesterId is null or points to a semester that no longer exists. In that case
    // every parser receives DEFAULT_PERIODS instead of the semester's own periods.
    val semester = remember(data.semesters, semesterId) { data.semesters.firstOrNull { it.id == semesterId } }
    val periods = semester?.periods ?: DEFAULT_PERIODS

    // A cancelled pick delivers a null uri, so pendingBytes becomes null and the effect exits at
    // its first line.
    val pickFile = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        pendingBytes = uri?.let { readAllBytes(context, it) }
        pendingName = uri?.let { uriName(context, it) }.orEmpty()
    }

    // Clearing pendingBytes before parsing means the relaunch triggered by that key change returns
    // immediately, so a file is parsed only once. A change of semester alone also relaunches the
    // effect, but it finds no bytes and does nothing.
    LaunchedEffect(pendingBytes, semesterId) {
        val bytes = pendingBytes ?: return@LaunchedEffect
        pendingBytes = null
        // The bytes are already cleared here, so with no semester the user must pick the file
        // again after creating one.
        if (semester == null) { vm.notify("先建一个学期，再导入课表"); return@LaunchedEffect }
        // A zip signature or an .xlsx name sends the bytes to the spreadsheet reader. Anything
        // else is decoded as text and split into rows. Any exception leaves rows null, which
        // yields no courses and no periods.
        val rows = runCatching {
            if (isZipContainer(bytes) || pendingName.endsWith(".xlsx", true)) ExcelLogic.parseXlsx(bytes)
            else CourseCsvImport.splitRows(decodeText(bytes))
        }.getOrNull()
        val results = runCatching {
            // Example: a 12-row xlsx detected as MATRIX goes to parseMatrix. The same file
            // detected as a list fails the third test, because it is zip/xlsx, and goes to
            // parse(rows). A non-matrix CSV is parsed again from its decoded text by
            // CourseCsvImport rather than from the rows. Any parser exception becomes an empty
            // list.
            when {
                rows == null -> emptyList()
                rows.size > 1 && CourseTableImport.detectLayout(rows) == CourseTableImport.Layout.MATRIX ->
                    CourseTableImport.parseMatrix(rows, periods)
                rows.isNotEmpty() && !isZipContainer(bytes) && !pendingName.endsWith(".xlsx", true) ->
                    CourseCsvImport.parse(decodeText(bytes), periods)
                else -> CourseTableImport.parse(rows, periods)
            }
        }.getOrDefault(emptyList())
        // 顺手把课表里的节次作息一并读出来：这是用户自己课表的真相，比 App 写死的通用作息更准。
        extractedPeriods = rows?.let { PeriodExtract.extractPeriods(it) }
        // Failure leaves the previous review list untouched. Success replaces it, and a blank file
        // name is shown as "未命名".
        if (results.isEmpty()) vm.notify("没解析出课程，换个文件或试试「粘贴文本」/「AI 识图」")
        else { parsed = results; source = "文件「${pendingName.ifBlank { "未命名" }}」" }
    }

    Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState())) {
        // ---- 选目标学期 ----
        SectionCard("导入到学期") {
            // Only semesters without deletedAt are offered, and tapping a chip changes the import
            // target as well as the periods used by later parses.
            val active = data.semesters.filter { it.deletedAt == null }
            if (active.isEmpty()) {
                Text("还没有学期，先去新建一个。", color = Retro.gray, fontSize = 11.sp, fontWeight = FontWeight.W600)
                Spacer(Modifier.height(8.dp))
                // With no semester, the only way forward is back out through onDone.
                RetroButton("返回", onDone)
            } else {
                Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    active.forEach { s ->
                        FilterChipItem(s.name, s.id == semesterId) { semesterId = s.id }
                    }
                }
            }
        }

        // ---- 从课表识别出的节次作息 ----
        extractedPeriods?.let { exs ->
            SectionCard("识别到 ${exs.size} 个节次时间") {
                Text("从课表里读到了这些上下课时间。套用后，课表上每节课显示的时间才跟学校一致（当前用的是 App 内置的通用作息）。",
                    color = Retro.gray, fontSize = 12.sp, fontWeight = FontWeight.W600)
                Spacer(Modifier.height(8.dp))
                // Lays out two periods per row. For example, five periods give rows of 2, 2 and 1.
                exs.chunked(2).forEach { pair ->
                    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                        pair.forEach { p ->
                            Text("第${p.index}节  ${p.start}-${p.end}",
                                modifier = Modifier.weight(1f),
                                color = Retro.ink, fontSize = 11.sp, fontWeight = FontWeight.W700, maxLines = 1)
                        }
                        // Pads a short last row with one weighted spacer, so a lone period keeps
                        // half the width instead of stretching across the row.
                        repeat(2 - pair.size) { Spacer(Modifier.weight(1f)) }
                    }
                }
                Spacer(Modifier.height(10.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    RetroButton("套用到当前学期", {
                        // The semester is read at click time, so the periods go to whichever
                        // semester is currently selected, not the one active when the file was
                        // parsed.
                        val s = semester; if (s == null) vm.notify("先建一个学期")
                        else {
                            // Only the matching semester is copied, with its periods replaced by
                            // the extracted ones sorted by index. For example, indexes 3, 1, 2 are
                            // stored as 1, 2, 3.
                            vm.update { d ->
                                d.copy(semesters = d.semesters.map { if (it.id == s.id)
                                    it.copy(periods = exs.sortedBy { p -> p.index })
                                else it })
                            }
                            vm.notify("已套用 ${exs.size} 个节次时间")
                            // Hiding the card after applying stops the same periods from being
                            // applied twice.
                            extractedPeriods = null
                        }
                    }, primary = true, compact = true)
                    // Discards the detected periods without writing anything. The semester keeps
                    // its current periods.
                    RetroButton("不用了", { extractedPeriods = null }, compact = true)
                }
            }
        }

        // ---- ① 粘贴文本 ----
        SectionCard("① 粘贴文本") {
            Text("一行一门课，例如：高等数学 周一 1-2节 教三301 张老师 1-16周", color = Retro.gray, fontSize = 11.sp, fontWeight = FontWeight.W600)
            Spacer(Modifier.height(8.dp))
            AppTextField(pasteText, { pasteText = it }, "粘贴课表文本", singleLine = false, minLines = 4)
            Spacer(Modifier.height(8.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                RetroButton("解析", {
                    // Parses with the current semester's periods. An empty result keeps whatever
                    // review list was already showing.
                    val r = CourseTextImport.parseScheduleText(pasteText, periods)
                    if (r.isEmpty()) vm.notify("没解析出课程，检查一下格式")
                    else { parsed = r; source = "粘贴文本" }
                }, primary = true, compact = true)
                // Resets the paste box and the review list together, including a list that came
                // from a file or the AI.
                RetroButton("清空", { pasteText = ""; parsed = emptyList(); source = "" }, compact = true)
            }
        }

        // ---- ② 文件 ----
        SectionCard("② 文件") {
            Text("支持 xlsx（教务矩阵课表 / 列表课表）与 CSV/TSV。自动识别形态与列名，解析不了会提示换通道。",
                color = Retro.gray, fontSize = 11.sp, fontWeight = FontWeight.W600)
            Spacer(Modifier.height(8.dp))
            RetroButton("选择文件", {
                pickFile.launch(arrayOf(
                    "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                    "application/vnd.ms-excel", "text/csv", "text/comma-separated-values", "text/plain", "application/octet-stream", "*/*"
                ))
            }, primary = true, compact = true)
        }

        // ---- ③ AI 识图 ----
        SectionCard("③ AI 识图") {
            Text("上传课表截图，由 AI 提取课程，结果同样先进校对表。", color = Retro.gray, fontSize = 11.sp, fontWeight = FontWeight.W600)
            Spacer(Modifier.height(8.dp))
            // Only opens the sheet. The sheet does the picking and recognition, and reports back
            // through onResult.
            RetroButton("打开 AI 识图", { showAiSheet = true }, primary = true, compact = true)
        }

        // ---- 校对 ----
        if (parsed.isNotEmpty()) {
            // The count and source label come from the same state the import buttons use, so the
            // header matches what will be written.
            SectionCard("校对（${parsed.size} 条 · 来自$source）") {
                Text("逐条确认星期/节次/周次，不对就直接改。确认后才会写入。", color = Retro.gray, fontSize = 11.sp, fontWeight = FontWeight.W600)
                Spacer(Modifier.height(8.dp))
                parsed.forEachIndexed { i, p ->
                    ReviewRow(p) { np -> parsed = parsed.toMutableList().also { l -> l[i] = np } }
                    RetroDivider()
                }
                // Counts live slots already in the target semester. It decides whether the
                // overwrite button appears and is the number shown in its label and notice.
                val existing = remember(data.courseSlots, semesterId) {
                    data.courseSlots.count { it.semesterId == semesterId && it.deletedAt == null }
                }
                Spacer(Modifier.height(10.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    RetroButton("全部导入（${parsed.size}）", {
                        // Without a semester the click does nothing and the review list stays as
                        // it is.
                        val s = semester ?: return@RetroButton
                        // One timestamp is shared by every slot in this batch as createdAt. toSlot
                        // also clamps the day and period values.
                        val now = System.currentTimeMillis()
                        val slots = parsed.map { it.toSlot(s.id, now) }
                        // New slots are appended without checking existing ones, so importing the
                        // same list twice produces duplicates in the semester.
                        vm.update { d -> d.copy(courseSlots = d.courseSlots + slots) }
                        vm.notify("已导入 ${slots.size} 门课到「${s.name}」")
                        parsed = emptyList(); source = ""; onDone()
                    }, primary = true)
                    if (existing > 0) {
                        // Shown only when the target semester already has live slots.
                        RetroButton("覆盖导入（先清 $existing 门）", {
                            val s = semester ?: return@RetroButton
                            val now = System.currentTimeMillis()
                            val slots = parsed.map { it.toSlot(s.id, now) }
                            vm.update { d ->
                                d.copy(courseSlots = d.courseSlots.map {
                                    // Old slots are soft-deleted by stamping deletedAt and
                                    // updatedAt rather than being removed. Slots of other
                                    // semesters and already-deleted slots pass through unchanged,
                                    // and the new slots are appended after them.
                                    if (it.semesterId == s.id && it.deletedAt == null) it.copy(deletedAt = now, updatedAt = now) else it
                                } + slots)
                            }
                            vm.notify("已覆盖：清掉 $existing 门，写入 ${slots.size} 门")
                            parsed = emptyList(); source = ""; onDone()
                        }, compact = true)
                    }
                    // Drops the review list without writing anything. The explanatory card then
                    // returns.
                    RetroButton("取消", { parsed = emptyList(); source = "" })
                }
            }
        } else {
            // Shown only while the review list is empty.
            SectionCard("说明") {
                Text("三个通道任选其一。解析结果先进校对表，确认后才写入所选学期。",
                    color = Retro.gray, fontSize = 11.sp, fontWeight = FontWeight.W600)
            }
        }
    }

    // Drawn after the Column so it sits above the screen. A result replaces the review list
    // wholesale and closes the sheet.
    if (showAiSheet) {
        ScheduleAiImportSheet(
            semester = semester, periods = periods,
            onDismiss = { showAiSheet = false },
            onResult = { results, origin ->
                parsed = results; source = origin; showAiSheet = false
            },
        )
    }
}

/**
 * Shows one parsed course as a summary line with an optional inline editor. Every edit builds a
 * copy of p and hands it to onChange. The row keeps only its own open/closed flag.
 */
@Composable
private fun ReviewRow(p: ParsedCourse, onChange: (ParsedCourse) -> Unit) {
    var editing by remember { mutableStateOf(false) }
    Column(Modifier.fillMaxWidth().padding(vertical = 6.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(p.name, modifier = Modifier.weight(1f), color = Retro.ink, fontSize = 13.sp, fontWeight = FontWeight.W800)
            Text("改", color = Retro.orange, fontSize = 12.sp, fontWeight = FontWeight.W800,
                modifier = Modifier.clickable { editing = !editing }.padding(6.dp))
        }
        // Example: periods 1-2, location "教三301", no teacher, weeks "1-16" gives the day label,
        // then " 第1-2节 · 教三301 · 1-16周". Blank weeks show " · 整学期" instead.
        Text(
            "${weekdayLabel(p.dayOfWeek)} 第${p.startPeriod}-${p.endPeriod}节" +
                (if (p.location.isNullOrBlank() && p.teacher.isNullOrBlank()) "" else " · ") +
                listOfNotNull(p.location, p.teacher).joinToString(" · ") +
                (if (p.weeksRaw.isBlank()) " · 整学期" else " · ${p.weeksRaw}周"),
            color = Retro.gray, fontSize = 11.sp, fontWeight = FontWeight.W600,
        )
        // Issues reported by the parser are only displayed. They do not block the import.
        if (p.issues.isNotEmpty()) {
            Text("⚠ ${p.issues.joinToString("；")}", color = Retro.danger, fontSize = 10.sp, fontWeight = FontWeight.W800)
        }
        if (editing) {
            Spacer(Modifier.height(6.dp))
            Column(
                Modifier.fillMaxWidth()
                    .border(borderW, Retro.border, RoundedCornerShape(4.dp))
                    .background(Retro.paper, RoundedCornerShape(4.dp))
                    .padding(8.dp)
            ) {
                AppTextField(p.name, { onChange(p.copy(name = it)) }, "课程名")
                Spacer(Modifier.height(6.dp))
                Text("星期", color = Retro.ink, fontSize = 11.sp, fontWeight = FontWeight.W800)
                Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
                    for (d in 1..7) {
                        FilterChipItem(weekdayLabel(d), p.dayOfWeek == d) { onChange(p.copy(dayOfWeek = d)) }
                    }
                }
                Spacer(Modifier.height(6.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Non-numeric input is ignored, so the field cannot be emptied. A start past
                    // the end drags the end along: typing 5 when the end is 2 makes both 5.
                    AppTextField(p.startPeriod.toString(), {
                        it.toIntOrNull()?.let { v -> onChange(p.copy(startPeriod = v, endPeriod = maxOf(v, p.endPeriod))) }
                    }, "起始节", modifier = Modifier.weight(1f))
                    AppTextField(p.endPeriod.toString(), {
                        // An end below the start is raised to the start. For example, with start
                        // 3, typing 1 stores 3.
                        it.toIntOrNull()?.let { v -> onChange(p.copy(endPeriod = maxOf(v, p.startPeriod))) }
                    }, "结束节", modifier = Modifier.weight(1f))
                }
                Spacer(Modifier.height(6.dp))
                // Kept as free text. A blank value means the whole semester, matching the summary
                // line.
                AppTextField(p.weeksRaw, { onChange(p.copy(weeksRaw = it)) }, "周次（留空=整学期）")
                Spacer(Modifier.height(6.dp))
                // Blank input is stored as null so the summary line leaves the location out.
                AppTextField(p.location ?: "", { onChange(p.copy(location = it.ifBlank { null })) }, "地点")
                Spacer(Modifier.height(6.dp))
                AppTextField(p.teacher ?: "", { onChange(p.copy(teacher = it.ifBlank { null })) }, "教师")
                Spacer(Modifier.height(6.dp))
                Text("类型", color = Retro.ink, fontSize = 11.sp, fontWeight = FontWeight.W800)
                Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
                    // The chips store the category key, not the label, and the selected chip is
                    // the one whose key equals p.category.
                    CourseCategory.entries.forEach { c ->
                        FilterChipItem(c.label, p.category == c.key) { onChange(p.copy(category = c.key)) }
                    }
                }
            }
        }
    }
}

/**
 * Picks an image, sends its bytes to ScheduleAi.recognize with the periods and the semester's
 * total weeks, and reports results through callbacks. Only a non-empty result leaves the sheet,
 * through onResult.
 */
@Composable
private fun ScheduleAiImportSheet(
    semester: Semester?, periods: List<Period>,
    onDismiss: () -> Unit, onResult: (List<ParsedCourse>, String) -> Unit,
) {
    val context = LocalContext.current
    var pickedUri by remember { mutableStateOf<Uri?>(null) }
    var imageBytes by remember { mutableStateOf<ByteArray?>(null) }
    var recognizing by remember { mutableStateOf(false) }
    var note by remember { mutableStateOf("") }
    // A cancelled pick sets both values to null, which disables the recognize button again.
    val pickImage = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        pickedUri = uri
        imageBytes = uri?.let { readAllBytes(context, it) }
    }

    RetroSheet("AI 识图导入", onDismiss) {
        Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState())) {
            Text(
                if (semester == null) "请先选择/新建学期。" else "当前学期：${semester.name}",
                color = Retro.ink, fontSize = 12.sp, fontWeight = FontWeight.W700,
            )
            Spacer(Modifier.height(8.dp))
            Text("选一张课表截图（教务 App / 表格都可以）。模型会把课程名、星期、节次、周次提取出来，结果同样先进校对表，确认后才写入。",
                color = Retro.gray, fontSize = 11.sp, fontWeight = FontWeight.W600)
            Spacer(Modifier.height(10.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                RetroButton("选择截图", { pickImage.launch("image/*") }, primary = true, compact = true)
                // Integer division, so 1,536,000 bytes shows as 1500 KB and anything under 1024
                // bytes shows as 0 KB.
                imageBytes?.let { Text("已选 ${it.size / 1024} KB", color = Retro.gray, fontSize = 11.sp, modifier = Modifier.padding(top = 10.dp)) }
            }
            Spacer(Modifier.height(10.dp))
            RetroButton(
                if (recognizing) "识别中…" else "开始识别",
                {
                    // Both an image and a semester are required. Without a semester, the click
                    // does nothing beyond the hint shown at the top of the sheet.
                    val bytes = imageBytes ?: return@RetroButton
                    val s = semester ?: return@RetroButton
                    // recognizing disables the button through enabled until one of the callbacks
                    // resets it, which prevents overlapping requests.
                    recognizing = true; note = "识别中，请稍候…"
                    ScheduleAi.recognize(
                        imageBytes = bytes, periods = periods, totalWeeks = s.totalWeeks,
                        onOk = { results ->
                            recognizing = false
                            if (results.isEmpty()) note = "没识别出课程，换张更清晰的截图，或改用「粘贴文本」/「文件」通道。"
                            else onResult(results, "AI 识图")
                        },
                        onError = { msg ->
                            recognizing = false
                            note = "识别失败：$msg（可以改用「粘贴文本」或「文件」通道，不影响导入）"
                        },
                    )
                },
                enabled = imageBytes != null && !recognizing, compact = true,
            )
            if (note.isNotBlank()) {
                Spacer(Modifier.height(10.dp))
                Text(note, color = Retro.ink, fontSize = 11.sp, fontWeight = FontWeight.W700)
            }
            Spacer(Modifier.height(16.dp))
            // Closing the sheet only calls onDismiss, so a note or a selected image is not passed
            // back to the screen.
            DialogButtonRowLite(onDismiss)
        }
    }
}

/**
 * A right-aligned row holding a single close button that calls onClose.
 */
@Composable
private fun DialogButtonRowLite(onClose: () -> Unit) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
        RetroButton("关闭", onClose)
    }
}
