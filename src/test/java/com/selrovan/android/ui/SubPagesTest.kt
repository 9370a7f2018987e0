/*
 * Drives each page under the "更多" tab through the running activity and checks both what the screen
 * shows and what is stored. Each test opens a page by clicking its label, fills fields with type
 * and presses buttons with click. It then blocks in until, which polls until a condition on
 * stored() holds and the AppViewModel's data equals stored(). click scrolls the first scrollable
 * node to a text that is not yet composed, and by default picks the last match, so a dialog's
 * button is chosen over a list row with the same text. The trash test writes its entries through
 * the repository before it opens the page.
 */
package com.selrovan.android.ui

import android.os.Looper
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import com.selrovan.android.LifeApplication
import com.selrovan.android.data.AppViewModel
import com.selrovan.android.domain.SickLogic
import com.selrovan.android.domain.TrashLogic
import com.selrovan.android.domain.addDays
import com.selrovan.android.domain.todayKey
import java.time.Instant
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode

/**
 * The pages under the "更多" tab, each job run from the app's start through the real MainActivity.
 * A phone's height: on the default 470dp the top-bar chips push a page's last buttons under the snackbar.
 */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(qualifiers = "h800dp")
class SubPagesTest : FromStart("更多") {
    /**
     * A getter, so each read calls todayKey() again rather than keeping the value from when the
     * test object was built.
     */
    private val today get() = todayKey()

    // Room writes on its own threads: idle the main looper until the condition holds and the data
    // the screen shows has caught up with the database.
    private fun until(what: String, cond: () -> Boolean) {
        // At most 500 rounds with a 10 ms sleep each, so the wait ends after about five seconds of
        // sleeping plus idling time, then throws with the stored data in the message.
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            rule.waitForIdle()
            // Requiring the view model's data to equal stored() means the next click acts on a
            // screen built from the data the condition just checked; the final waitForIdle lets
            // composition settle before returning.
            if (cond() && ViewModelProvider(rule.activity)[AppViewModel::class.java].data.value == stored()) return rule.waitForIdle()
            Thread.sleep(10)
        }
        throw AssertionError("timed out: $what; data: ${stored()}")
    }

    /**
     * Counts only composed nodes, so a row still off-screen in a lazy list is not shown yet.
     */
    private fun shown(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    // Scrolls the page's list to the text if it is not composed yet; the last match is the one in
    // an open dialog or sheet.
    private fun click(text: String, index: Int = -1) {
        // Only the first scrollable node is searched, so a text inside another scrollable
        // container is not reached this way.
        if (!shown(text)) rule.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText(text))
        // An index of -1 picks lastIndex, so with "删除" in both a row and a dialog (two matches) it
        // clicks match 1; passing 0 picks the first row instead.
        rule.onAllNodesWithText(text).run { get(if (index < 0) fetchSemanticsNodes().lastIndex else index) }.run {
            // A failed scroll is ignored, for nodes that have no scrollable ancestor, and the
            // click still goes ahead.
            runCatching { performScrollTo() }
            performClick()
        }
    }
    /**
     * Clears first so a field's prefilled value is replaced; an empty text leaves the field blank,
     * which retainerBlankDateSavesNothing relies on.
     */
    private fun type(label: String, text: String) = field(label).run {
        runCatching { performScrollTo() }
        performTextClearance()
        if (text.isNotEmpty()) performTextInput(text)
    }

    @Test fun examAddedThenReviewTodosGeneratedAndRegenerated() {
        click("考试")
        click("＋ 添加考试")
        type("科目", "高数")
        type("考试日期", addDays(today, 5))
        type("复习提前天数", "3")
        click("添加")
        until("exam stored") { stored().exams.size == 1 }
        // Regenerating replaces the first batch: three todos with ids of their own in the new group.
        var group: String? = null
        repeat(2) { n ->
            rule.onNodeWithContentDescription("生成复习任务").performClick()
            until("review todos $n") {
                stored().run { exams.single().reviewGroup.let { g -> g != group && todos.size == 3 && todos.all { it.group == g } } }
            }
            group = stored().exams.single().reviewGroup
        }
        val todos = stored().todos
        // Three distinct ids, so the new batch does not reuse an id within itself.
        assertEquals(3, todos.map { it.id }.toSet().size)
        assertTrue(todos.all { it.title == "复习 高数" })
        click("删除")
        until("exam and its todos gone") { stored().exams.isEmpty() && stored().todos.isEmpty() }
    }

    @Test fun gradedCourseShowsGpa() {
        click("成绩 / 绩点")
        click("＋")
        type("课程名", "线代")
        type("学分", "3")
        type("成绩（0-100）", "85")
        click("保存")
        until("course stored") { stored().courses.size == 1 }
        // The test expects a score of 85 to show as 3.5, and creditGpa to be credits times that
        // point: 3 × 3.5 = 10.5.
        until("gpa shown") { shown("3.5") }
        assertEquals(10.5, stored().courses.single().creditGpa, 0.0)
    }

    @Test fun habitAddedAndCheckedInToday() {
        click("习惯打卡")
        rule.onNodeWithContentDescription("add").performClick()
        type("习惯名称", "跑步")
        click("添加")
        until("habit stored") { stored().habits.size == 1 }
        click("今日打卡")
        // Exactly [today]: one check-in for today, and no second entry.
        until("checked in") { stored().habits.singleOrNull()?.logs == listOf(today) }
        // The month's day 1 stands under its own weekday's heading.
        val weekday = listOf("一", "二", "三", "四", "五", "六", "日")[LocalDate.parse(today).withDayOfMonth(1).dayOfWeek.value - 1]
        // Horizontal center of a node in root coordinates, used to compare a column heading with a
        // day cell.
        fun x(node: SemanticsNodeInteraction) = node.fetchSemanticsNode().boundsInRoot.center.x
        // hasText matches "1" exactly, and hasClickAction leaves out the heading row. If the month
        // starts on a Wednesday, dayOfWeek.value 3 gives index 2, "三", and the two centers must
        // agree within 1px.
        assertEquals(x(rule.onNodeWithText(weekday)), x(rule.onNode(hasText("1") and hasClickAction())), 1f)
    }

    @Test fun medicineDoseAndIllnessCheckInTakeFromTheBox() {
        click("药品")
        click("＋添加")
        type("药品名", "布洛芬")
        type("一次几片", "2")
        type("总数（片）", "20")
        type("余量（片）", "20")
        click("保存")
        until("medicine stored") { stored().medicines.size == 1 }
        // A dose of 2 out of a box of 20 leaves 18; the illness check-in below takes another 2,
        // leaving 16.
        click("吃一次（-2）")
        until("dose taken") { stored().medicines.single().boxes.single().remainingCount == 18 }

        click("＋ 添加病情")
        type("病情名称", "感冒")
        // Tapping the medicine's name in the illness form links it; the assertion below checks the
        // link by name.
        click("布洛芬")
        click("保存")
        until("illness stored") { stored().settings.sickList.size == 1 }
        assertEquals(listOf("布洛芬"), stored().settings.sickList.single().medicines.map { it.name })
        click("感冒")
        click("打卡")
        until("illness dose taken from the box") {
            stored().run { settings.sickList.single().logs.size == 1 && medicines.single().boxes.single().remainingCount == 16 }
        }
        // The open sheet follows the check-in, as the list's tag does.
        val progress = "1/${SickLogic.listSummary(stored().settings.sickList, today).single().need} 次"
        until("progress in the list and the sheet") { rule.onAllNodesWithText(progress).fetchSemanticsNodes().size == 2 }
        // Recovery moves the illness out of sickList into sickArchive.
        click("康复")
        until("archived") { stored().settings.sickList.isEmpty() && stored().settings.sickArchive.size == 1 }
    }

    @Test fun retainerChangeRecordedThenHistoryEntryDeleted() {
        click("牙套")
        click("记录换牙套日期")
        // Saves without typing, so the form's prefilled date is used; the test expects that date
        // to be today.
        click("保存")
        until("recorded") { stored().settings.retainerHistory.size == 1 }
        assertEquals(today, stored().settings.retainerLastChange)
        click("删除")
        until("history entry deleted") { stored().settings.retainerHistory.isEmpty() }
    }

    @Test fun retainerBlankDateSavesNothing() {
        click("牙套")
        click("记录换牙套日期")
        type("更换日期", "")
        click("保存")
        // There is no change to wait for, so a fixed 20 idle rounds give any write time to land
        // before checking that nothing was stored.
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        assertTrue(stored().settings.retainerHistory.isEmpty())
        assertEquals(null, stored().settings.retainerLastChange)
    }

    @Test fun trashedTodoRestoredAndOtherEntryPurged() {
        // Trash entries are seeded through the repository rather than the UI; the memo's entry
        // gets a time one minute earlier through makeEntry's third argument.
        val repo = (rule.activity.application as LifeApplication).repository
        runBlocking {
            repo.replaceAll(repo.snapshot().copy(trash = listOf(
                TrashLogic.makeEntry("todo", """{"id":"t1","title":"交报告","date":"$today"}"""),
                TrashLogic.makeEntry("memo", """{"id":"m1","content":"带伞"}""", Instant.now().minusSeconds(60)),
            )))
        }
        click("回收站")
        until("rows shown") { shown("交报告") && shown("带伞") }
        click("恢复", 0)
        until("todo restored") { stored().todos.map { it.title } == listOf("交报告") && stored().trash.size == 1 }
        // Purging the remaining entry removes it from the trash without restoring the memo, hence
        // the empty memos.
        click("彻底删除")
        until("purged") { stored().trash.isEmpty() }
        assertTrue(stored().memos.isEmpty())
    }
}
