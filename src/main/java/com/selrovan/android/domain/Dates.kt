/*
 * Date and time helpers built on "YYYY-MM-DD" string keys, with calendar days taken in the
 * Asia/Shanghai zone. Most key helpers go through parseDate. When a key fails to parse they return
 * a fallback instead of throwing: the input key, 0, 7 or 30. The file also normalizes clock times
 * to HH:mm and builds prefixed ids.
 */
package com.selrovan.android.domain

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import kotlin.random.Random

/** 全局唯一时区：上海 */
val APP_ZONE: ZoneId = ZoneId.of("Asia/Shanghai")

/**
 * Checks shape only. parseDate leaves impossible values such as month 13 to LocalDate.parse, whose
 * exception becomes null.
 */
private val KEY_RE = Regex("""\d{4}-\d{2}-\d{2}""")
/**
 * Accepts hours 0-23 with an optional leading zero and two-digit minutes: "7:05" passes, "24:00"
 * fails.
 */
private val TIME_RE = Regex("""([01]?\d|2[0-3]):([0-5]\d)""")

/** 校验日期 key（YYYY-MM-DD） */
fun isValidDate(v: String?): Boolean = v != null && KEY_RE.matches(v)

/** LocalDate → key */
fun LocalDate.toKey(): String = this.format(DateTimeFormatter.ISO_LOCAL_DATE)

/** key → LocalDate；非法返回 null */
fun parseDate(key: String?): LocalDate? =
  if (isValidDate(key)) runCatching { LocalDate.parse(key!!) }.getOrNull() else null

/** 当前时刻（上海时区）的 key */
fun todayKey(instant: Instant = Instant.now()): String =
  instant.atZone(APP_ZONE).toLocalDate().toKey()

/** 当前日期时间文本（YYYY-MM-DD HH:mm，上海时区） */
private val DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")
fun nowDateTimeText(instant: Instant = Instant.now()): String =
  DATE_TIME.format(instant.atZone(APP_ZONE))

/** ISO 时间戳（毫秒精度，UTC） */
private val ISO_MILLIS: DateTimeFormatter =
  DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneId.of("UTC"))
/**
 * Always UTC with a literal Z, so dayKeyOfStamp converts back through todayKey to get the Shanghai
 * day.
 */
fun nowIso(instant: Instant = Instant.now()): String = ISO_MILLIS.format(instant)

/** nowIso 时间戳落在上海时区的日期 key（非 ISO 时刻串取前 10 位） */
fun dayKeyOfStamp(stamp: String): String = runCatching { todayKey(Instant.parse(stamp)) }.getOrElse { stamp.take(10) }

/** 日期 key 偏移 n 天 */
fun addDays(key: String, n: Long): String {
  val d = parseDate(key) ?: return key
  return d.plusDays(n).toKey()
}

/** 两个 key 相隔天数 b - a */
fun daysBetween(a: String, b: String): Int {
  // An invalid key on either side gives 0, the same result as two equal dates.
  val da = parseDate(a) ?: return 0
  val db = parseDate(b) ?: return 0
  return ChronoUnit.DAYS.between(da, db).toInt()
}

/** 周几（1-7，周一=1；周日=7） */
fun weekdayOf(key: String): Int = parseDate(key)?.dayOfWeek?.value ?: 7

/** 某个日期所在周的周一 key（周一=1） */
fun startOfWeek(key: String): String {
  val d = parseDate(key) ?: return key
  // Steps back by the weekday value minus one: a Sunday (7) moves back 6 days, and a Monday stays
  // put.
  return d.minusDays((d.dayOfWeek.value - 1).toLong()).toKey()
}

/** 某年某月有几天（month 从 1 开始） */
fun daysInMonth(year: Int, month: Int): Int =
  runCatching { LocalDate.of(year, month, 1).lengthOfMonth() }.getOrDefault(30)

/** YYYY-MM-DD → YYYY-MM */
fun monthKeyOf(key: String): String = if (key.length >= 7) key.substring(0, 7) else key

/** YYYY-MM → 该月天数 */
fun daysInMonthKey(monthKey: String): Int {
  val parts = monthKey.split("-")
  // A wrong part count gives 30. A non-numeric year or month falls back to 1970 or 1, and an
  // out-of-range month gives 30 via daysInMonth.
  if (parts.size != 2) return 30
  val y = parts[0].toIntOrNull() ?: 1970
  val m = parts[1].toIntOrNull() ?: 1
  return daysInMonth(y, m)
}

/** 归一时间 H:mm / HH:mm → HH:mm（非法返回 null） */
fun normalizeTime(v: String?): String? {
  val s = v?.trim() ?: return null
  val m = TIME_RE.matchEntire(s) ?: return null
  // Zero-pads the hour, "7:05" → "07:05", so plain string sorting in normalizeSchedule and
  // byTimeComparator matches clock order.
  return "%02d:%s".format(m.groupValues[1].toInt(), m.groupValues[2])
}

/** 归一时间列表：排序 + 去重 + 丢弃非法项 */
fun normalizeSchedule(list: List<String?>?): List<String> =
  (list ?: emptyList()).mapNotNull { normalizeTime(it) }.distinct().sorted()

/** 按时间升序比较器（null 视为 99:99） */
fun byTimeComparator(): Comparator<String?> =
  Comparator { a, b -> (a ?: "99:99").compareTo(b ?: "99:99") }

/** 生成 id（前缀_时间戳base36_随机） */
private val ID_RANDOM = Random.Default
fun makeId(prefix: String, instant: Instant = Instant.now()): String {
  // Epoch milliseconds in base 36 plus six random base-36 characters, joined to the prefix with
  // underscores.
  val ts = instant.toEpochMilli().toString(36)
  val chars = "0123456789abcdefghijklmnopqrstuvwxyz"
  val rnd = (1..6).map { chars[ID_RANDOM.nextInt(chars.length)] }.joinToString("")
  return "${prefix}_${ts}_$rnd"
}
