/*
 * Draws a batch-editing panel for a semester's course list, in which each course is a row whose
 * checkbox and coloured card both call onToggle with that course's id. When selected holds any id,
 * an action bar above the list offers one chip per CourseCategory entry, an auto-classify button
 * and a cancel button, which report through onApplyCategory, onAutoGuess and onClear. The
 * composable keeps no state of its own. The caller owns the selected set and must recompose with
 * an updated set for the checkmarks and the bar to change.
 */
package com.selrovan.android.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selrovan.android.domain.model.CourseCategory
import com.selrovan.android.domain.model.CourseSlot
import com.selrovan.android.domain.model.weekdayLabel
import com.selrovan.android.ui.components.EmptyGuide
import com.selrovan.android.ui.components.FilterChipItem
import com.selrovan.android.ui.components.RetroButton
import com.selrovan.android.ui.components.SectionCard
import com.selrovan.android.ui.components.borderW
import com.selrovan.android.ui.components.ctrlRadius
import com.selrovan.android.ui.theme.COURSE_RADIUS
import com.selrovan.android.ui.theme.Retro
import com.selrovan.android.ui.theme.courseSlotColor

/**
 * 批量模式课程卡：勾选框 + 名称 + 「星期 起-止节 · 类型」，点击切换勾选态。勾选态高亮橙色。
 * 上限 40 门。
 */
@Composable
private fun BatchSection(
    courses: List<CourseSlot>,
    selected: Set<String>,
    onToggle: (String) -> Unit,
    onClear: () -> Unit,
    onApplyCategory: (CourseCategory) -> Unit,
    onAutoGuess: () -> Unit,
    onAddCourse: () -> Unit,
) {
    SectionCard("课程墙（批量）") {
        Text(
            "勾选多门课，一次性设置类型 —— 导入后自动配色不准时最快",
            color = Retro.gray, fontSize = 11.sp, fontWeight = FontWeight.W600,
        )
        Spacer(Modifier.height(8.dp))
        // An empty course list shows only the add-course guide, so the action bar and the selected
        // set are ignored even if ids are still selected.
        if (courses.isEmpty()) {
            EmptyGuide("本学期还没有课程", "＋ 加一门课", onAddCourse)
        } else {
            // 操作条：已选计数 + 批量设类型 chip + 自动归类 + 取消
            if (selected.isNotEmpty()) {
                // The bar exists only while at least one id is selected, so every category chip
                // and the auto-classify button always act on a non-empty selection.
                Column(
                    modifier = Modifier.fillMaxWidth()
                        .border(borderW, Retro.border, RoundedCornerShape(ctrlRadius))
                        .background(Retro.modeTab, RoundedCornerShape(ctrlRadius))
                        .padding(10.dp),
                ) {
                    // The count is the size of the whole selected set, so it also includes ids for
                    // courses past the first 40, which are not drawn below.
                    Text("已选 ${selected.size} 门课，设置类型：", color = Retro.ink, fontSize = 11.sp, fontWeight = FontWeight.W800)
                    Spacer(Modifier.height(6.dp))
                    // Horizontal scrolling keeps every CourseCategory entry reachable on narrow
                    // screens, however many entries there are.
                    Row(
                        modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        for (cat in CourseCategory.entries) {
                            // Each chip is passed false, so none ever shows as active. A tap only
                            // hands that category to onApplyCategory.
                            FilterChipItem(cat.label, false, onClick = { onApplyCategory(cat) })
                        }
                    }
                    Spacer(Modifier.height(6.dp))
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                        RetroButton("按课程名自动归类", onClick = onAutoGuess, compact = true)
                        RetroButton("取消", onClick = onClear, compact = true)
                    }
                }
                Spacer(Modifier.height(8.dp))
            }

            // 课程列表 = 勾选框 + 课程按钮（点击切换勾选）
            for (c in courses.take(40)) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The checked state is looked up by id on every recomposition. Two courses
                    // sharing an id would show and toggle as one.
                    val isSel = selected.contains(c.id)
                    // The box and the card below both call onToggle, so tapping either one flips
                    // the same selection.
                    Box(
                        modifier = Modifier.size(26.dp)
                            .border(borderW, Retro.border, RoundedCornerShape(4.dp))
                            .background(if (isSel) Retro.orange else Retro.modeTab, RoundedCornerShape(4.dp))
                            .clickable { onToggle(c.id) },
                        contentAlignment = Alignment.Center,
                    ) {
                        if (isSel) Text("✓", color = Retro.accentFg, fontSize = 13.sp, fontWeight = FontWeight.W900)
                    }
                    Spacer(Modifier.width(8.dp))
                    // 课程按钮
                    val (bg, fg) = courseSlotColor(c)
                    // weight(1f) lets the card fill the width left after the 26dp box and the 8dp
                    // spacer.
                    Column(
                        modifier = Modifier.weight(1f)
                            .border(borderW, Retro.border, RoundedCornerShape(COURSE_RADIUS))
                            .background(bg, RoundedCornerShape(COURSE_RADIUS))
                            .clickable { onToggle(c.id) }
                            .padding(horizontal = 8.dp, vertical = 5.dp),
                    ) {
                        Text(c.name, color = fg, fontSize = 12.sp, fontWeight = FontWeight.W800, maxLines = 1)
                        val d = weekdayLabel(c.dayOfWeek)
                        // For example, a course with startPeriod 3, endPeriod 4 and a stored
                        // category reads as "<weekday label> 3-4节 · <category label>".
                        // CourseCategory.of resolves the stored category before its label is
                        // taken.
                        val tag = "$d ${c.startPeriod}-${c.endPeriod}节 · ${CourseCategory.of(c.category).label}"
                        Text(tag, color = fg.copy(alpha = 0.85f), fontSize = 10.sp, maxLines = 1)
                    }
                }
            }
            // With 55 courses, only the first 40 rows are drawn and the note reads 共 55 门. The
            // other 15 cannot be toggled from this panel.
            if (courses.size > 40) {
                Spacer(Modifier.height(6.dp))
                Text("只列出前 40 门（共 ${courses.size} 门）", color = Retro.gray, fontSize = 10.sp)
            }
        }
    }
}
