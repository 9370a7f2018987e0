package com.selrovan.android.domain

import com.selrovan.android.domain.model.Period

object PeriodExtract {
  private val CN_NUM = mapOf(
    '一' to 1, '二' to 2, '三' to 3, '四' to 4, '五' to 5,
    '六' to 6, '七' to 7, '八' to 8, '九' to 9, '十' to 10,
  )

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
    val tens = if (tensPart.isEmpty()) 1 else (CN_NUM[tensPart[0]] ?: 1)
    val units = if (unitsPart.isEmpty()) 0 else (CN_NUM[unitsPart[0]] ?: 0)
    return tens * 10 + units
  }

  /**
   * 把 "第3节"/"第十五节" 解析成 1..24 的数字；解析不出返回 0。
   */
  fun parsePeriodLabel(raw: String): Int {
    val s = raw.trim()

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
        val matches = TIME_RE.findAll(cell).mapNotNull { m ->
          val h = m.groupValues[1].toIntOrNull() ?: return@mapNotNull null
          val mm = m.groupValues[2].toIntOrNull() ?: return@mapNotNull null
          if (h !in 0..23 || mm !in 0..59) null else "%02d:%02d".format(h, mm)
        }.toList()
        if (matches.size < 2) continue
        if (idx in out) continue
        out[idx] = matches.first() to matches.last()
      }
    }
    if (out.size < 2) return null
    return out.entries.sortedBy { it.key }.map { (idx, times) ->
      Period(idx = idx, name = "第${idx}节", startTime = times.first, endTime = times.second)
    }
  }
}
