/*
 * Drives the Home tab through the real MainActivity. Each test first waits for the view model's
 * start-up migration to set scheduleMerged. It then writes seed data through the view model and
 * checks the screen's text or reads the stored AppData back through vm.snapshot(). The drain rule
 * is ordered before the compose rule, so the main looper is idled after the activity closes.
 * Unlike the FromStart subclasses, this class does not clear the view-model factory.
 */
package com.selrovan.android.ui

import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import com.selrovan.android.MainActivity
import com.selrovan.android.data.AppViewModel
import com.selrovan.android.domain.HomeLogic
import com.selrovan.android.domain.LunarLogic
import com.selrovan.android.domain.model.AppData
import com.selrovan.android.domain.model.MemoItem
import com.selrovan.android.domain.model.TodoItem
import com.selrovan.android.domain.todayKey
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode

/** The Home tab's jobs, each through the real MainActivity (a tall screen keeps every card composed). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp")
@ConscryptMode(ConscryptMode.Mode.OFF)
class HomeTest {
    @get:Rule(order = 0) val drain = DrainMainLooper()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    /**
     * This is a getter, not a stored value, because rule.activity exists only after the compose
     * rule has launched the activity, so the view model is looked up on each use.
     */
    private val vm get() = ViewModelProvider(rule.activity)[AppViewModel::class.java]
    /**
     * The same date key feeds both the seeded items and the HomeLogic call that rebuilds the
     * expected sheet text, so both sides agree on the day.
     */
    private val today = todayKey()

    private fun stored(): AppData = runBlocking { vm.snapshot() }

    /**
     * Every wait in this class allows 10 seconds, twice the limit of the FromStart helpers.
     */
    private fun waitFor(cond: () -> Boolean) = rule.waitUntil(10_000) { cond() }

    // Seeds data once the view model's start-up migration has settled, then waits for the screen.
    private fun seed(shown: String, block: (AppData) -> AppData) {
        // Seeding before the migration has settled could let its own write land after the seed and
        // overwrite it.
        waitFor { stored().settings.scheduleMerged }
        // The block gets the current AppData and returns the new one, so seeds copy it and change
        // only what they need.
        vm.update { block(it) }
        waitFor { rule.onAllNodes(hasText(shown)).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test fun opensOnHomeWithDateLunarLineAndWeekOfTerm() {
        // A term start 14 days back puts today in week 3: days 0 to 6 are week 1, days 7 to 13
        // week 2, and day 14 week 3.
        val start = LocalDate.parse(today).minusDays(14).toString()
        seed("${LunarLogic.homeLunarLine(today)} · 教学第3周") {
            it.copy(settings = it.settings.copy(semesterStart = start), todos = listOf(TodoItem(id = "t1", title = "交报告", date = today)))
        }
        waitFor { rule.onAllNodes(hasText("交报告")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("今日待办").assertExists()
        rule.onNodeWithText("快速备忘").assertExists()
    }

    /**
     * An empty submit only shows the warning; the memo list must still be empty afterwards.
     */
    @Test fun addingAMemoStoresAndShowsIt_anEmptyOneOnlyWarns() {
        waitFor { stored().settings.scheduleMerged }
        rule.onNodeWithText("记录").performClick()
        waitFor { rule.onAllNodes(hasText("先写点内容")).fetchSemanticsNodes().isNotEmpty() }
        assertTrue(stored().memos.isEmpty())

        // The spaces around the text are trimmed before storing, as the assertion below expects
        // exactly 带伞.
        rule.onNode(hasSetTextAction()).performTextInput("  带伞 ")
        rule.onNodeWithText("记录").performClick()
        waitFor { stored().memos.isNotEmpty() }
        assertEquals(listOf("带伞"), stored().memos.map { it.content })
        waitFor { rule.onAllNodes(hasText("带伞")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("共 1 条").assertExists()
    }

    @Test fun deletingAMemoRemovesIt() {
        seed("带伞") { it.copy(memos = listOf(MemoItem(id = "m1", content = "带伞"))) }
        rule.onNodeWithText("删").performClick()
        waitFor { stored().memos.isEmpty() }
        waitFor { rule.onAllNodes(hasText("带伞")).fetchSemanticsNodes().isEmpty() }
    }

    @Test fun markingATodayPlanTodoDoneStoresIt() {
        seed("交报告") { it.copy(todos = listOf(TodoItem(id = "t1", title = "交报告", date = today))) }
        // the circle beside the title: the one clickable there without text
        rule.onNode(hasClickAction() and hasAnySibling(hasText("交报告")) and !hasText("", substring = true)).performClick()
        waitFor { stored().todos.single().done }
    }

    @Test fun aSummaryChipOpensItsSheet() {
        seed("交报告") { it.copy(todos = listOf(TodoItem(id = "t1", title = "交报告", date = today))) }
        // Several nodes may carry this text; the first clickable one is taken.
        rule.onAllNodes(hasText("今日计划") and hasClickAction())[0].performClick()
        val d = stored()
        // The expected sheet text is rebuilt from the stored data with the same HomeLogic export,
        // so the screen is compared against the app's own output rather than fixed text.
        val home = HomeLogic.buildHomeData(d.todos, d.memos, d.materials, d.habits, d.exams, d.courses, today)
        rule.onNodeWithText(HomeLogic.exportTodayPlanText(home, today)).assertExists()
    }

    /**
     * This method-level Config replaces the class's tall screen with a wide, shorter one.
     */
    @Config(qualifiers = "w1000dp-h700dp")
    @Test fun wideLayoutPutsTheTabsInASideNavLeftOfHome() {
        val tab = rule.onNodeWithText("首页").getBoundsInRoot()
        val memo = rule.onNodeWithText("快速备忘").getBoundsInRoot()
        // The tab label must end left of the memo card and sit higher, so the tabs form a column
        // beside Home rather than a bar under it.
        assertTrue("$tab vs $memo", tab.right <= memo.left && tab.top < memo.top)
    }
}
