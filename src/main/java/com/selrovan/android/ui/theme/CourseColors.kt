/*
 * Turns course data into background and text color pairs for the theme. Slot colors come from the
 * first tag color that parses, then from a hash of the trimmed name into COURSE_TAG_PALETTE, then
 * paper and ink for blank names. Text color on hashed or tagged backgrounds is chosen by
 * luminance. parseHexColor accepts 3 or 6 hex digits, with or without a leading '#'.
 */
package com.selrovan.android.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.selrovan.android.domain.model.CourseSlot

object CourseColors {
    val live: Color @Composable @ReadOnlyComposable get() = Retro.orange
    val holiday: Color @Composable @ReadOnlyComposable get() = Retro.yellow
    val today: Color @Composable @ReadOnlyComposable get() = Retro.calToday
}

val COURSE_RADIUS: Dp = 4.dp

val COURSE_TAG_PALETTE: List<Color> = listOf(Color(0xFFC05A4AL), Color(0xFFD9534FL), Color(0xFFE0783CL), Color(0xFFE2B45AL), Color(0xFFB3986AL), Color(0xFF5C7FA3L), Color(0xFF4A7A8CL), Color(0xFF6A8F6AL), Color(0xFF7A6F9EL), Color(0xFF8C6A52L), Color(0xFF2B2318L), Color(0xFF6B5C47L), Color(0xFFF3EDDAL), Color(0xFFE9E1CDL), Color(0xFFF5EFE0L), Color(0xFFCDC2A6L), Color(0xFF9A8B74L), Color(0xFF33291EL))

/**
 * 课程分类底色。返回 (背景, 文字色)。未知分类用纸色底、墨色字。
 */
@Composable
fun courseCategoryColor(categoryKey: String): Pair<Color, Color> {
    val ink = Retro.ink
    val accentFg = Retro.accentFg
    return when (categoryKey) {
        "english" -> Retro.tagBg to ink
        "general" -> Retro.ink to Retro.cream
        "pe" -> Retro.yellow to ink
        "lab" -> Retro.orange to accentFg
        "lecture" -> Retro.blue to ink
        else -> Retro.paper to ink
    }
}

/** 按背景亮度选深色或浅色文字。 */
@Composable
fun courseTextColorOn(background: Color): Color {
    // Luma with Rec. 601 weights; components run 0 to 1, so a y above 0.6 picks the first
    // constant.
    val y = background.red * 0.299 + background.green * 0.587 + background.blue * 0.114
    return Color(if (y > 0.6) 0xFF2F2B26L else 0xFFEDE5D7L)
}

/** FNV-1a 哈希课程名,映射到调色板下标。 */
fun courseNameColorIndex(name: String): Int {
    val s = name.trim()
    // The FNV offset basis does not fit in an Int, so toInt wraps it to a negative value.
    var h = 0x811c9dc5.toInt()
    for (i in s.indices) {
        h = h xor s[i].code
        // Multiplying in Long and truncating keeps the low 32 bits, giving 32-bit FNV overflow.
        h = (h.toLong() * 0x01000193L).toInt()
    }
    // The mask clears the sign bit, so the index stays within 0 to 17.
    return (h and 0x7fffffff) % COURSE_TAG_PALETTE.size
}

/** 稳定槽色: 用户标签色 > 名称哈希 > 空槽纸色。返回 (背景, 文字色) */
@Composable
fun courseSlotColor(slot: CourseSlot): Pair<Color, Color> {
    // Tags are tried in order, and colors that fail to parse are skipped.
    val tagColor = slot.tags.asSequence().mapNotNull { parseHexColor(it.color) }.firstOrNull()
    if (tagColor == null && slot.name.isBlank()) return Retro.paper to Retro.ink
    val bg = tagColor ?: COURSE_TAG_PALETTE[courseNameColorIndex(slot.name)]
    return bg to courseTextColorOn(bg)
}

fun parseHexColor(raw: String): Color? {
    val s = raw.trim()
    if (s.isEmpty()) return null
    // Lowercasing lets the patterns match only a-f, so "ABC" becomes "#abc".
    val hex = (if (s[0] == '#') s else "#$s").lowercase()
    return when {
        // Each short digit is doubled, so "#abc" becomes 0xFFAABBCC. Alpha is always opaque.
        hex.matches(Regex("^#[0-9a-f]{3}$")) -> Color(0xFF000000L or (hexOf(hex[1])*0x110000L + hexOf(hex[2])*0x1100L + hexOf(hex[3])*0x11L))
        hex.matches(Regex("^#[0-9a-f]{6}$")) -> Color(0xFF000000L or (hexOf(hex.substring(1,3))*0x10000L + hexOf(hex.substring(3,5))*0x100L + hexOf(hex.substring(5,7))))
        else -> null
    }
}

/**
 * Character.digit returns -1 for a non-hex char, which is clamped to 0.
 */
private fun hexOf(c: Char): Long = Character.digit(c, 16).coerceAtLeast(0).toLong()

private fun hexOf(s: String): Long = s.toLongOrNull(16) ?: 0L
