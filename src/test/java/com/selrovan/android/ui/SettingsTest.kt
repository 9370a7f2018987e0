/*
 * Checks the settings cards from app start. openCard goes through 更多 and 设置, then scrolls the
 * first index-scrollable list to the card with the given title. Each test changes one control, and
 * settingsUntil polls the stored AppSettings through the activity's view-model repository until
 * the change lands. screenUntil idles the main looper before each check, so results that resume
 * there reach the screen.
 */
package com.selrovan.android.ui

import android.os.Looper
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import com.selrovan.android.MainActivity
import com.selrovan.android.ai.AiSecrets
import com.selrovan.android.data.AppViewModel
import com.selrovan.android.domain.addDays
import com.selrovan.android.domain.model.AppSettings
import com.selrovan.android.domain.model.ExamItem
import com.selrovan.android.domain.model.TodoItem
import com.selrovan.android.domain.todayKey
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode

/** The settings cards, from the app's start; each edit must reach the stored settings. */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(qualifiers = "w400dp-h1600dp")
class SettingsTest {
    @get:Rule(order = 0) val drain = DrainMainLooper()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()
    // the activity's view model: under Robolectric it can hold the first test's application
    private val repo get() = ViewModelProvider(rule.activity)[AppViewModel::class.java].repository()

    private fun screenUntil(what: String, cond: () -> Boolean) =
        rule.waitUntil(what, 10_000) { shadowOf(Looper.getMainLooper()).idle(); cond() }
    private fun settingsUntil(what: String, cond: (AppSettings) -> Boolean) = screenUntil(what) { cond(runBlocking { repo.settings() }) }
    private fun shown(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /** Opens Settings and scrolls to the card titled [card]. */
    private fun openCard(card: String) {
        click("更多")
        click("设置")
        // The list composes only what is near the view, so it scrolls by matcher until a node with
        // the card's title exists.
        rule.onAllNodes(hasScrollToIndexAction()).onFirst().performScrollToNode(hasText(card))
    }

    /**
     * Takes the last node with the text and scrolls it into view when it can; a failed scroll is
     * ignored.
     */
    private fun click(text: String) = rule.onAllNodesWithText(text).onLast().apply { runCatching { performScrollTo() } }.performClick()

    @Test fun semesterStart() {
        openCard("学期")
        // A substring match, so a label that only contains 开学日期 still finds the field.
        rule.onNode(hasSetTextAction() and hasText("开学日期", substring = true)).performTextReplacement("2026-02-23")
        click("保存开学日期")
        settingsUntil("semester start saved") { it.semesterStart == "2026-02-23" }
    }

    @Test fun removeTag() {
        openCard("分类")
        // Expects the tags to start as 工作 and 生活; tapping 工作 removes it.
        click("工作")
        settingsUntil("tag removed") { it.tags == listOf("生活") }
    }

    /** The top-bar chips above the page follow the keys switched in Settings and open their page. */
    @Test fun countdownChips() {
        val today = todayKey()
        runBlocking { repo.replaceAll(repo.snapshot().copy(exams = listOf(ExamItem("e1", "高数", addDays(today, 3))), todos = listOf(TodoItem("t1", "交报告", today)))) }
        openCard("今日待办") // the card's key chips, below its title
        screenUntil("both chips") { shown("距 高数 3 天") && shown("今日待办 1 件") }
        click("今日待办")
        screenUntil("todo chip gone") { shown("距 高数 3 天") && !shown("今日待办 1 件") }
        // Tapping a chip opens its page, here the exam countdown.
        click("距 高数 3 天")
        screenUntil("exams page") { shown("考试倒计时") }
    }

    @Test fun moduleVisibility() {
        openCard("显示的模块")
        click("每日待办")
        settingsUntil("todo hidden") { it.hiddenModules == listOf("todo") }
    }

    @Test fun aiKey() {
        openCard("AI")
        rule.onNode(hasSetTextAction() and hasText("API Key")).performTextReplacement("sk-test")
        click("保存 AI 设置")
        // The key is stored through AiSecrets rather than AppSettings, so it is checked there.
        rule.waitUntil("key stored", 10_000) { AiSecrets.apiKey(rule.activity) == "sk-test" }
    }
}
