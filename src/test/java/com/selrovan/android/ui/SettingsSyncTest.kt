/*
 * Tests the account, sync, conflict and cloud backup screens against a Python server started once
 * for the whole class. Each test instance builds its user name from nanoTime, so each test gets
 * its own server account. openSettings clears SyncAccountStore first, because that store outlives
 * each test's application. A second HttpSyncTransport, other, talks to the same server as another
 * device would. until idles the main looper before each check, so work that resumes there gets
 * done.
 */
package com.selrovan.android.ui

import android.os.Looper
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.selrovan.android.LifeApplication
import com.selrovan.android.MainActivity
import androidx.lifecycle.ViewModelProvider
import com.selrovan.android.data.AppViewModel
import com.selrovan.android.data.BackupClient
import com.selrovan.android.data.HttpSyncTransport
import com.selrovan.android.data.SyncAccountStore
import com.selrovan.android.data.SyncItem
import com.selrovan.android.domain.model.TodoItem
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode

/** Settings → account, sync, sync record and cloud backups, from the app's start, against stubs/server.py. */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(qualifiers = "w400dp-h1600dp")
class SettingsSyncTest {
    companion object {
        private lateinit var server: Process
        lateinit var base: String

        @BeforeClass @JvmStatic fun startServer() {
            // Port 0 lets the server choose a free port; the text after " on " in its first output
            // line is the base URL that every client here uses.
            server = ProcessBuilder("python3", "stubs/server.py", "--port", "0").redirectErrorStream(true).start()
            base = server.inputStream.bufferedReader().readLine().substringAfter(" on ")
        }

        /**
         * Stops the process after the last test, so no server is left running.
         */
        @AfterClass @JvmStatic fun stopServer() { server.destroy() }
    }

    @get:Rule(order = 0) val drain = DrainMainLooper()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()
    private val app get() = rule.activity.application as LifeApplication
    // the activity's view model: under Robolectric it can hold the first test's application
    private val repo get() = ViewModelProvider(rule.activity)[AppViewModel::class.java].repository()
    private val user = "u" + System.nanoTime()
    /**
     * Reads base from the companion, which is already set because the BeforeClass method runs
     * before any test instance is built.
     */
    private val other = HttpSyncTransport(base)

    /**
     * cond is a suspend function so it can call suspend reads such as BackupClient.list. It runs
     * inside runBlocking after each looper idle, for up to 15 seconds.
     */
    private fun until(what: String, cond: suspend () -> Boolean) =
        rule.waitUntil(what, 15_000) { shadowOf(Looper.getMainLooper()).idle(); runBlocking { cond() } }

    /**
     * When a text appears more than once, the last match is clicked.
     */
    private fun click(text: String) = rule.onAllNodesWithText(text).onLast().apply { runCatching { performScrollTo() } }.performClick()
    private fun type(label: String, value: String) =
        rule.onNode(hasSetTextAction() and hasText(label)).performTextReplacement(value)

    private fun openSettings() {
        SyncAccountStore.logout(app) // DataStore outlives one test's application
        SyncAccountStore.clearHistory(app)
        SyncAccountStore.setLastSyncAt(app, 0)
        click("更多")
        click("设置")
    }

    private fun signIn(register: Boolean, password: String = "pw") {
        type("同步服务地址", base)
        // Clicks the first node with the mode's text before the fields are filled; the final click
        // in signIn goes to the last such node.
        rule.onAllNodesWithText(if (register) "注册" else "登录").onFirst().performClick()
        type("用户名", user)
        type("密码", password)
        click(if (register) "注册" else "登录")
    }

    private fun titleOf(id: String) = runBlocking { repo.snapshot() }.todos.firstOrNull { it.id == id }?.title
    /**
     * Reads the server's copy as another client would: it logs in with password pw and pulls with
     * null as the second argument.
     */
    private fun serverTitle(id: String): String? = runBlocking {
        val token = other.login(user, "pw").token
        other.pull(token, null).items.firstOrNull { it.id == id }
            ?.let { (it.body.jsonObject["title"] as JsonPrimitive).content }
    }

    @Test fun registerLogOutAndLogInAgain() {
        openSettings()
        signIn(register = true)
        until("registered and synced") { SyncAccountStore.lastSyncAt(app) > 0 }
        rule.onAllNodesWithText("已登录：$user", substring = true).onFirst().assertExists()
        click("退出登录")
        until("logged out") { !SyncAccountStore.loggedIn(app) }
        signIn(register = false)
        until("logged in") { SyncAccountStore.loggedIn(app) }
        assertEquals(user, SyncAccountStore.username(app))
        // the sync that the login starts writes the screen's state from its own thread: let it end
        // here, not while the test is torn down (see DrainMainLooper)
        until("login's sync done") { rule.onAllNodesWithText("上次同步：刚刚", substring = true).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test fun wrongPasswordShowsTheServersErrorAndChangesNothing() {
        runBlocking { other.register(user, "pw") }
        openSettings()
        signIn(register = false, password = "wrong")
        until("error shown") { rule.onAllNodesWithText("失败：用户名或密码不对").fetchSemanticsNodes().isNotEmpty() }
        assertFalse(SyncAccountStore.loggedIn(app))
        // A failed login stores no user name, and username reads back empty.
        assertEquals("", SyncAccountStore.username(app))
    }

    @Test fun syncSendsLocalItemsBringsOthersBackAndRevertsAConflict() {
        // Saved before signing in, so the first sync has to upload it.
        runBlocking { repo.saveTodos(listOf(TodoItem(id = "t1", title = "本地的"))) }
        openSettings()
        signIn(register = true)
        until("first sync") { SyncAccountStore.lastSyncAt(app) > 0 }
        assertEquals("本地的", serverTitle("t1"))

        runBlocking { repo.saveTodos(listOf(TodoItem(id = "t1", title = "我改的"))) }
        // syncTimes is keyed by table and id; the first value of the pair is the local change
        // time, used as the base for the remote timestamps below.
        val mine = runBlocking { repo.syncTimes() }.getValue("todos" to "t1").first
        val json = Json { encodeDefaults = true }
        fun item(id: String, title: String, at: Long) =
            SyncItem("todos", id, at, null, json.encodeToJsonElement(TodoItem.serializer(), TodoItem(id = id, title = title)))
        runBlocking {
            // The remote t1 is one unit newer than the local edit, so the pull takes it and logs
            // t1 as a conflict. t2 is new to this device.
            other.push(other.login(user, "pw").token, listOf(item("t1", "别处改的", mine + 1), item("t2", "别处的", mine)), null, 0)
        }
        click("立即同步")
        until("pulled") { titleOf("t2") == "别处的" && titleOf("t1") == "别处改的" }
        until("conflict logged") { SyncAccountStore.history(app).map { it.id } == listOf("t1") }

        click("同步记录")
        // Reverting restores the local version, uploads it, and removes the conflict from the
        // history.
        click("改回我那版")
        until("reverted and uploaded") { titleOf("t1") == "我改的" && serverTitle("t1") == "我改的" }
        until("conflict cleared") { SyncAccountStore.history(app).isEmpty() }
    }

    @Test fun backUpListRestoreAndDelete() {
        runBlocking { repo.saveTodos(listOf(TodoItem(id = "t1", title = "备份里的"))) }
        openSettings()
        signIn(register = true)
        until("first sync") { SyncAccountStore.lastSyncAt(app) > 0 }
        click("同步记录")
        click("立即备份到云端")
        // Waits until exactly one 恢复 button shows, meaning the new backup is listed.
        until("backup listed") { rule.onAllNodesWithText("恢复").fetchSemanticsNodes().size == 1 }

        runBlocking { repo.saveTodos(listOf(TodoItem(id = "t9", title = "后来的"))) }
        click("恢复")
        click("覆盖本地数据")
        until("restored") { runBlocking { repo.snapshot() }.todos.map { it.title } == listOf("备份里的") }

        val token = SyncAccountStore.token(app)
        // Counted on the server directly; the screen's list is refreshed only by the next click.
        assertEquals(2, runBlocking { BackupClient.list(base, token) }.size) // the snapshot and the safety copy
        click("刷新列表")
        until("both listed") { rule.onAllNodesWithText("删除").fetchSemanticsNodes().size == 2 }
        // With two 删除 buttons shown, click takes the last one.
        click("删除")
        until("one deleted") { BackupClient.list(base, token).size == 1 }
        until("list reloaded") { rule.onAllNodesWithText("删除").fetchSemanticsNodes().size == 1 } // as above
    }
}
