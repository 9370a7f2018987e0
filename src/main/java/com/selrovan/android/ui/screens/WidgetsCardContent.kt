/*
 * Fills a column with help for the home-screen widgets: a description of the today's-courses
 * widget, steps for adding the four widgets, and a full-width button that calls Widgets.refreshAll
 * with LifeApplication.appContext.
 */
package com.selrovan.android.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selrovan.android.LifeApplication
import com.selrovan.android.ui.components.RetroButton
import com.selrovan.android.ui.theme.Retro
import com.selrovan.android.widget.Widgets

@Composable
fun ColumnScope.WidgetsCardContent() {
    Text(
        "「今日课程」小组件显示当天的课（课程名 / 节次 / 时间 / 地点）。数据直接读手机本地，**不需要开电脑或 Termux**。",
        fontSize = 12.sp,
        fontWeight = FontWeight.W600,
        color = Retro.ink,
        modifier = Modifier.padding(bottom = 6.dp),
    )
    // Smaller gray text with more bottom padding sets these steps apart from the darker
    // description above it.
    Text(
        "添加方法：回到桌面 → 长按空白处 → 选「小组件 / 小部件」→ 找到「我的工作生活」→ 可选「今日课程 / 今日待办 / 习惯打卡 / 考试倒计时」四个，按需拖到桌面（可各放多个）。",
        fontSize = 11.sp,
        fontWeight = FontWeight.W600,
        color = Retro.gray,
        modifier = Modifier.padding(bottom = 8.dp),
    )
    // Refresh failures are ignored
    RetroButton("立即刷新小组件", { runCatching { Widgets.refreshAll(LifeApplication.appContext) } }, fillWidth = true)
}
