package com.selrovan.android.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.selrovan.android.LifeApplication
import com.selrovan.android.R
import com.selrovan.android.domain.HabitsLogic
import com.selrovan.android.domain.todayKey
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** Habit check-in widget: lists the habits with today's check-in state and
 *  their streaks, plus a done/total progress line. The amount of detail per
 *  line follows the widget's size tier. */
class HabitWidgetProvider : AppWidgetProvider() {

    override fun onUpdate(context: Context, mgr: AppWidgetManager, ids: IntArray) {
        ids.forEach { render(context, mgr, it) }
    }

    override fun onAppWidgetOptionsChanged(
        context: Context,
        mgr: AppWidgetManager,
        appWidgetId: Int,
        newOptions: Bundle,
    ) {
        super.onAppWidgetOptionsChanged(context, mgr, appWidgetId, newOptions)
        render(context, mgr, appWidgetId)
    }

    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        if (intent.action == "com.selrovan.android.widget.ACTION_REFRESH") updateAll(context)
    }

    companion object {
        private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        // One render at a time, in the order they start: a later one reads newer data and must draw last.
        private val renders = Mutex()

        data class Item(val name: String, val done: Boolean, val streak: Int)

        fun updateAll(ctx: Context) {
            val mgr = AppWidgetManager.getInstance(ctx)
            val ids = ctx.idsOf(HabitWidgetProvider::class.java)
            for (id in ids) render(ctx, mgr, id)
        }

        private fun render(ctx: Context, mgr: AppWidgetManager, appWidgetId: Int) {
            val tier = tierOf(mgr, appWidgetId)
            scope.launch { renders.withLock {
                // A failed load falls back to an empty list; drawing errors are swallowed.
                val (items, done, total) = runCatching { load(ctx) }.getOrDefault(Triple(emptyList(), 0, 0))
                runCatching { draw(ctx, mgr, appWidgetId, items, done, total, tier) }
            } }
        }

        /** One body line per habit; wider tiers add today's state and the streak. */
        internal fun lineOf(item: Item, tier: Tier): String {
            val mark = if (item.done) "✓" else "○"
            return when (tier) {
                Tier.NARROW -> WidgetMarks.line(mark, item.name)
                Tier.NORMAL -> buildString {
                    append(WidgetMarks.line(mark, item.name))
                    if (item.streak > 0) append("  连").append(item.streak).append("天")
                }
                Tier.WIDE -> buildString {
                    append(WidgetMarks.line(mark, item.name))
                    append(if (item.done) "  今天已打" else "  今天未打")
                    if (item.streak > 0) append("  ·连").append(item.streak).append("天")
                }
            }
        }

        internal fun progressText(done: Int, total: Int): String = "$done/$total"

        private suspend fun load(ctx: Context): Triple<List<Item>, Int, Int> {
            val repository = (ctx.applicationContext as? LifeApplication)?.repository
                ?: return Triple(emptyList(), 0, 0)
            val today = todayKey()
            val data = repository.snapshot()
            val items = data.habits.map {
                Item(it.name, HabitsLogic.isLoggedToday(it, today), HabitsLogic.streak(it, today))
            }
            return Triple(items, items.count { it.done }, items.size)
        }

        private fun draw(
            ctx: Context,
            mgr: AppWidgetManager,
            appWidgetId: Int,
            items: List<Item>,
            done: Int,
            total: Int,
            tier: Tier,
        ) {
            // Title in the header, progress in the date line, one line per
            // habit in the body (capped by the tier, with a "more" line).
            val views = baseViews(
                ctx, R.layout.widget_schedule, HabitWidgetProvider::class.java,
                "习惯打卡", tier, 301, 302,
            )
            views.setTextViewText(R.id.w_date, progressText(done, total))
            views.setViewVisibility(R.id.w_date, View.VISIBLE)
            val cap = tier.maxItems
            if (items.isEmpty()) {
                showEmpty(views, "还没有习惯，去 App 里加一个吧")
            } else {
                hideEmpty(views)
                items.take(cap).forEach { views.appendLine(ctx, lineOf(it, tier)) }
                if (items.size > cap) views.appendMoreLine(ctx, "…还有 ${items.size - cap} 个")
            }
            mgr.updateAppWidget(appWidgetId, views)
        }
    }
}
