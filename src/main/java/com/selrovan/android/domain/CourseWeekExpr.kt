/*
 * Converts between course week expressions and sorted week lists. parseWeeks normalizes the text,
 * peels off an optional trailing odd/even marker, then validates each segment and merges its weeks
 * into a sorted set. The default and lookup helpers fall back to the whole term when parsing gives
 * null. toExpr and describeWeeks go the other way through compressWeeks.
 */
package com.selrovan.android.domain

import java.util.TreeSet

/**
 * 周次表达式。
 *
 * 合法写法：
 *   "7"  "1-8"  "1-3、5-7"（顿号/逗号分段）  "2-16(双)"  "3-17(单)"
 * 非法（返回 null）：
 *   ""  "abc"  "52-99"（越界）  "0"  "8-5"（反向区间）
 *
 * 全形数字 ０-９ 自动归一化。
 */
object CourseWeekExpr {

  private const val MAX_WEEK = 52

  /**
   * Maps full-width digits and parentheses to ASCII and strips whitespace, 第 and 周, so "第１-８周"
   * becomes "1-8" before any regex runs.
   */
  private fun normalize(raw: String): String = raw
    .map { c -> if (c in '０'..'９') ('0' + (c - '０')) else c }
    .joinToString("")
    .replace('（', '(').replace('）', ')')
    .replace(Regex("[\\s第周]"), "")

  private fun filterByMod(weeks: List<Int>, mod: String?): List<Int> = when (mod) {
    "单" -> weeks.filter { it % 2 == 1 }
    "双" -> weeks.filter { it % 2 == 0 }
    else -> weeks
  }

  /** 任何非法 → null */
  fun parseWeeks(expr: String): List<Int>? {
    val s = normalize(expr)
    if (s.isEmpty()) return null

    // The outer marker is the default for every segment, and a segment's own marker takes
    // precedence. In "1-3(双)、5-7(单)" the greedy body is "1-3(双)、5-7", so 1-3 keeps 双 and 5-7 takes
    // 单.
    val suffix = Regex("^(.*)\\(([单双])\\)$").find(s)
    val mod = suffix?.groupValues?.get(2)
    val body = suffix?.groupValues?.get(1) ?: s
    if (body.isEmpty()) return null

    val parts = body.split(Regex("[,，、]")).filter { it.isNotEmpty() }
    if (parts.isEmpty()) return null

    val set = sortedSetOf<Int>()
    for (part in parts) {
      val m = Regex("^(\\d+)(?:[-~－—:](\\d+))?(?:\\(([单双])\\))?$").find(part) ?: return null
      val a = m.groupValues[1].toIntOrNull() ?: return null
      val b = if (m.groupValues[2].isEmpty()) a else (m.groupValues[2].toIntOrNull() ?: return null)
      val segmentMod = m.groupValues[3].ifEmpty { mod }
      // One bad segment rejects the whole expression, so "0", "8-5" or "50-53" all give null.
      if (a < 1 || b > MAX_WEEK || a > b) return null
      set.addAll(filterByMod((a..b).toList(), segmentMod))
    }
    // A filter can leave the set empty, as with "1(双)", and that also counts as invalid.
    return if (set.isNotEmpty()) set.toList() else null
  }

  /** 便捷方法：非法时按整学期 1..totalWeeks 处理 */
  fun parseWeeksOrDefault(expr: String, totalWeeks: Int): List<Int> =
    parseWeeks(expr) ?: (1..totalWeeks.coerceIn(1, MAX_WEEK)).toList()

  /** 这节课在指定周是否上 */
  fun hasClassOnWeek(expr: String, week: Int, totalWeeks: Int): Boolean =
    parseWeeksOrDefault(expr, totalWeeks).contains(week)

  /** 周次数组 → 紧凑表达式 */
  fun toExpr(weeks: List<Int>): String {
    val valid = weeks.filter { it in 1..MAX_WEEK }.distinct().sorted()
    if (valid.isEmpty()) return ""
    val allOdd = valid.all { it % 2 == 1 }
    val allEven = valid.all { it % 2 == 0 }
    val base = compressWeeks(valid)
    // Single weeks never get a marker, and an all-odd list starting at week 1 stays plain: [1,3,5]
    // gives "1、3、5" while [3,5,7] gives "3、5、7(单)".
    return if (allOdd && valid.size != 1 && valid.first() > 1) "$base(单)"
    else if (allEven && valid.size != 1) "$base(双)"
    else base
  }

  private fun compressWeeks(weeks: List<Int>): String {
    if (weeks.isEmpty()) return ""
    val segs = mutableListOf<String>()
    var s = weeks[0]
    var e = weeks[0]
    for (i in 1 until weeks.size) {
      val v = weeks[i]
      // Expects sorted, distinct input; [1,2,3,5] yields "1-3、5".
      if (v == e + 1) { e = v; continue }
      segs.add(if (s == e) "$s" else "$s-$e")
      s = v; e = v
    }
    segs.add(if (s == e) "$s" else "$s-$e")
    return segs.joinToString("、")
  }

  /** 表达式 → 长文描述："第3、5、7周（单周）" */
  fun describeWeeks(expr: String, totalWeeks: Int): String {
    val weeks = parseWeeks(expr)
    if (weeks == null) {
      // Unparsable text is echoed back trimmed with a whole-term note; blank text only shows the
      // 1..totalWeeks range.
      return if (expr.trim().isNotEmpty()) "${expr.trim()}（无法解析，按整学期处理）"
      else "整学期（1-${totalWeeks}周）"
    }
    if (weeks.isEmpty()) return "整学期（1-${totalWeeks}周）"
    if (weeks.size == 1) return "第${weeks[0]}周"
    val span = compressWeeks(weeks)
    val allOdd = weeks.all { it % 2 == 1 }
    val allEven = weeks.all { it % 2 == 0 }
    return when {
      allOdd -> "第${span}周（单周）"
      allEven -> "第${span}周（双周）"
      else -> "第${span}周"
    }
  }
}
