package com.selrovan.android.ui

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeUp
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.selrovan.android.domain.addDays
import com.selrovan.android.domain.monthKeyOf
import com.selrovan.android.domain.startOfWeek
import com.selrovan.android.domain.todayKey
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.ConscryptMode

/** The to-do tab's jobs, from the app's start through MainActivity. */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class TodoScreenTest : FromStart("待办") {
    /**
     * Read once when the test object is built, and used as the day the list starts on.
     */
    private val today = todayKey()

    // Opens the form (＋ or a row) and drags its sheet up to full height, as a user would.
    private fun open(what: String, sheet: String) { tap(what); rule.onNodeWithText(sheet).performTouchInput { swipeUp() } }

    /**
     * The chips are tapped by their labels, such as a repeat like "每天" or a category like "生活".
     */
    private fun add(title: String, vararg chips: String, date: String? = null) {
        open("＋", "新建待办")
        field("标题").performTextInput(title)
        // The date field is cleared first so the typed date replaces the one already there.
        if (date != null) field("日期").run { performTextClearance(); performTextInput(date) }
        chips.forEach(::tap)
        tap("保存")
        rule.waitUntil(5_000) { stored().todos.any { it.title == title } }
        // The list gets the stored to-do after Room's change notice; it lists the shown day's only.
        if (date == null) shows(title)
    }

    @Test fun addATodo() {
        add("买牛奶")
        assertEquals(listOf("买牛奶" to today), stored().todos.map { it.title to it.date })
    }

    @Test fun editStaysAnEdit() {
        add("买牛奶")
        open("买牛奶", "编辑待办")
        field("标题").run { performTextClearance(); performTextInput("买酸奶") }
        tap("保存")
        gone("买牛奶")
        shows("买酸奶")
        assertEquals(listOf("买酸奶"), stored().todos.map { it.title })
    }

    @Test fun markDoneThenShowDone() {
        add("跑步")
        rule.onNodeWithText("☐").performClick()
        gone("跑步")
        tap("☐ 显示已完成")
        shows("☑")
        shows("跑步")
        assertEquals(true, stored().todos.single().done)
    }

    @Test fun deleteMovesToTrash() {
        add("扔垃圾")
        tap("删除")
        gone("扔垃圾")
        rule.waitUntil(5_000) { stored().trash.isNotEmpty() }
        assertEquals(listOf("todo"), stored().trash.map { it.type })
        assertEquals(emptyList<Any>(), stored().todos)
    }

    @Test fun repeatingTodoMovesOnWhenDone() {
        add("背单词", "每天")
        rule.onNodeWithText("☐").performClick()
        gone("背单词")
        tap("›")
        shows("背单词")
        assertEquals(listOf("daily" to addDays(today, 1)), stored().todos.map { it.repeat to it.date })
    }

    /**
     * From tomorrow, the week view labels the start of tomorrow's week; "‹" steps back seven days,
     * to today + 1 − 7 = today − 6. The month view then shows that day's month, and "›" moves one
     * month on.
     */
    @Test fun switchViewsAndStep() {
        rule.onNodeWithText(today).assertExists()
        tap("›")
        shows(addDays(today, 1))
        tap("周")
        shows("${startOfWeek(addDays(today, 1))} 起")
        tap("‹")
        shows("${startOfWeek(addDays(today, -6))} 起")
        tap("月")
        shows(monthKeyOf(addDays(today, -6)))
        tap("›")
        shows(monthKeyOf(LocalDate.parse(addDays(today, -6)).plusMonths(1).toString()))
    }

    /**
     * 交作业 is dated two days back so that it counts as overdue; the category filter is reset with
     * "全部分类" before the overdue filter is applied.
     */
    @Test fun filterByCategoryOverdueAndDone() {
        add("写报告")
        add("买菜", "生活")
        add("交作业", date = addDays(today, -2))
        tap("全部分类 ▾")
        // Limits the match to the popup menu, because the same text can also appear outside it.
        rule.onNode(hasText("生活") and hasAnyAncestor(isPopup())).performClick()
        gone("写报告")
        rule.onNodeWithText("买菜").assertExists()
        tap("生活 ▾")
        tap("全部分类")
        tap("☐ 只看逾期")
        shows("交作业")
        gone("买菜")
    }

    @Test fun emptyTitleShowsMessageAndAddsNothing() {
        open("＋", "新建待办")
        tap("保存")
        shows("待办标题不能为空")
        assertEquals(emptyList<Any>(), stored().todos)
    }
}
