/*
 * Binds three widget providers at three widths each through Robolectric's shadow AppWidgetManager,
 * then checks that every widget first shows its empty text and no lines. It then writes ten
 * courses, exams and habits through an AppViewModel and waits for each widget to show as many
 * lines as its width allows, plus a last line for the rest. waitFor polls for up to 15 seconds,
 * idling the main looper each time, and treats a condition that throws as not yet met.
 */
package com.selrovan.android.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.selrovan.android.LifeApplication
import com.selrovan.android.R
import com.selrovan.android.data.AppViewModel
import com.selrovan.android.domain.addDays
import com.selrovan.android.domain.model.CourseSlot
import com.selrovan.android.domain.model.ExamItem
import com.selrovan.android.domain.model.HabitItem
import com.selrovan.android.domain.model.Semester
import com.selrovan.android.domain.todayKey
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode

@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class WidgetsTest {
    /**
     * The test's application is cast to LifeApplication to reach its repository.
     */
    private val app = RuntimeEnvironment.getApplication() as LifeApplication
    private val mgr = AppWidgetManager.getInstance(app)

    private fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            // A throwing condition, such as a view not found yet, counts as false rather than
            // failing the test.
            if (runCatching(cond).getOrDefault(false)) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out: $what")
    }

    /**
     * Every provider is created with the widget_schedule layout; the min-width option is then set
     * on the new id.
     */
    private fun bind(cls: Class<out AppWidgetProvider>, widthDp: Int): Int =
        shadowOf(mgr).createWidget(cls, R.layout.widget_schedule).also {
            mgr.updateAppWidgetOptions(it, Bundle().apply { putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, widthDp) })
        }

    private fun view(id: Int) = shadowOf(mgr).getViewFor(id)
    private fun text(id: Int, viewId: Int) = view(id).findViewById<TextView>(viewId)!!.text.toString()
    private fun lines(id: Int): List<String> {
        val box = view(id).findViewById<ViewGroup>(R.id.w_lines)!!
        // A hidden lines box counts as no lines, whatever children it may still hold.
        if (box.visibility != View.VISIBLE) return emptyList()
        return (0 until box.childCount).map { (box.getChildAt(it) as TextView).text.toString() }
    }

    @Test fun widgetsShowEmptyStateThenAppDataByWidthAndRefreshOnEdit() {
        val vm = AppViewModel(app)
        // Waits until the repository's settings report scheduleMerged before any widget is
        // checked.
        waitFor("start-up migration") { runBlocking { app.repository.settings().scheduleMerged } }
        val kinds = listOf(ScheduleWidgetProvider::class.java, ExamWidgetProvider::class.java, HabitWidgetProvider::class.java)
        val empty = listOf("今天没有课 🎉", "没有待考科目 🎉", "还没有习惯，去 App 里加一个吧")
        // Width in dp mapped to the expected number of item lines: 100 gives 3, 200 gives 5 and
        // 320 gives 8.
        val widths = mapOf(100 to 3, 200 to 5, 320 to 8)
        // ids[k][w] is the widget of kind k at the w-th width, in the map's order.
        val ids = kinds.map { cls -> widths.keys.map { bind(cls, it) } }
        ids.forEachIndexed { k, group ->
            group.forEach { id -> waitFor("empty ${kinds[k].simpleName}") { text(id, R.id.w_empty) == empty[k] && lines(id).isEmpty() } }
        }

        val today = LocalDate.now()
        val key = todayKey()
        // Ten of each: courses in periods 1 to 10 today, exams from today + 2 to today + 11, so
        // the nearest has two days left, and habits 1 to 4 checked in today.
        vm.update { d ->
            d.copy(
                semesters = listOf(Semester(id = "s1", name = "本学期", startDate = today.toString())),
                courseSlots = (1..10).map { CourseSlot(id = "c$it", semesterId = "s1", name = "课$it", dayOfWeek = today.dayOfWeek.value, startPeriod = it, endPeriod = it) },
                exams = (1..10).map { ExamItem(id = "e$it", subject = "考$it", date = addDays(key, it + 1L)) },
                habits = (1..10).map { HabitItem(id = "h$it", name = "习$it", logs = if (it <= 4) listOf(key) else emptyList()) },
            )
        }
        // 首行：今天第 1 节课 / 最近的考试（▶，还剩 2 天）/ 今天已打卡的习惯；末行：超出档位的条数
        val firsts = listOf(listOf("第1-1节", "课1"), listOf("▶ ", "考1", "2天"), listOf("✓ 习1"))
        // The schedule's last line gives the total; the others give what is left, for example at
        // 200dp with 5 lines, "…还有 5 场".
        val more = listOf<(Int) -> String>({ "…共 10 节" }, { "…还有 ${10 - it} 场" }, { "…还有 ${10 - it} 个" })
        ids.forEachIndexed { k, group ->
            group.zip(widths.values).forEach { (id, cap) ->
                waitFor("${kinds[k].simpleName} with $cap lines") { lines(id).size == cap + 1 }
                val shown = lines(id)
                assertTrue(shown.toString(), firsts[k].all { shown[0].contains(it) })
                assertEquals(more[k](cap), shown.last())
            }
        }
        // The narrowest habit widget's date field shows checked-in over total: 4 of the 10 habits.
        assertEquals("4/10", text(ids[2][0], R.id.w_date))
        assertEquals(View.VISIBLE, view(ids[2][0]).findViewById<View>(R.id.w_date)!!.visibility)
    }
}
