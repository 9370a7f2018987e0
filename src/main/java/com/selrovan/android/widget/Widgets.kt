/*
 * Holds RemoteViews helpers shared by widget providers that draw onto one layout. refreshAll sends
 * the app's refresh action as a broadcast, and baseViews sets the title, clears the line container
 * and wires the tap targets. showEmpty and hideEmpty switch between the empty text and the line
 * container, and appendLine and appendMoreLine add one inflated widget_line row each. A provider
 * calls baseViews first, because it clears old rows, then adds rows in display order and picks one
 * of the empty or line states.
 */
package com.selrovan.android.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RemoteViews
import com.selrovan.android.MainActivity
import com.selrovan.android.R

/** 通知三个桌面小组件重画（它们在 onReceive 里认这个动作）。 */
object Widgets {
    fun refreshAll(context: Context) {
        // setPackage limits this implicit broadcast to receivers in this app.
        context.sendBroadcast(Intent("com.selrovan.android.widget.ACTION_REFRESH").setPackage(context.packageName))
    }
}

/* 三个小组件共用的 RemoteViews 小工具：同一个布局 widget_schedule，标题 + 日期位 + 空态 + 行容器。 */

/** 该 provider 已放到桌面上的全部 id。 */
internal fun idsOf(ctx: Context, cls: Class<out AppWidgetProvider>): IntArray =
    AppWidgetManager.getInstance(ctx).getAppWidgetIds(ComponentName(ctx, cls))

@JvmName("idsOfContext")
internal fun Context.idsOf(cls: Class<out AppWidgetProvider>): IntArray = idsOf(this, cls)

/** 依小组件当前最小宽度（dp）取档位。 */
internal fun tierOf(mgr: AppWidgetManager, id: Int): Tier {
    // getInt returns 0 when the option is absent.
    val width = mgr.getAppWidgetOptions(id).getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH)
    // last picks the highest tier whose minDp does not exceed the width, assuming entries are
    // ordered by ascending minDp. If no tier matches it throws, so some tier must accept the
    // smallest width reported, 0 included.
    return Tier.entries.last { width >= it.minDp }
}

/** 标题、清空的行容器；点整块打开 App（openCode），点标题立即重画（refreshCode）。 */
internal fun baseViews(
    ctx: Context,
    layoutId: Int,
    cls: Class<out AppWidgetProvider>,
    title: String,
    @Suppress("UNUSED_PARAMETER") tier: Tier,
    openCode: Int,
    refreshCode: Int,
): RemoteViews = RemoteViews(ctx.packageName, layoutId).apply {
    setTextViewText(R.id.w_title, title)
    removeAllViews(R.id.w_lines)
    // FLAG_IMMUTABLE is required for PendingIntents on recent Android versions.
    // FLAG_UPDATE_CURRENT reuses a matching intent with fresh extras. PendingIntents with equal
    // intents and request codes are shared, so openCode and refreshCode keep the actions of
    // different providers apart.
    val flags = PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
    setOnClickPendingIntent(R.id.w_root, PendingIntent.getActivity(ctx, openCode, Intent(ctx, MainActivity::class.java), flags))
    // This intent is explicit to the provider class, so a title tap reaches that provider's
    // receiver with the refresh action.
    val refresh = Intent(ctx, cls).setAction("com.selrovan.android.widget.ACTION_REFRESH")
    setOnClickPendingIntent(R.id.w_title, PendingIntent.getBroadcast(ctx, refreshCode, refresh, flags))
}

internal fun showEmpty(views: RemoteViews, text: String) {
    views.setTextViewText(R.id.w_empty, text)
    views.setViewVisibility(R.id.w_empty, View.VISIBLE)
    // The empty text and the line container are always toggled together, so exactly one of them is
    // visible.
    views.setViewVisibility(R.id.w_lines, View.GONE)
}

internal fun hideEmpty(views: RemoteViews) {
    views.setViewVisibility(R.id.w_empty, View.GONE)
    views.setViewVisibility(R.id.w_lines, View.VISIBLE)
}

/**
 * Normal rows use a darker ARGB constant than appendMoreLine.
 */
internal fun appendLine(views: RemoteViews, ctx: Context, text: String) = addLine(views, ctx, text, 0xFF2B2B2B.toInt())

/** 「…还有 N 个」：与普通行同一格式，颜色淡一档。 */
internal fun appendMoreLine(views: RemoteViews, ctx: Context, text: String) = addLine(views, ctx, text, 0xFF7A7468.toInt())

@JvmName("appendLineTo")
internal fun RemoteViews.appendLine(ctx: Context, text: String) = appendLine(this, ctx, text)

@JvmName("appendMoreLineTo")
internal fun RemoteViews.appendMoreLine(ctx: Context, text: String) = appendMoreLine(this, ctx, text)

private fun addLine(views: RemoteViews, ctx: Context, text: String, color: Int) {
    // Each row is its own widget_line RemoteViews added to w_lines, and the rows show in the order
    // the calls are made.
    val line = RemoteViews(ctx.packageName, R.layout.widget_line)
    line.setTextViewText(R.id.w_line, text)
    line.setTextColor(R.id.w_line, color)
    views.addView(R.id.w_lines, line)
}
