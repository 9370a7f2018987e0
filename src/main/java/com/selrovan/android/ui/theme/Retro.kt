/*
 * Gives composable getters over the palette supplied through LocalRetro, so every color read
 * follows whichever palette is provided at that point in the tree. The getters are
 * @ReadOnlyComposable, so they can only be read during composition and add no groups of their own.
 * Most forward one palette field. A few are derived from ink or paper, and the last three are
 * fixed values shared by every palette.
 */
package com.selrovan.android.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** 当前主题色板（[LocalRetro]）的读取入口。 */
object Retro {
    /**
     * Reads LocalRetro.current on every access. Nothing is cached, so a nested provider changes
     * the colors below it.
     */
    private val p: RetroPalette @Composable @ReadOnlyComposable get() = LocalRetro.current

    val ink: Color @Composable @ReadOnlyComposable get() = p.ink
    val orange: Color @Composable @ReadOnlyComposable get() = p.orange
    val blue: Color @Composable @ReadOnlyComposable get() = p.blue
    val yellow: Color @Composable @ReadOnlyComposable get() = p.yellow
    val cream: Color @Composable @ReadOnlyComposable get() = p.cream
    val paper: Color @Composable @ReadOnlyComposable get() = p.paper
    val gray: Color @Composable @ReadOnlyComposable get() = p.gray
    val danger: Color @Composable @ReadOnlyComposable get() = p.danger
    val border: Color @Composable @ReadOnlyComposable get() = p.border
    val buttonBg: Color @Composable @ReadOnlyComposable get() = p.buttonBg
    val inputBg: Color @Composable @ReadOnlyComposable get() = p.inputBg
    val inputText: Color @Composable @ReadOnlyComposable get() = p.inputText
    val tabBg: Color @Composable @ReadOnlyComposable get() = p.tabBg
    val tabActiveBg: Color @Composable @ReadOnlyComposable get() = p.tabActiveBg
    val gridTodo: Color @Composable @ReadOnlyComposable get() = p.gridTodo
    val gridHabit: Color @Composable @ReadOnlyComposable get() = p.gridHabit
    val gridExam: Color @Composable @ReadOnlyComposable get() = p.gridExam
    val gridGrade: Color @Composable @ReadOnlyComposable get() = p.gridGrade
    val tagBg: Color @Composable @ReadOnlyComposable get() = p.tagBg
    val tagWarn: Color @Composable @ReadOnlyComposable get() = p.tagWarn
    val calToday: Color @Composable @ReadOnlyComposable get() = p.calToday
    val habitCell: Color @Composable @ReadOnlyComposable get() = p.habitCell
    val modeTab: Color @Composable @ReadOnlyComposable get() = p.modeTab
    val modeTabActive: Color @Composable @ReadOnlyComposable get() = p.modeTabActive
    val dot: Color @Composable @ReadOnlyComposable get() = p.dot
    val hairline: Color @Composable @ReadOnlyComposable get() = p.hairline
    val accentBg: Color @Composable @ReadOnlyComposable get() = p.accentBg
    val accentFg: Color @Composable @ReadOnlyComposable get() = p.accentFg

    /**
     * cardBg is the same color as paper under another name.
     */
    val cardBg: Color @Composable @ReadOnlyComposable get() = p.paper
    /**
     * inkSoft and inkMuted are ink at alpha 0.75 and 0.5, so they follow the theme's ink.
     */
    val inkSoft: Color @Composable @ReadOnlyComposable get() = p.ink.copy(alpha = 0.75f)
    val inkMuted: Color @Composable @ReadOnlyComposable get() = p.ink.copy(alpha = 0.5f)
    /**
     * green, Border and GradeCardShape are plain vals. They are the same under every palette and
     * can be read outside composition.
     */
    val green: Color = Color(0xFF6A8F6A)
    val Border: Dp = 2.dp
    val GradeCardShape: Shape = RoundedCornerShape(4.dp)
}
