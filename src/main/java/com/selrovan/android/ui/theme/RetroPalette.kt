/*
 * Holds one Compose Color for each named UI role, from base ink and paper tones to grid, priority,
 * calendar, tag and tab colors, as a single immutable value.
 */
package com.selrovan.android.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Being a data class, it compares by value and offers copy, so a variant palette can be built by
 * changing only the roles that differ.
 */
data class RetroPalette(
    val ink: Color,
    val orange: Color,
    val blue: Color,
    val yellow: Color,
    val cream: Color,
    val paper: Color,
    val gray: Color,
    val white: Color,
    val danger: Color,
    val border: Color,
    val buttonBg: Color,
    val inputBg: Color,
    val inputText: Color,
    val tabBg: Color,
    val tabActiveBg: Color,
    val gridTodo: Color,
    val gridHabit: Color,
    val gridExam: Color,
    val gridGrade: Color,
    val tagBg: Color,
    val tagWarn: Color,
    val prioP1: Color,
    val prioP2: Color,
    val prioP3: Color,
    val calCell: Color,
    val calToday: Color,
    val habitCell: Color,
    val yearCell: Color,
    val yearCur: Color,
    val modeTab: Color,
    val modeTabActive: Color,
    val tagDanger: Color,
    val mask: Color,
    val dot: Color,
    val cardBlock: Color,
    val hairline: Color,
    val accentBg: Color,
    val accentFg: Color,
)
