package com.selrovan.android.data

import android.os.Looper
import com.selrovan.android.LifeApplication
import com.selrovan.android.domain.model.AppData
import com.selrovan.android.domain.model.CourseSlot
import com.selrovan.android.domain.model.CourseTag
import com.selrovan.android.domain.model.ExamItem
import com.selrovan.android.domain.model.HabitItem
import com.selrovan.android.domain.model.MaterialItem
import com.selrovan.android.domain.model.MedicineBox
import com.selrovan.android.domain.model.MedicineItem
import com.selrovan.android.domain.model.MemoItem
import com.selrovan.android.domain.model.TodoItem
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode

@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class StorageJobsTest {
    /**
     * app comes from Robolectric's application. repo is a getter, so it reads app.repository on
     * every access.
     */
    private val app = RuntimeEnvironment.getApplication() as LifeApplication
    private val repo get() = app.repository

    /**
     * sample leaves settings at their defaults. Tests copy the current settings in, so the
     * migration flag and stored settings survive.
     */
    private val sample = AppData(
        todos = listOf(TodoItem(id = "t1", title = "交报告", date = "2026-03-02", group = "g1")),
        memos = listOf(MemoItem(id = "m1", content = "带伞", important = true)),
        materials = listOf(MaterialItem(id = "a1", title = "讲义", tags = listOf("数学"), planWeekdays = listOf(1, 3))),
        habits = listOf(HabitItem(id = "h1", name = "跑步", logs = listOf("2026-03-01")), HabitItem(id = "h2", name = "读书", backfilled = listOf("2026-02-28"))),
        exams = listOf(ExamItem(id = "e1", subject = "高数", date = "2026-06-20", reviewLead = 7)),
        medicines = listOf(MedicineItem(id = "d1", name = "维C", boxes = listOf(MedicineBox(id = "b1", remainingCount = 9)))),
        courseSlots = listOf(CourseSlot(id = "c1", semesterId = "s1", name = "线代", dayOfWeek = 2, startPeriod = 3, endPeriod = 4, tags = listOf(CourseTag("必修", "#c00")), updatedAt = 5)),
    )

    // 主线程的协程和 Room 的后台线程交替推进，直到条件成立。
    private fun waitFor(what: String, cond: suspend () -> Boolean) {
        // At most 300 rounds of idling the main looper, checking, and sleeping 10 ms, about three
        // seconds of sleep, before an AssertionError naming what. The condition runs under
        // runBlocking on the test thread.
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (runBlocking { cond() }) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out: $what")
    }

    /**
     * A started view model is one whose start-up migration has stored scheduleMerged. Later steps
     * rely on start-up work having finished.
     */
    private fun startedViewModel() = AppViewModel(app).also { vm ->
        waitFor("start-up migration flag") { repo.settings().scheduleMerged }
    }

    @Test fun editsThroughViewModelComeBackFromAFreshRepository() {
        val vm = startedViewModel()
        // This replaces all data with sample but keeps the current settings, so the migration flag
        // is not reset.
        vm.update { sample.copy(settings = it.settings) }
        // sample holds the only course slot, so a non-empty courseSlots shows the update was
        // stored.
        waitFor("update stored") { repo.snapshot().courseSlots.isNotEmpty() }
        vm.updateSettings { it.copy(appName = "我的学期表", tags = listOf("学习")) }
        waitFor("settings stored") { repo.settings().appName == "我的学期表" }

        // A new LifeRepository on the same database shows the data was written to the database.
        val back = runBlocking { LifeRepository(app.database).snapshot() }
        // Settings are taken from back for the whole-object check and then asserted on their own:
        // the new tags, and a migration flag still set.
        assertEquals(sample.copy(settings = back.settings), back)
        assertEquals(listOf("学习"), back.settings.tags)
        assertTrue(back.settings.scheduleMerged)
    }

    @Test fun exportImportRoundTripAndRefusal() {
        val vm = startedViewModel()
        vm.update { sample.copy(settings = it.settings.copy(appName = "导出")) }
        waitFor("sample stored") { repo.snapshot().courseSlots.isNotEmpty() }
        val before = runBlocking { repo.snapshot() }
        // The export is taken before storage is emptied with replaceAll(AppData()), so importing
        // it must restore exactly before.
        val json = runBlocking { vm.exportJson() }

        runBlocking { repo.replaceAll(AppData()) }
        assertEquals(AppData(), runBlocking { repo.snapshot() })
        vm.importJson(json)
        waitFor("import message") { vm.message.value?.text?.startsWith("导入成功") == true }
        assertEquals("导入成功：待办 1 · 资料 1 · 药品 1", vm.message.value?.text)
        assertEquals(before, runBlocking { repo.snapshot() })

        // Text that is not a backup gets the refusal message and leaves storage unchanged.
        vm.importJson("这不是备份文件")
        waitFor("refusal message") { vm.message.value?.text == "文件不是合法的 data.json" }
        assertEquals(before, runBlocking { repo.snapshot() })
    }

    @Test fun courseMigrationRunsOnceWithBackupAndFlag() {
        val course = TodoItem(id = "t1", title = "大学物理", date = "2026-03-03", category = "课程", course = true)
        runBlocking { repo.saveTodos(listOf(course, TodoItem(id = "t2", title = "买菜"))) }
        val vm = startedViewModel()
        waitFor("migration message") { vm.message.value != null }

        val after = runBlocking { repo.snapshot() }
        assertEquals(listOf("t2"), after.todos.map { it.id })
        assertEquals(listOf("大学物理" to 2), after.courseSlots.map { it.name to it.dayOfWeek })
        // Migration creates exactly one semester and links the slot to it.
        assertEquals(after.courseSlots[0].semesterId, after.semesters.single().id)
        val backup = File(app.filesDir, "backup/life-app-before-schedule-migration.json")
        assertEquals(listOf("t1", "t2"), JsonTransfer.decode(backup.readText()).todos.map { it.id })
        assertEquals("已把 1 条旧课表待办并入课表", vm.message.value?.text)

        // 再次启动：标记已在，新的课程待办不再被迁。
        backup.delete()
        runBlocking { repo.saveTodos(after.todos + course.copy(id = "t3")) }
        AppViewModel(app)
        // There is no message or state change to wait for, so the test uses a fixed 50 rounds of
        // idling and sleeping.
        repeat(50) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        assertEquals(listOf("t2", "t3"), runBlocking { repo.snapshot() }.todos.map { it.id })
        assertFalse(backup.exists())
    }

    // 只含倒数日的备份也是有数据的，不该报"没有任何数据"。
    @Test fun importOfOnlyCountdownsIsNotReportedEmpty() {
        val vm = startedViewModel()
        // The JSON holds only a countdowns array.
        vm.importJson("""{"countdowns":[{"id":"k1","name":"考研","date":"2026-12-20"}]}""")
        waitFor("import message") { vm.message.value?.text?.startsWith("导入成功") == true }
        assertEquals("导入成功：待办 0 · 资料 0 · 药品 0", vm.message.value?.text)
        assertEquals(listOf("考研"), runBlocking { repo.snapshot() }.countdowns.map { it.name })
    }

    // saveStamped 只比较内容（ord 归零），所以换顺序不改 updatedAt，改内容才盖新时间。
    @Test fun reorderKeepsStampsButEditRestamps() {
        val a = TodoItem(id = "a", title = "一")
        val b = TodoItem(id = "b", title = "二")
        runBlocking { repo.saveTodos(listOf(a, b)) }
        // syncTimes is keyed by (collection, id) pairs, and first of each value is the stamp
        // compared here.
        val first = runBlocking { repo.syncTimes() }
        // The sleep makes a restamp strictly later than the first stamp.
        Thread.sleep(5)
        runBlocking { repo.saveTodos(listOf(b.copy(title = "二改"), a)) }
        val second = runBlocking { repo.syncTimes() }
        // a only moved and keeps its stamp. b's title changed, so its stamp is later.
        assertEquals(first["todos" to "a"], second["todos" to "a"])
        assertTrue(second.getValue("todos" to "b").first > first.getValue("todos" to "b").first)
        // The stored order follows the saved list, with b before a.
        assertEquals(listOf("b", "a"), runBlocking { repo.snapshot() }.todos.map { it.id })
    }
}
