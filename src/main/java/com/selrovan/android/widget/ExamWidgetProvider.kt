/*
 * Draws a home-screen widget that lists exams not yet past, each with a day countdown and, where
 * review tasks exist, a done/total count. System updates, resizes and the refresh broadcast all
 * lead to render. render reads the size tier at once, then loads a repository snapshot through
 * ExamsLogic on a shared IO scope and builds RemoteViews. Renders take turns on one mutex. The
 * tier picks the wording of each line, and the first exam listed is marked as next.
 */
package com.selrovan.android.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.selrovan.android.LifeApplication
import com.selrovan.android.R
import com.selrovan.android.domain.ExamsLogic
import com.selrovan.android.domain.todayKey
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * 考试倒计时列表（未结束的考试科目）。
 * 带配套复习任务的显示完成度。
 * 临近的下一场考试突出 ▶。
 */
class ExamWidgetProvider : AppWidgetProvider() {

    override fun onUpdate(context: Context, mgr: AppWidgetManager, ids: IntArray) {
        ids.forEach { render(context, mgr, it) }
    }

    /**
     * Redraws on resize so the line format and the item cap match the new tier.
     */
    override fun onAppWidgetOptionsChanged(context: Context, mgr: AppWidgetManager, id: Int, newOptions: Bundle) {
        super.onAppWidgetOptionsChanged(context, mgr, id, newOptions)
        render(context, mgr, id)
    }

    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        // Only this custom action refreshes every widget; all other broadcasts are left to the
        // base class.
        if (intent.action == "com.selrovan.android.widget.ACTION_REFRESH") updateAll(context)
    }

    companion object {
        fun updateAll(ctx: Context) {
            val mgr = AppWidgetManager.getInstance(ctx)
            idsOf(ctx, ExamWidgetProvider::class.java).forEach { render(ctx, mgr, it) }
        }

        private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        // One render at a time, in the order they start: a later one reads newer data and must draw last.
        private val renders = Mutex()

        private fun render(context: Context, mgr: AppWidgetManager, id: Int) {
            // The tier is read before launching, so the coroutine draws with the size known when
            // the render was requested.
            val tier = tierOf(mgr, id)
            scope.launch { renders.withLock {
                // If loading fails, the list is empty and the widget shows its empty message
                // instead of stale lines; if drawing fails, the error is dropped and the widget is
                // left as it was.
                val items = runCatching { load(context) }.getOrDefault(emptyList())
                runCatching { draw(context, mgr, id, items, tier) }
            } }
        }

        private suspend fun load(context: Context): List<Item> {
            // Without the app's LifeApplication the list is empty, which draws as the
            // no-pending-exams message.
            val app = context.applicationContext as? LifeApplication ?: return emptyList()
            val repo = app.repository
            val data = repo.snapshot()
            val today = todayKey()
            return ExamsLogic.examOverview(data.exams, data.todos, today)
                .filter { it.status != "past" }
                .map { Item(it.exam.subject, it.days, it.reviewTotal, it.reviewRemaining) }
        }

        internal fun dayText(days: Int) = when (days) { 0 -> "今天"; 1 -> "1天"; else -> "${days}天" }
        internal fun reviewText(item: Item): String {
            if (item.reviewTotal <= 0) return ""
            // Clamped so a remaining count above the total shows 0: total 5 with 7 remaining gives
            // "复习 0/5", and total 5 with 2 remaining gives "复习 3/5".
            val done = (item.reviewTotal - item.reviewRemaining).coerceAtLeast(0)
            return "复习 $done/${item.reviewTotal}"
        }

        internal fun lineOf(item: Item, tier: Tier, isNext: Boolean = false): String {
            val head = if (isNext) "▶" else "•"
            return when (tier) {
                // Narrow lines put the day count first and drop the review text.
                Tier.NARROW -> WidgetMarks.line(head, "${dayText(item.days)} ${item.subject}")
                Tier.NORMAL -> buildString {
                    append(WidgetMarks.line(head, "${item.subject}  ${dayText(item.days)}"))
                    val r = reviewText(item)
                    if (r.isNotEmpty()) append("  ").append(r)
                }
                Tier.WIDE -> buildString {
                    append(WidgetMarks.line(head, item.subject))
                    append("  还有 ").append(dayText(item.days))
                    val r = reviewText(item)
                    if (r.isNotEmpty()) append("  ").append(r)
                }
            }
        }

        private fun draw(context: Context, mgr: AppWidgetManager, id: Int, items: List<Item>, tier: Tier) {
            val views = baseViews(
                context, R.layout.widget_schedule, ExamWidgetProvider::class.java,
                "考试倒计时", tier, 401, 402,
            )
            val cap = tier.maxItems
            if (items.isEmpty()) {
                showEmpty(views, "没有待考科目 🎉")
            } else {
                hideEmpty(views)
                // Index 0 gets the ▶ head, so the next exam is whichever comes first in
                // examOverview's order.
                items.take(cap).forEachIndexed { i, item ->
                    appendLine(views, context, lineOf(item, tier, isNext = i == 0))
                }
                // The rest collapse into one count line: 8 items with a cap of 5 add "…还有 3 场".
                if (items.size > cap) appendMoreLine(views, context, "…还有 ${items.size - cap} 场")
            }
            mgr.updateAppWidget(id, views)
        }

        data class Item(val subject: String, val days: Int, val reviewTotal: Int, val reviewRemaining: Int)
    }
}
