/*
 * Renders today's course list into each home-screen widget instance, with the layout chosen by a
 * width tier. System updates, size changes and the custom refresh broadcast (through updateAll)
 * all end in render, which reads the tier and then launches a job on the shared IO scope. Inside
 * the shared mutex, loadTodayCourses turns the repository snapshot into Row values, lineOf formats
 * each row as text, and renderRows builds the views and pushes them. A failed load becomes an
 * empty list, so the widget shows its empty state instead of crashing the receiver.
 */
package com.selrovan.android.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.selrovan.android.LifeApplication
import com.selrovan.android.R
import com.selrovan.android.domain.CourseSchedule
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.time.LocalDate

/**
 * 今日课程 widget：按宽度三档（[Tier.NARROW] / [Tier.NORMAL] / [Tier.WIDE]）渲染当天课程。
 *
 * 第N节 时间映射与状态统一走 [CourseSchedule]，不在此内联。
 */
class ScheduleWidgetProvider : AppWidgetProvider() {

    /**
     * Each id gets its own render job, and the jobs queue on the shared mutex instead of drawing
     * in parallel.
     */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        appWidgetIds.forEach { render(context, appWidgetManager, it) }
    }

    override fun onAppWidgetOptionsChanged(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        newOptions: Bundle,
    ) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)
        // A resize can change the tier, so the instance is redrawn with the new row limit and line
        // format.
        render(context, appWidgetManager, appWidgetId)
    }

    override fun onReceive(context: Context, intent: Intent) {
        // The superclass dispatch still runs so that the standard widget broadcasts reach onUpdate
        // and the other callbacks; only the refresh action is handled here.
        super.onReceive(context, intent)
        if (intent.action == "com.selrovan.android.widget.ACTION_REFRESH") updateAll(context)
    }

    companion object {
        // widget 自有 scope；SupervisorJob：单次取数失败不影响其余任务。
        private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        // One render at a time, in the order they start: a later one reads newer data and must draw last.
        private val renders = Mutex()

        /**
         * Redraws every placed instance of this provider; with none placed, the id array is empty
         * and no job is launched.
         */
        fun updateAll(ctx: Context) {
            val mgr = AppWidgetManager.getInstance(ctx)
            val ids = mgr.getAppWidgetIds(ComponentName(ctx, ScheduleWidgetProvider::class.java))
            ids.forEach { render(ctx, mgr, it) }
        }

        /**
         * The tier is read before the launch, so the job uses the size known when the render was
         * requested; render returns at once and drawing happens later.
         */
        private fun render(context: Context, mgr: AppWidgetManager, id: Int) {
            val tier = tierOf(mgr, id)
            scope.launch { renders.withLock {
                // 取数与渲染各自兜底：单次 repo/LocalDate 异常不崩 receiver（也不毒 scope）。
                val rows = runCatching { loadTodayCourses(context) }.getOrElse { emptyList() }
                // A failure while building or pushing the views is swallowed, and the widget keeps
                // whatever it showed last.
                runCatching { renderRows(context, mgr, id, rows, tier) }
            } }
        }

        /**
         * Every field is a non-null string, and missing values are stored as empty strings so that
         * lineOf can skip them with isNotEmpty.
         */
        data class Row(
            val name: String,
            val period: String,
            val time: String,
            val location: String,
            val teacher: String,
            val status: String,
            val statusKey: String,
        )

        private suspend fun loadTodayCourses(ctx: Context): List<Row> {
            val app = ctx.applicationContext as? LifeApplication
            /**
             * Without the application's repository there is nothing to load, and the empty list
             * sends renderRows to the empty state.
             */
            val repo = app?.repository ?: return emptyList()
            val data = repo.snapshot()
            // 取首个未删除（deletedAt == null）的学期。
            val semester = data.semesters.firstOrNull { it.deletedAt == null } ?: return emptyList()
            /**
             * The date comes from the system clock in the default time zone each time a render
             * runs.
             */
            val today = LocalDate.now()
            return CourseSchedule.coursesOfDay(semester, data.courseSlots, today).map { slot ->
                val st = CourseSchedule.statusOf(semester, slot)
                // For startPeriod 3 and endPeriod 4 the period reads 第3-4节. A blank location or
                // teacher becomes an empty string, and a status missing from STATUS_TEXT gives
                // empty text, while statusKey keeps the enum name for markOf.
                Row(
                    name = slot.name,
                    period = "第${slot.startPeriod}-${slot.endPeriod}节",
                    time = CourseSchedule.timeRangeOf(semester, slot.startPeriod, slot.endPeriod),
                    location = slot.location?.takeIf { it.isNotBlank() }.orEmpty(),
                    teacher = slot.teacher?.takeIf { it.isNotBlank() }.orEmpty(),
                    status = CourseSchedule.STATUS_TEXT[st] ?: "",
                    statusKey = st.name,
                )
            }
        }

        /**
         * 状态标：LIVE ▶ / DONE ✓ / 其他 •。
         */
        internal fun markOf(statusKey: String): String = when (statusKey) {
            "LIVE" -> "▶"
            "DONE" -> "✓"
            else -> "•"
        }

        /**
         * 按档位拼装一行（纯 String，无 Android 资源依赖）：
         *   窄 → 标 第N-M节 name；
         *   常规 → 标 第N-M节 时间 name @地点 状态；
         *   宽 → 标 第N-M节 时间 name @地点 ·老师 状态。
         * 空字段跳过。
         */
        internal fun lineOf(
            r: Row,
            tier: Tier,
        ): String = when (tier) {
            Tier.NARROW -> WidgetMarks.line(markOf(r.statusKey), "${r.period} ${r.name}")
            // NORMAL and WIDE differ only in the teacher part. For example, with empty time and
            // status, name Math and location A101, the line is the mark-and-period text, then two
            // spaces, Math, then @A101.
            Tier.NORMAL -> buildString {
                append(WidgetMarks.line(markOf(r.statusKey), r.period))
                if (r.time.isNotEmpty()) append(" ").append(r.time)
                append("  ").append(r.name)
                if (r.location.isNotEmpty()) append(" @").append(r.location)
                if (r.status.isNotEmpty()) append("  ").append(r.status)
            }
            Tier.WIDE -> buildString {
                append(WidgetMarks.line(markOf(r.statusKey), r.period))
                if (r.time.isNotEmpty()) append(" ").append(r.time)
                append("  ").append(r.name)
                if (r.location.isNotEmpty()) append(" @").append(r.location)
                if (r.teacher.isNotEmpty()) append(" ·").append(r.teacher)
                if (r.status.isNotEmpty()) append("  ").append(r.status)
            }
        }

        /** 按 tier 填空态或逐行 appendLine，超量末尾追加「…共N节」。 */
        private fun renderRows(
            ctx: Context,
            mgr: AppWidgetManager,
            id: Int,
            rows: List<Row>,
            tier: Tier,
        ) {
            val views = baseViews(
                ctx, R.layout.widget_schedule, ScheduleWidgetProvider::class.java,
                "今日课程", tier, 101, 102,
            )
            // maxItems is 3, 5 or 8, depending on the tier.
            val max = tier.maxItems
            if (rows.isEmpty()) {
                showEmpty(views, "今天没有课 🎉")
            } else {
                hideEmpty(views)
                rows.take(max).forEach { appendLine(views, ctx, lineOf(it, tier)) }
                // In the NORMAL tier with 7 rows, the first 5 are drawn and then …共 7 节; with
                // exactly 5 rows, no extra line is added.
                if (rows.size > max) appendMoreLine(views, ctx, "…共 ${rows.size} 节")
            }
            // Sends the finished views for this one id and replaces what the instance showed
            // before.
            mgr.updateAppWidget(id, views)
        }
    }
}
