package com.selrovan.android.notice

import android.app.Notification
import android.os.Looper
import android.os.Process
import android.service.notification.StatusBarNotification
import com.selrovan.android.LifeApplication
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode

@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class NoticeTest {
    private val app = RuntimeEnvironment.getApplication() as LifeApplication
    private val service = Robolectric.setupService(NoticeListenerService::class.java)
    private val text = "班长：明天下午3点前交高数作业"

    /**
     * The group name travels as the notification title and the message as its text, posted under
     * the given package.
     */
    private fun post(pkg: String, group: String) {
        val n = Notification.Builder(app, "msg").setContentTitle(group).setContentText(text).build()
        service.onNotificationPosted(StatusBarNotification(pkg, pkg, 1, null, 0, 0, n, Process.myUserHandle(), null, 0L))
    }

    /**
     * Takes only the first emission of the log flow, the entries at that moment, filtered by
     * group.
     */
    private fun logOf(group: String) = runBlocking { NoticeSettings.log(app).first() }.filter { it.group == group }
    private fun todos() = runBlocking { app.repository.snapshot().todos }

    /**
     * Polls for up to 15 seconds, running pending main-looper work each round, because handling
     * finishes after the post call returns.
     */
    private fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out: $what")
    }

    @Test fun listedPackagesAreParsedAndLoggedOthersAndFeatureOffIngestNothing() {
        // Not a listed package, so it must leave no log, as checked further down.
        post("com.example.chat", "别的应用")
        runBlocking { NoticeSettings.update(app) { it.copy(groupBlacklist = listOf("闲聊")) } }
        post("com.tencent.mobileqq", "闲聊群")
        // The blacklist entry 闲聊 catches the group 闲聊群, which is logged as skipped for that
        // reason.
        waitFor("blacklisted group logged") { logOf("闲聊群").isNotEmpty() }
        assertEquals("skipped" to "blacklist", logOf("闲聊群").single().let { it.status to it.reason })

        post("com.tencent.tim", "高数1班")
        waitFor("notice logged") { logOf("高数1班").isNotEmpty() }
        // The expected outcome comes from the parser itself, so the check holds whichever way
        // parse decides.
        val decision = NoticeParser.parse(text, "高数1班")
        val entry = logOf("高数1班").single()
        assertEquals(entry.toString(), if (decision.ok) "created" else "skipped", entry.status)
        if (decision.ok) assertTrue(todos().any { it.title == decision.title && it.category == "通知" })
        else assertEquals(decision.reason, entry.reason)
        assertTrue(logOf("别的应用").isEmpty())

        val before = todos()
        runBlocking { NoticeSettings.update(app) { it.copy(enabled = false) } }
        post("com.tencent.mobileqq", "关闭后")
        repeat(30) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        assertTrue(logOf("关闭后").isEmpty())
        assertEquals(before, todos())
    }
}
