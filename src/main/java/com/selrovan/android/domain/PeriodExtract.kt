/*
 * Turns timetable cells into a sorted list of periods with start and end times, and provides
 * preset period lists. extractPeriods scans every cell and gets a period number from
 * parsePeriodLabel, which tries Arabic digits and then Chinese numerals through cnPeriodToNum. It
 * takes clock times from TIME_RE. Parse failures come back as 0 or null rather than being thrown.
 */
package com.selrovan.android.domain

import com.selrovan.android.domain.model.Period

object PeriodExtract {
  private val CN_NUM = mapOf(
    '一' to 1, '二' to 2, '三' to 3, '四' to 4, '五' to 5,
    '六' to 6, '七' to 7, '八' to 8, '九' to 9, '十' to 10,
  )

  /**
   * Accepts an ASCII or full-width colon, with optional spaces around it.
   */
  private val TIME_RE = Regex("(\\d{1,2})\\s*[:：]\\s*(\\d{1,2})")

  /** 中文节次转数字：'一'–'十'（含 '十'、'十一'、'二十'、'二十五' 等）。 */
  fun cnPeriodToNum(raw: String): Int {
    val s = raw.trim()
    if (s.isEmpty()) return 0
    if (s.length == 1) return CN_NUM[s[0]] ?: 0
    // '十' 开头：'十一'(=11)、'十'(=10)；'X十Y'(如 '二十'=20，'二十五'=25)
    val m = Regex("^([一二三四五六七八九])?十([一二三四五六七八九])?$").find(s) ?: return 0
    val tensPart = m.groupValues[1]
    val unitsPart = m.groupValues[2]
    // With no tens digit, '十' counts as one ten: '十一' gives 1*10+1 = 11, '二十五' gives 25, and the
    // largest value is 99.
    val tens = if (tensPart.isEmpty()) 1 else (CN_NUM[tensPart[0]] ?: 1)
    val units = if (unitsPart.isEmpty()) 0 else (CN_NUM[unitsPart[0]] ?: 0)
    return tens * 10 + units
  }

  /**
   * 把 "第3节"/"第十五节" 解析成 1..24 的数字；解析不出返回 0。
   */
  fun parsePeriodLabel(raw: String): Int {
    val s = raw.trim()

    // The Arabic form is tried first and returns even when out of range, so '第30节' yields 0
    // without trying the Chinese pattern.
    Regex("第\\s*(\\d{1,2})\\s*节").find(s)?.let {
      val n = it.groupValues[1].toIntOrNull() ?: return 0
      return if (n in 1..24) n else 0
    }
    Regex("第\\s*([一二三四五六七八九十]{1,3})\\s*节").find(s)?.let {
      val n = cnPeriodToNum(it.groupValues[1])
      return if (n in 1..24) n else 0
    }
    return 0
  }

  /**
   * 从单元格文本里提取节次时间配置。
   * 返回 null 表示解析出的节次不足两个。
   */
  fun extractPeriods(rows: List<List<String>>): List<Period>? {
    val out = linkedMapOf<Int, Pair<String, String>>() // idx -> (start, end)
    for (row in rows) {
      for (cell in row) {
        val idx = parsePeriodLabel(cell)
        if (idx <= 0) continue
        // Out-of-range times such as 25:00 are dropped before counting, and valid ones are
        // zero-padded, so '8:5' becomes '08:05'.
        val matches = TIME_RE.findAll(cell).mapNotNull { m ->
          val h = m.groupValues[1].toIntOrNull() ?: return@mapNotNull null
          val mm = m.groupValues[2].toIntOrNull() ?: return@mapNotNull null
          if (h !in 0..23 || mm !in 0..59) null else "%02d:%02d".format(h, mm)
        }.toList()
        if (matches.size < 2) continue
        // The first cell found for a period number wins; later cells with the same number are
        // ignored.
        if (idx in out) continue
        // With several times in a cell, the first is the start and the last is the end, e.g. '第3节
        // 10:00-10:45' gives 10:00 to 10:45.
        out[idx] = matches.first() to matches.last()
      }
    }
    if (out.size < 2) return null
    // Names are rebuilt as 第N节 with Arabic digits, whatever form the cell used.
    return out.entries.sortedBy { it.key }.map { (idx, times) ->
      Period(index = idx, name = "第${idx}节", start = times.first, end = times.second)
    }
  }
}


/**
 * Preset period lists that use the same zero-padded HH:mm times and 第N节 names that extractPeriods
 * builds.
 */
val PERIOD_TEMPLATES: List<PeriodTemplate> = listOf(
    PeriodTemplate("standard", "标准 45 分钟（10 节）", listOf(
        Period(1,  "第1节", "08:00", "08:45"),
        Period(2,  "第2节", "08:55", "09:40"),
        Period(3,  "第3节", "10:00", "10:45"),
        Period(4,  "第4节", "10:55", "11:40"),
        Period(5,  "第5节", "14:00", "14:45"),
        Period(6,  "第6节", "14:55", "15:40"),
        Period(7,  "第7节", "16:00", "16:45"),
        Period(8,  "第8节", "16:55", "17:40"),
        Period(9,  "第9节", "19:00", "19:45"),
        Period(10, "第10节", "19:55", "20:40")
    )),
    PeriodTemplate("early", "早八 40 分钟（12 节）", listOf(
        Period(1,  "第1节", "08:00", "08:40"),
        Period(2,  "第2节", "08:50", "09:30"),
        Period(3,  "第3节", "09:50", "10:30"),
        Period(4,  "第4节", "10:40", "11:20"),
        Period(5,  "第5节", "11:30", "12:10"),
        Period(6,  "第6节", "14:00", "14:40"),
        Period(7,  "第7节", "14:50", "15:30"),
        Period(8,  "第8节", "15:50", "16:30"),
        Period(9,  "第9节", "16:40", "17:20"),
        Period(10, "第10节", "19:00", "19:40"),
        Period(11, "第11节", "19:50", "20:30"),
        Period(12, "第12节", "20:40", "21:20")
    )),
    PeriodTemplate("nau", "南农大 45 分钟（12 节）", listOf(
        Period(1,  "第1节", "08:00", "08:45"),
        Period(2,  "第2节", "08:50", "09:35"),
        Period(3,  "第3节", "09:50", "10:35"),
        Period(4,  "第4节", "10:40", "11:25"),
        Period(5,  "第5节", "11:30", "12:15"),
        Period(6,  "第6节", "14:00", "14:45"),
        Period(7,  "第7节", "14:50", "15:35"),
        Period(8,  "第8节", "15:50", "16:35"),
        Period(9,  "第9节", "16:40", "17:25"),
        Period(10, "第10节", "19:00", "19:45"),
        Period(11, "第11节", "19:50", "20:35"),
        Period(12, "第12节", "20:40", "21:25")
    ))
)
