/*
 * Drives the Schedule tab from app start. seed replaces all stored data through the repository
 * once the view model's start-up work is done; each test then presses through the screens and
 * polls the repository or the screen with waitFor. waitFor idles Robolectric's main looper on
 * every round, and on timeout it fails with every text on screen plus the stored data. File
 * imports go through pick, which answers the activity's pending picker with a file written to the
 * cache directory.
 */
package com.selrovan.android.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.click
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.selrovan.android.ai.AiSecrets
import com.selrovan.android.data.AppViewModel
import com.selrovan.android.data.SyncAccountStore
import com.selrovan.android.domain.CourseWeekCalc
import com.selrovan.android.domain.model.AppData
import com.selrovan.android.domain.model.AppSettings
import com.selrovan.android.domain.model.CourseSlot
import com.selrovan.android.domain.model.Semester
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.time.Duration
import java.time.LocalDate
import java.util.zip.CRC32
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode

/** The Schedule tab's jobs, each from the app's start (MainActivity) under Robolectric. */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class ScheduleTest : FromStart("课表") {
    private val vm get() = ViewModelProvider(rule.activity)[AppViewModel::class.java]
    private val repo get() = vm.repository()
    /**
     * Computed from today's date, so both seeded semesters start in the current week whenever the
     * tests run.
     */
    private val monday = CourseWeekCalc.formatDate(CourseWeekCalc.mondayOf(LocalDate.now()))
    private val semA = Semester("sa", "春季学期", monday)
    private val semB = Semester("sb", "秋季学期", monday)

    /**
     * Each slot spans two periods: a slot from period 1 ends at period 2.
     */
    private fun slot(id: String, name: String, day: Int = 1, sem: String = "sa", from: Int = 1) =
        CourseSlot(id, sem, name, dayOfWeek = day, startPeriod = from, endPeriod = from + 1)

    private fun seed(vararg slots: CourseSlot, sems: List<Semester> = listOf(semA), current: String? = "sa") {
        // the start-up write-back of the settings (AppViewModel.init) must not land after the seed
        waitFor("start-up done") { vm.viewModelScope.coroutineContext.job.children.count() <= 1 }
        // replaceAll writes the whole AppData, so anything left by start-up or by earlier tests is
        // dropped. The current semester is chosen by scheduleSemesterId.
        runBlocking { repo.replaceAll(AppData(AppSettings(scheduleSemesterId = current, scheduleMerged = true), semesters = sems, courseSlots = slots.toList())) }
    }

    private fun data() = runBlocking { repo.snapshot() }
    /**
     * Deletion is soft: a removed slot keeps its row with deletedAt set, so checks on what is
     * shown filter those rows out.
     */
    private fun live() = data().courseSlots.filter { it.deletedAt == null }

    // Room answers on its own threads and resumes on the main looper: idle it between checks.
    private fun waitFor(what: String, cond: () -> Boolean) {
        // Polls for up to 20 seconds, with each round advancing the looper by 20 ms and then
        // sleeping 20 ms.
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end) {
            // idleFor advances the paused looper's clock and runs whatever falls due; waitForIdle
            // then lets Compose settle before the condition is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); rule.waitForIdle()
            if (cond()) return
            Thread.sleep(20)
        }
        // Gathers the text of every node in the unmerged tree, so the failure message shows what
        // the screen held.
        val texts = rule.onAllNodes(SemanticsMatcher("any") { true }, useUnmergedTree = true).fetchSemanticsNodes()
            .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty().map { t -> t.text } }
        throw AssertionError("timed out: $what\n$texts\n${data()}")
    }

    private fun waitText(text: String) = waitFor(text) { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }
    private fun press(text: String) {
        // a top message covers the bottom of the page until it times out
        waitFor("snackbar gone") { (vm.message.value == null).also { if (!it) rule.mainClock.advanceTimeBy(1_000) } }
        waitText(text)
        // The match is by substring and takes the first hit, so a short text can also hit a longer
        // label that contains it.
        rule.onAllNodesWithText(text, substring = true).onFirst().apply { runCatching { performScrollTo() } }.performClick()
    }
    /**
     * Replacement drops any text already in the field.
     */
    private fun type(label: String, text: String) { waitText(label); rule.onNodeWithText(label).performTextReplacement(text) }
    /**
     * This is an exact match, unlike the substring match in press and waitText.
     */
    private fun absent(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()

    /** Answers the pending file/image picker with [file]. */
    private fun pick(file: File) {
        rule.waitForIdle()
        val shadow = shadowOf(rule.activity)
        // Takes the intent the screen launched for a result and delivers a file Uri on the UI
        // thread, as if the user had chosen that file.
        val started = shadow.nextStartedActivityForResult
        rule.runOnUiThread { shadow.receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file))) }
    }

    private fun file(name: String, bytes: ByteArray) = File(rule.activity.cacheDir, name).apply { writeBytes(bytes) }

    @Test fun weekViewShowsTheChosenSemestersCourses() {
        seed(slot("c1", "高等数学"), slot("c2", "大学物理", sem = "sb"), sems = listOf(semA, semB))
        waitText("高等数学")
        assertTrue(absent("大学物理"))
        // Choosing the other semester swaps the grid's courses and also stores it as
        // scheduleSemesterId.
        press("秋季学期")
        waitText("大学物理")
        assertTrue(absent("高等数学"))
        assertEquals("sb", data().settings.scheduleSemesterId)
    }

    @Test fun weekendToggleHidesSaturday() {
        seed(slot("c1", "周末网球", day = 6))
        // Hiding the weekend removes both the Saturday column header and the course on day 6.
        press("隐藏周末")
        waitFor("hideWeekend stored") { data().settings.hideWeekend }
        waitFor("Saturday hidden") { absent("周末网球") && absent("周六") }
        press("显示周末")
        waitText("周末网球")
    }

    @Test fun deleteCourseFromWeekView() {
        seed(slot("c1", "高等数学"), slot("c2", "线性代数", day = 2))
        press("高等数学")
        press("删除这门课")
        // Only c1 leaves the live list; its row stays with deletedAt set.
        waitFor("soft-deleted") { live().map { it.id } == listOf("c2") }
        waitFor("gone from the grid") { absent("高等数学") }
    }

    @Test fun createSemesterAndMakeItCurrent() {
        seed()
        press("管理")
        press("＋新建")
        type("学期名（如 2025-2026 秋）", "2026 秋")
        type("开学日期（用于算第几周）", "2026-09-07")
        press("保存")
        waitFor("semester stored") { data().semesters.any { it.name == "2026 秋" } }
        // Saving a new semester does not make it current; only tapping its name does.
        assertEquals("sa", data().settings.scheduleSemesterId)
        press("2026 秋")
        waitFor("made current") { data().settings.scheduleSemesterId == data().semesters.single { it.name == "2026 秋" }.id }
    }

    @Test fun addAndEditCourseByHand() {
        seed()
        press("管理")
        press("＋ 加一门课")
        type("课程名（必填）", "大学英语")
        type("地点", "外语楼")
        press("保存")
        waitFor("course added") { live().singleOrNull()?.location == "外语楼" }
        val id = live().single().id
        // The course-count button opens the list where 改 edits a course; the later id check proves
        // the edit kept the same slot.
        press("1 门课")
        press("改")
        type("课程名（必填）", "大学英语（二）")
        press("保存")
        waitFor("course edited") { live().single().let { it.id == id && it.name == "大学英语（二）" } }
    }

    @Test fun drawCourseOnTheGrid() {
        seed()
        press("⋯")
        press("手绘课表")
        waitText("周三")
        val head = rule.onAllNodesWithText("周三").onFirst().fetchSemanticsNode().boundsInRoot
        // Derives the cell height from the header height with the ratio in the trailing comment.
        // For example, a 22 px header gives 52 px cells.
        val cell = head.height * 52 / 22 // CELL_H / header height
        // Clicks the middle of the first cell and then the second cell under the 周三 header,
        // selecting periods 1 to 2.
        rule.onRoot().performTouchInput { click(Offset(head.center.x, head.bottom + cell * 0.5f)) }
        rule.onRoot().performTouchInput { click(Offset(head.center.x, head.bottom + cell * 1.5f)) }
        waitText("周三 第1-2节")
        type("课程名", "体育")
        press("画上")
        // 周三 is stored as day 3, and the course named 体育 must be stored with the category pe.
        waitFor("drawn course stored") { live().singleOrNull()?.let { listOf(it.name, it.dayOfWeek, it.startPeriod, it.endPeriod, it.category) } == listOf("体育", 3, 1, 2, "pe") }
    }

    @Test fun importPastedTextAppends() {
        seed(slot("c1", "高等数学"))
        press("导入")
        // Two free-text lines. The first gives 周二 periods 3-4, checked below as day 2, start 3,
        // end 4.
        type("粘贴课表文本", "线性代数 周二 3-4节 教一101 李老师 1-16周\n大学英语 周三 1-2节 外语楼")
        press("解析")
        press("全部导入（2）")
        waitFor("appended") { live().map { it.name }.sorted() == listOf("大学英语", "线性代数", "高等数学") }
        assertEquals(listOf(2, 3, 4), live().single { it.name == "线性代数" }.let { listOf(it.dayOfWeek, it.startPeriod, it.endPeriod) })
    }

    @Test fun importCsvFileOverwrites() {
        seed(slot("c1", "高等数学"))
        press("导入")
        press("选择文件")
        // The CSV bytes are encoded in GB18030, so the import must read a file that is not UTF-8.
        pick(file("课表.csv", "课程名称,星期,节次,上课地点\n数据结构,周四,5-6节,实验楼\n离散数学,周五,1-2节,教二\n".toByteArray(charset("GB18030"))))
        // Overwrite soft-deletes the one seeded course before adding the two parsed ones, so c1
        // stays stored with deletedAt set.
        press("覆盖导入（先清 1 门）")
        waitFor("overwritten") { live().map { it.name }.sorted() == listOf("数据结构", "离散数学") }
        assertEquals("实验楼", live().single { it.name == "数据结构" }.location)
        assertTrue(data().courseSlots.single { it.id == "c1" }.deletedAt != null)
    }

    @Test fun importXlsxMatrixAndApplyItsPeriodTimes() {
        seed()
        val cells = listOf(
            listOf("节次", "时间", "周一", "周二"),
            listOf("第1节", "第1节 07:50-08:35", "高等数学\n教一101", ""),
            listOf("第2节", "第2节 08:40-09:25", "高等数学\n教一101", "体育"),
        )
        // Builds the sheet XML by hand with inline strings. A cell reference is the column letter
        // plus the row number, so row index 0, column index 2 becomes C1.
        val sheet = cells.withIndex().joinToString("") { (r, row) ->
            "<row r=\"${r + 1}\">" + row.withIndex().joinToString("") { (c, v) ->
                "<c r=\"${'A' + c}${r + 1}\" t=\"inlineStr\"><is><t>$v</t></is></c>"
            } + "</row>"
        }
        val out = ByteArrayOutputStream()
        // Writes three zip entries: the workbook, its relationships pointing rId1 at sheet1, and
        // the sheet itself.
        ZipOutputStream(out).use { z ->
            for ((name, text) in listOf(
                "xl/workbook.xml" to """<workbook><sheets><sheet name="课表" sheetId="1" r:id="rId1"/></sheets></workbook>""",
                "xl/_rels/workbook.xml.rels" to """<Relationships><Relationship Id="rId1" Target="worksheets/sheet1.xml"/></Relationships>""",
                "xl/worksheets/sheet1.xml" to "<worksheet><sheetData>$sheet</sheetData></worksheet>",
            )) { z.putNextEntry(ZipEntry(name)); z.write(text.toByteArray()); z.closeEntry() }
        }
        press("导入")
        press("选择文件")
        pick(file("课表.xlsx", out.toByteArray()))
        press("套用到当前学期")
        // The times in the 时间 column become the start and end of the current semester's first two
        // periods.
        waitFor("periods applied") { data().semesters.single().periods.take(2).map { it.start to it.end } == listOf("07:50" to "08:35", "08:40" to "09:25") }
        press("全部导入（2）")
        // Columns are days: Monday's 高等数学 in periods 1 and 2 becomes one course ending at period
        // 2, and Tuesday's 体育 fills only period 2.
        waitFor("imported") { live().map { Triple(it.name, it.dayOfWeek, it.endPeriod) }.sortedBy { it.first } == listOf(Triple("体育", 2, 2), Triple("高等数学", 1, 2)) }
    }

    /** A 1×1 PNG whose tEXt chunk "transcript" holds [text]: what the AI stand-in reads. */
    private fun png(text: String): ByteArray {
        val out = ByteArrayOutputStream()
        // Each chunk is written as its length, its type, its data, then a CRC-32 over the type and
        // the data, with the integers written big-endian by ByteBuffer.
        fun chunk(type: String, data: ByteArray) {
            val crc = CRC32().apply { update(type.toByteArray()); update(data) }.value.toInt()
            out.write(ByteBuffer.allocate(4).putInt(data.size).array()); out.write(type.toByteArray()); out.write(data)
            out.write(ByteBuffer.allocate(4).putInt(crc).array())
        }
        out.write(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10))
        chunk("IHDR", ByteBuffer.allocate(13).putInt(1).putInt(1).put(8).put(0).put(0).put(0).put(0).array())
        // A tEXt chunk holds a keyword, a zero byte, and then the text.
        chunk("tEXt", "transcript\u0000$text".toByteArray())
        chunk("IEND", ByteArray(0))
        return out.toByteArray()
    }

    /**
     * Walks the AI image import from the tab down to starting recognition on a generated PNG.
     */
    private fun recognize(text: String) {
        press("导入")
        press("打开 AI 识图")
        press("选择截图")
        pick(file("shot.png", png(text)))
        press("开始识别")
    }

    @Test fun aiImportThroughTheStandIn() {
        // Starts the Python server on a port it picks itself. Its first output line carries the
        // address after " on ".
        val stub = ProcessBuilder("python3", "stubs/server.py", "--port", "0").redirectErrorStream(true).start()
        try {
            val base = stub.inputStream.bufferedReader().readLine().substringAfter(" on ")
            val ctx = rule.activity
            // Points the AI settings at that server with own-key mode on; these values persist
            // past this test.
            AiSecrets.setPreferOwnKey(ctx, true); AiSecrets.setApiKey(ctx, "test-key"); AiSecrets.setBaseUrl(ctx, base)
            seed()
            // One transcript line: the local hop 2 needs two, so hop 3 asks the model again for JSON.
            recognize("第3-4节 | 周二 | 线性代数 教一101 李老师 1-16周")
            press("全部导入（1）")
            // weeksRaw keeps the week range as digits, without the 周 from the transcript.
            waitFor("recognised course stored") { live().singleOrNull()?.let { listOf(it.name, it.dayOfWeek, it.startPeriod, it.endPeriod, it.location, it.weeksRaw) } == listOf("线性代数", 2, 3, 4, "教一101", "1-16") }
        } finally { stub.destroy() }
    }

    @Test fun aiNotSetUpShowsTheReason() {
        // as installed: no own key in use, no sync server (other tests may have set both)
        AiSecrets.setPreferOwnKey(rule.activity, false); SyncAccountStore.setBaseUrl(rule.activity, "")
        seed()
        // Even with an empty transcript, recognition stops with a message naming the missing sync
        // server address.
        recognize("")
        waitText("还没在「账号与同步」里填同步服务地址")
    }

    @Test fun batchCategoryAndAutoClassify() {
        seed(slot("c1", "高等数学"), slot("c2", "篮球", day = 2), slot("c3", "足球", day = 3))
        press("管理")
        waitText("篮球")
        // Tapping the two names selects them, and 体育 then sets the category on both.
        for (n in listOf("篮球", "足球")) rule.onAllNodesWithText(n).onFirst().performScrollTo().performClick()
        press("体育")
        // The list follows stored order c1, c2, c3, and c1 keeps the category other.
        waitFor("category set") { live().map { it.category } == listOf("other", "pe", "pe") }
        press("高等数学")
        press("按课程名自动归类")
        // Auto-classifying the selected 高等数学 sets it to lecture and reports one course changed.
        waitFor("auto-classified") { live().first().category == "lecture" }
        waitText("已按课程名归类 1 门课")
    }
}
