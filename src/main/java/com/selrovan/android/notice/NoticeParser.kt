/*
 * Turns one chat or SMS message into a structured notice. It checks the group name against the
 * black and white lists, rejects system messages, cleans the text and scores keywords to decide
 * whether the message is a notice at all. It then finds the earliest date and time mentions,
 * resolved against an injected today, and cuts those spans out of the text to build the title.
 * parse drives the whole flow, calling cleanText, extractDate, extractTime, normalizeForDedup and
 * classify in turn. The object holds only read-only tables, so calls share no mutable state and
 * the result for a given today is deterministic.
 */
package com.selrovan.android.notice

import java.time.LocalDate
import java.time.temporal.ChronoUnit

/**
 * 本地通知解析引擎（NoticeParser）——纯函数、确定性、无网络。
 *
 * 把群消息/短信这类「半结构化自由文本」解析为结构化通知
 * （标题 + 目标日期 + 可选时刻）。
 *
 * 解析步骤：
 *   1. 评分决定“是不是通知”
 *   2. 抽取日期（“明天/周三”等）→ 相对 today 折算绝对日
 *   3. 抽取时刻
 *   4. 去噪得到标题
 */
object NoticeParser {

    /* ───────────────────── 词表 ───────────────────── */

    /** 强关键词：命中即 +3。 */
    private val STRONG_KEYWORDS = listOf(
        "", "", "", "", "deadline", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "",
    )

    /** 弱关键词：首个命中 +1。 */
    private val WEAK_KEYWORDS = listOf(
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "",
    )

    /** 闲聊词：首个命中 −4。 */
    private val CHATTER_WORDS = listOf(
        "哈哈哈", "哈哈", "呵呵", "嘻嘻", "", "谢谢", "", "", "", "666",
        "", "", "", "", "", "", "",
    )

    /** 系统消息：命中直接跳过。 */
    private val SYSTEM_WORDS = listOf(
        "", "", "", "", "", "", "", "", "", "",
        "", "",
    )

    /** 时段词 → 无精确钟点时的默认时刻。 */
    private val PERIOD_DEFAULT_TIME: Map<String, String> = mapOf(
        "" to "08:00", "" to "09:00", "" to "12:00", "" to "15:00",
        "" to "18:00", "" to "19:30", "" to "19:30", "" to "22:00",
    )

    /** 明确表示下午/晚的时段词（出现则 hour+12）。 */
    private val PM_WORDS = listOf("", "", "", "", "", "", "")

    /** 中午时段词：不足 12 点按 12 点计。 */
    private val NOON_WORDS = listOf("", "")

    /** 明确表示早晨的词：1~7 点不加 12，直接用给定 hour。 */
    private val AM_WORDS = listOf("", "", "", "", "", "")

    /** 常见中文数字 → 阿拉伯数字。 */
    private val CN_DIGIT: Map<Char, Int> = mapOf(
        '零' to 0, '一' to 1, '二' to 2, '两' to 2, '三' to 3, '四' to 4, '五' to 5,
        '六' to 6, '七' to 7, '八' to 8, '九' to 9,
    )

    /** 方括号噪声：[图片] [表情] [动画表情] [视频] [语音] [文件] [链接] [戳一戳] 等。 */
    private val BRACKET_NOISE = Regex(
        """\[(?:图片|表情|动画表情|动画|视频|语音|文件|链接|戳一戳|群公告|分享|位置|红包|签到|接龙|回复)\]""",
    )

    /* ───────────────────── 动作关键词（驱动 kind） ───────────────────── */

    private val COURSE_KEYWORDS = listOf(
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "",
        "", "",
    )

    /**
     * classify checks this list only after no course keyword matched, and a hit yields GATHER.
     */
    private val GATHER_KEYWORDS = listOf(
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "",
    )

    /**
     * classify checks this list last; a hit yields DEADLINE, and a message matching none of the
     * three lists becomes OTHER.
     */
    private val DEADLINE_KEYWORDS = listOf(
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "",
        "", "",
    )

    /* ───────────────────── 公共类型 ───────────────────── */

    /** 时刻命中结果。 */
    data class TimeHit(
        val time: String,
        val index: Int,
        val length: Int,
        /** 为 true 时目标日期顺延一天。 */
        val overnight: Boolean,
    )

    /* ───────────────────── 工具函数 ───────────────────── */

    /**
     * 中文数字/阿拉伯数字 → Int（阿拉伯数字仅接受 0~99）。
     *  - 非法输入返回 null，绝不乱猜。
     */
    fun cnToNum(s: String): Int? {
        // Empty input returns null instead of falling through to the single-character branch.
        if (s.isEmpty()) return null
        // 纯数字直接转
        if (s.all { it.isDigit() }) return s.toIntOrNull()?.takeIf { it in 0..99 }

        // 含 "十"：拆成十位与个位
        if ('十' in s) {
            val parts = s.split(*charArrayOf())
            val tens = if (parts[0].isEmpty()) 1 else (CN_DIGIT[parts[0][0]] ?: return null)
            val units = if (parts.getOrNull(1).isNullOrEmpty()) 0
            else (parts[1].singleOrNull()?.let { CN_DIGIT[it] } ?: return null)
            // Combines the two digits: tens 2 and units 5 give 25, and a missing units part counts
            // as 0, so tens 3 alone gives 30.
            return tens * 10 + units
        }

        // 单个汉字（一~九/零）
        if (s.length == 1) return CN_DIGIT[s[0]]

        // Any input of two or more characters without 十 ends here, so a string like 二三 yields
        // null; digit-only strings were already handled above, where 100 is rejected by the 0..99
        // range.
        return null
    }

    /** "小明：倒班了" 之类的群昵称前缀要去掉，不然会污染抽取。 */
    fun stripSenderPrefix(raw: String): String {
        // Only the first colon counts, and half-width and full-width colons are treated alike.
        val colon = raw.indexOfAny(charArrayOf(':', '：'))
        if (colon < 0) return raw
        // 冒号前像昵称才剥（≤12 字，且不含数字/时间/标点结构）
        val head = raw.substring(0, colon).trimStart()
        // A head longer than 12 characters is treated as message text, not a nickname, so nothing
        // is stripped.
        if (head.length > 12) return raw
        // A digit before the colon usually means a clock time such as 10:30, so the colon is left
        // alone.
        if (head.any { it.isDigit() }) return raw
        // A head containing a time-of-day word belongs to the message, so it is kept.
        if (
            (PM_WORDS + NOON_WORDS + AM_WORDS).any { head.contains(it) } ||
            head.contains("") ||
            head.contains("") ||
            head.contains("") ||
            head.contains("") ||
            head.contains("") ||
            head.contains("") ||
            head.contains("")
        ) return raw
        // Date units, time units and punctuation mark the head as content rather than a name.
        if (head.any { it in "月日号点分秒年，。,!！?？.、@" }) return raw
        // Drops the nickname, the colon and any spaces after it, so 小明：倒班了 becomes 倒班了.
        return raw.substring(colon + 1).trimStart()
    }

    /** 去掉 \r、群昵称前缀与方括号噪声。 */
    fun cleanText(raw: String): String = stripSenderPrefix(raw.replace("\r", ""))
        .replace("", " ").replace("", " ")
        .replace(BRACKET_NOISE, " ")
        .replace(Regex(""), " ")
        .trim()

    private fun pad2(n: Int) = "".format(n)

    /** 把 "年-月-日" 字符串折成 LocalDate；非法返回 null。 */
    private fun parseRawDate(dateStr: String, today: LocalDate): LocalDate? {
        val parts = dateStr.split("-")
        if (parts.size != 3) return null
        val nums = parts.map { it.toIntOrNull() ?: return null }
        return runCatching { LocalDate.of(nums[0], nums[1], nums[2]) }.getOrNull()
    }

    /* ───────────────────── 抽取日期 ───────────────────── */

    /**
     * 从文本抽相对/绝对日期，按 today 折算为绝对 LocalDate。
     * 多个候选时取**最早出现**的。
     */
    fun extractDate(text: String, today: LocalDate): Triple<LocalDate, Int, Int>? {
        // Holds at most one candidate per pattern, because each add call looks only at that
        // pattern's first match.
        val hits = mutableListOf<Hit>()

        fun add(rx: Regex, compute: (MatchResult) -> LocalDate?) {
            val m = rx.find(text) ?: return
            val d = compute(m) ?: return
            // Records the resolved date with the match's start and length, so parse can later cut
            // the span out of the title.
            hits += Hit(d, m.range.first, m.value.length)
        }

        // 今天
        add(Regex("""今天|今日|今晚|今早|今晨""")) { today }
        // 明天
        add(Regex("""明晚|明天|明日|明早""")) { today.plusDays(1) }
        add(Regex("")) { today.plusDays(2) }
        add(Regex("")) { today.plusDays(3) }
        // 下周N
        add(Regex("""下(?:个)?(?:周|星期|礼拜)([一二三四五六日天末])""")) {
            // An unknown weekday character makes this pattern contribute no candidate.
            val tDow = weekdayOf(it.groupValues[1]) ?: return@add null
            val cur = today.dayOfWeek.value
            val diff = tDow - cur
            // The weekday offset may be negative and is used as is, then one week is added. For
            // example, today Wednesday (3) and 下周一 (1) give diff −2 and +7, which is 5 days ahead.
            today.plusDays(diff.toLong()).plusDays(7)
        }
        // 本周N
        add(Regex("""(?:本|这)(?:周|星期|礼拜)([一二三四五六日天末])""")) {
            val tDow = weekdayOf(it.groupValues[1]) ?: return@add null
            val cur = today.dayOfWeek.value
            val diff = tDow - cur
            // No wrap-around here, so on a Wednesday 本周一 resolves to two days in the past.
            today.plusDays(diff.toLong())
        }
        // 裸“周N/星期N”取今天起最近的一次
        add(Regex("""(?:周|星期|礼拜)([一二三四五六日天末])""")) {
            val tDow = weekdayOf(it.groupValues[1]) ?: return@add null
            val cur = today.dayOfWeek.value
            var diff = tDow - cur
            // Wraps only negative offsets, so the same weekday as today means today. On a
            // Wednesday, 周一 gives −2 + 7 = 5 days ahead.
            if (diff < 0) diff += 7
            today.plusDays(diff.toLong())
        }
        // 已过的月日顺延到明年
        add(Regex("")) {
            val mo = it.groupValues[1].toInt()
            val da = it.groupValues[2].toInt()
            // An impossible month and day in the current year, such as 2月30, yields no candidate
            // at all.
            var d: LocalDate? = runCatching { LocalDate.of(today.year, mo, da) }.getOrNull() ?: return@add null
            // A date already past rolls to next year; on December 20, 1月5 becomes January 5 of the
            // next year. If that date is invalid next year, d becomes null and add drops it.
            if (d!!.isBefore(today)) d = runCatching { LocalDate.of(today.year + 1, mo, da) }.getOrNull()
            d
        }
        add(Regex("")) {
            val mo = cnToNum(it.groupValues[1]) ?: return@add null
            val da = cnToNum(it.groupValues[2]) ?: return@add null
            // Same rule as above, but month and day are written in Chinese numerals and converted
            // by cnToNum; an unreadable numeral drops the candidate.
            var d: LocalDate? = runCatching { LocalDate.of(today.year, mo, da) }.getOrNull() ?: return@add null
            if (d!!.isBefore(today)) d = runCatching { LocalDate.of(today.year + 1, mo, da) }.getOrNull()
            d
        }
        // 相对天数，最多 90 天
        add(Regex("")) { today.plusDays(it.groupValues[1].toLong().coerceAtMost(90)) }
        // The day count is capped, so 120 days ahead becomes 90.
        add(Regex("")) { today.plusDays(it.groupValues[1].toLong().coerceAtMost(90)) }

        // The smallest start index wins. minByOrNull keeps the first of equal indexes, so on a tie
        // the pattern added earlier wins. Overlaps resolve by position: in 下周三 the 下周 match starts
        // one character before the bare 周三 match.
        val earliest = hits.minByOrNull { it.index } ?: return null
        return Triple(earliest.date, earliest.index, earliest.length)
    }

    /** 中文周几 → 1(周一)..7(周日)；null 表示无效。 */
    private fun weekdayOf(cn: String): Int? = when (cn) {
        "" -> 1; "" -> 2; "" -> 3; "" -> 4; "" -> 5
        "" -> 6; "" -> 7; "" -> 7; "" -> 6
        else -> null
    }

    /* ───────────────────── 抽取时刻 ───────────────────── */

    /** 抽取时刻，返回标准化时刻文本及其位置/长度。 */
    fun extractTime(text: String): TimeHit? {
        // 候选模式：每个给出 (regex, 取出时/分文本的函数)；取位置最靠前的命中。
        var hit: TimeHit? = null
        // Tracks the best clock-time match across patterns; hit is used only by the time-of-day
        // fallback further down.
        var earliestOffset: Int? = null
        var earliestHour = 0
        var earliestMin = 0
        var earliestLen = 0

        val patterns = listOf<Pair<Regex, (MatchResult) -> Pair<String, String>>>(
            Regex("") to { m -> m.groupValues[1] to m.groupValues[2] },
            Regex("") to { m -> m.groupValues[1] to "30" },
            Regex("") to { m -> m.groupValues[1] to m.groupValues[2] },
            Regex("") to { m -> m.groupValues[1] to "00" },
        )

        // Each pattern contributes only its first match in the text.
        for ((rx, getParts) in patterns) {
            val m = rx.find(text) ?: continue
            val (hhStr, mmStr) = getParts(m)
            val hour = cnToNum(hhStr) ?: continue
            // Minutes accept Arabic digits first and fall back to Chinese numerals.
            val min = mmStr.toIntOrNull() ?: cnToNum(mmStr) ?: continue
            // Hour 24 is allowed here and turned into 0 below; out-of-range values skip this
            // pattern.
            if (hour !in 0..24 || min !in 0..59) continue
            // The strict comparison means that on equal offsets the pattern listed first keeps the
            // match.
            if (earliestOffset == null || m.range.first < earliestOffset!!) {
                earliestOffset = m.range.first
                earliestHour = hour
                earliestMin = min
                earliestLen = m.value.length
            }
        }

        if (earliestOffset != null) {
            // The context window runs from 8 characters before the match to 2 characters after its
            // start. With offset 10 it is text[2, 12), so time-of-day words just before the number
            // decide the reading.
            val tStart = maxOf(0, earliestOffset!! - 8)
            val tEnd = minOf(text.length, earliestOffset!! + 2)
            val ctx = text.substring(tStart, tEnd)
            val hasPM = PM_WORDS.any { ctx.contains(it) }
            val hasNoon = NOON_WORDS.any { ctx.contains(it) }
            val hasAM = AM_WORDS.any { ctx.contains(it) }

            val hour: Int
            val overnight: Boolean
            // The evening test runs first, so it wins when several kinds of time words appear in
            // the window.
            if (hasPM) {
                // 带晚间词的 12 点（或 24 点）视为次日 0 点
                if (earliestHour == 12 || earliestHour == 24) {
                    // 晚上12点 or 24点 with an evening word means midnight of the next day, so the
                    // hour becomes 0 and the date shifts.
                    hour = 0
                    overnight = true
                } else {
                    // An evening hour below 12 gets 12 added, so 7 becomes 19; 13 to 23 stay
                    // unchanged.
                    hour = if (earliestHour < 12) earliestHour + 12 else earliestHour
                    overnight = false
                }
            } else if (hasNoon) {
                // 中午 1、2 点是 13、14 点
                hour = if (earliestHour >= 12) earliestHour else if (earliestHour in 1..2) earliestHour + 12 else 12
                // At noon, 1 becomes 13 and 2 becomes 14; 0 and 3 to 11 become 12; 12 and above
                // stay.
                overnight = false
            } else {
                // 无早晨词时 1~7 点按下午/晚上计；24 点是次日 0 点
                hour = if (!hasAM && earliestHour in 1..7) earliestHour + 12 else earliestHour % 24
                // Without a morning word, 3 becomes 15, while 8 stays 8. Hour 24 wraps to 0 and
                // moves the date one day forward.
                overnight = earliestHour == 24
            }
            return TimeHit("${pad2(hour)}:${pad2(earliestMin)}", earliestOffset!!, earliestLen, overnight)
        }

        // 无精确钟点 → 时段词默认
        for ((word, t) in PERIOD_DEFAULT_TIME) {
            val idx = text.indexOf(word)
            // Picks the period word that appears earliest; on equal indexes the map entry seen
            // first wins.
            if (idx >= 0 && (hit == null || idx < hit.index)) {
                hit = TimeHit(t, idx, word.length, overnight = false)
            }
        }
        // Returns null when the text has neither a clock time nor any period word.
        return hit
    }

    /* ───────────────────── 指纹 / 去重 ───────────────────── */

    fun normalizeForDedup(s: String): String = s
        .replace(Regex(""), "")
        .replace(Regex(""), "")
        .lowercase()
        .take(40)

    /* ───────────────────── 分类器 ───────────────────── */

    fun classify(text: String): NoticeKind {
        // Both sides are lowercased, so Latin keywords match regardless of case.
        val t = text.lowercase()
        for (k in COURSE_KEYWORDS) if (t.contains(k.lowercase())) return NoticeKind.COURSE_CHANGE
        for (k in GATHER_KEYWORDS) if (t.contains(k.lowercase())) return NoticeKind.GATHER
        for (k in DEADLINE_KEYWORDS) if (t.contains(k.lowercase())) return NoticeKind.DEADLINE
        return NoticeKind.OTHER
    }

    /* ───────────────────── 主 API：parse ───────────────────── */

    /**
     * 解析一条消息（去噪 / 评分 / 抽日期时间 / 标题精修）。
     *
     * 完全纯函数：today 默认取真实当日期；测试可显式注入。
     */
    fun parse(
        raw: String,
        group: String,
        opts: ParserOptions = ParserOptions(),
        today: LocalDate = LocalDate.now(),
    ): ParsedNotice {
        // Builds a rejection carrying the reason and, where known, the score reached so far.
        fun skip(reason: String, score: Int = 0) = ParsedNotice(
            ok = false, reason = reason, score = score,
        )

        // 群黑白名单
        for (b in opts.groupBlacklist) {
            // Blank entries are ignored, and a group name only has to contain an entry. The
            // blacklist runs before the whitelist, so a group on both lists is rejected.
            if (b.isNotBlank() && group.contains(b)) return skip("blacklist")
        }
        // An empty whitelist places no restriction on groups.
        if (opts.groupWhitelist.isNotEmpty()) {
            val hit = opts.groupWhitelist.any { it.isNotBlank() && group.contains(it) }
            if (!hit) return skip("not-in-whitelist")
        }

        // 系统消息
        val t = raw.lowercase()
        // System markers are searched in the raw text, before cleaning.
        for (k in SYSTEM_WORDS) {
            if (t.contains(k.lowercase())) return skip("system")
        }

        // 去噪
        val cleaned = cleanText(raw)
        // The length check runs on the cleaned text, so a nickname prefix or bracket noise does
        // not count toward the four characters.
        if (cleaned.length < 4) return skip("too-short")
        if (cleaned.none { '一' <= it && it < '\u9fa6' || it.isLetterOrDigit() }) return skip("no-content")

        // 评分
        val matched = mutableListOf<String>()
        var score = 0
        // Every listed keyword found adds 3, including caller-supplied extras, so two strong hits
        // alone give 6. Scoring reads the lowercased raw text, not the cleaned one.
        for (k in STRONG_KEYWORDS + opts.extraKeywords) {
            if (t.contains(k.lowercase())) {
                score += 3; matched += k
            }
        }
        // Only the first weak keyword counts, so several weak hits still add just 1.
        val weakHit = WEAK_KEYWORDS.firstOrNull { t.contains(it.lowercase()) }
        if (weakHit != null) {
            score += 1
            matched += weakHit
        }
        // 闲聊惩罚
        val chatHit = CHATTER_WORDS.firstOrNull { t.contains(it.lowercase()) }
        // Only the first chatter word counts; it is recorded with a leading minus so matched shows
        // it as a penalty.
        if (chatHit != null) {
            score -= 4
            matched += "-$chatHit"
        }

        // 探测日期和时刻
        val datePart = extractDate(cleaned, today)
        val timePart = extractTime(cleaned)
        // A date adds 2 and a time adds 1. For example, one strong keyword plus a date and a time
        // score 6, or 2 if chatter is also present.
        if (datePart != null) {
            score += 2
        }
        if (timePart != null) {
            score += 1
        }
        // Either of these two markers in the raw text adds a further 3.
        if (raw.contains("") || raw.contains("")) score += 3

        // Rejected messages still report their score, so callers can see how close they came.
        if (score < opts.minScore) return skip("low-score", score)

        // 标题：剪掉日期与时刻片段（倒序剪，避免索引漂移）
        val removes = listOfNotNull(
            datePart?.let { Triple(it.first.toString(), it.second, it.third) },
            timePart?.let { Triple(it.time, it.index, it.length) },
        ).sortedByDescending { it.second }
        var title = cleaned
        // Spans are cut from the highest index down, so cutting a later span never shifts the
        // start of an earlier one.
        for ((_, idx, len) in removes) {
            title = title.substring(0, idx) + title.substring(idx + len)
        }
        title = title.trimStart(*charArrayOf())
            .trimEnd(*charArrayOf())
        val minTitleLen = 3
        // If fewer than 3 characters remain after removing the date and time, the whole cleaned
        // text is used instead.
        if (title.length < minTitleLen) title = cleaned // 剩余过短时回退完整文本
        title = Regex("").replace(title, "")
        // 剪掉时段词
        title = Regex("""上午|下午|中午|晚上|早上|早晨|傍晚|夜里|今晚|明晚|今早|明早|凌晨""").replace(title, "")
        // 去掉句首或分隔符后、紧跟汉字的孤立"前"，保留分隔符
        title = Regex("""(^|[,，、:：\s!！】\]])前(?=[\u4e00-\u9fa5])""").replace(title, "\$1")
            .trimStart(*charArrayOf())
        title = Regex("").replace(title, "").trim()
        val trimmedHead = title.trimStart(*charArrayOf())
        // The trimmed form is kept only if at least 2 characters survive.
        if (trimmedHead.length >= 2) title = trimmedHead
        // A title shorter than 2 characters falls back to the cleaned text.
        if (title.length < 2) title = cleaned

        // 取第一个非空片段作标题
        title = (title.split(*charArrayOf()).firstOrNull { it.isNotBlank() } ?: title).trim().take(opts.maxTitle)
        // Returns the score with the rejection, as in the low-score case.
        if (title.isBlank()) return skip("empty-title", score)

        var prefix = opts.titlePrefix
        if (prefix.contains("{group}")) {
            // The {group} placeholder takes the group name, with a fallback value when the name is
            // blank.
            prefix = prefix.replace("{group}", group.ifBlank { "" })
        }
        // The prefix is added after the length cap, so the final title can be longer than
        // maxTitle.
        if (prefix.isNotBlank()) title = "$prefix$title"

        // 日期兜底：解析不出时给 today+daysAhead
        var dueDate = datePart?.first ?: today.plusDays(opts.defaultDaysAhead.toLong())
        // 时刻落在次日时，日期顺延一天
        if (timePart?.overnight == true) dueDate = dueDate.plusDays(1)

        // Can be negative, for example when 本周一 resolves to an earlier day this week.
        val dayDiff = ChronoUnit.DAYS.between(today, dueDate)
        val highWord = Regex("""紧急|加急|务必|尽快|马上|逾期不候|最后一天|今天截止""").find(cleaned)
        val softHighWord = Regex("").find(cleaned)
        // Rules are tried in order and the first match decides. Explicit urgent words beat
        // everything; soft urgent words count only when the due date is at most one day away; then
        // important-event words; then being more than 3 days out.
        val urgency = when {
            highWord != null -> ""
            softHighWord != null && dayDiff <= 1 -> ""
            Regex("""截止|提交|务必|重要|答辩|笔试|面试|体检""").find(cleaned) != null -> ""
            dayDiff > 3 -> ""
            else -> ""
        }

        // dedupKey joins the normalized title, at most 40 lowercase characters, with @ and the due
        // date's ISO text. Messages whose titles normalize alike on the same day therefore share a
        // key.
        return ParsedNotice(
            ok = true,
            title = title,
            date = dueDate,
            time = timePart?.time,
            priority = urgency,
            category = opts.category,
            score = score,
            matched = matched,
            dedupKey = normalizeForDedup(title) + "@" + dueDate,
            kind = classify(cleaned),
        )
    }
}
