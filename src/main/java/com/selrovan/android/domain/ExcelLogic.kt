package com.selrovan.android.domain

import com.selrovan.android.domain.model.TodoItem
import java.io.ByteArrayOutputStream
import java.time.LocalDate
import java.util.zip.Inflater
import kotlin.math.floor

/**
 * 端侧 Excel：.xlsx 导入解析（纯 Kotlin，自带 ZIP 解包 + Inflater，零第三方库），并把表格行映射为 TodoItem
 * （标题关键词匹配 / 首行是否表头 + 固定列兜底 / Excel 时间序列号转 yyyy-MM-dd）。
 *
 * ZIP 是带中央目录的随机访问格式：先找 EOCD（从末尾向前搜索）→ 读中央目录逐条记录定位本地文件头 →
 * 跳过本地头名称/额外字段找压缩数据 → 按 method（0=存储 / 8=deflate）解压。
 * 不是有效 ZIP/xlsx 时 throw IllegalArgumentException，不静默 catch。
 * 只读首个工作表，并填充合并单元格；不带 `r` 列引用的单元格忽略。
 */
object ExcelLogic {

    /**
     * Record signatures are compared with the unsigned little-endian values that u32 returns, so
     * they are stored as Long.
     */
    private const val SIG_EOCD = 0x06054B50L
    private const val SIG_CENTRAL = 0x02014B50L
    private const val SIG_LOCAL = 0x04034B50L
    /**
     * colIndex gives up as soon as its running value passes this cap, so a long run of letters
     * cannot overflow the Int accumulator.
     */
    private const val MAX_COLUMNS = 16384 // xlsx 最大列数（A..XFD）

    /**
     * Group 1 is the lowercase x of a hex reference; with no x, the digits are read as decimal, so
     * something like &#1F; fails to parse and is left as written.
     */
    private val NUM_ENTITY_RE = Regex("&#(x?)([0-9A-Fa-f]{1,6});")
    /**
     * Only double-quoted attribute values are captured; single-quoted attributes are ignored.
     */
    private val ATTR_RE = Regex("([A-Za-z_:][\\w:.-]*)\\s*=\\s*\"([^\"]*)\"")
    /**
     * Column letters must already be uppercase here, because colIndex trims but does not
     * uppercase, unlike cellRef.
     */
    private val COL_REF_RE = Regex("^([A-Z]+)\\d+$")
    private val CELL_REF_RE = Regex("^([A-Z]+)(\\d+)$")

    // 表头关键词（小写匹配，contains 即可）→ 逻辑字段名
    private val HEADER_RULES: List<Pair<String, List<String>>> = listOf(
        "date" to listOf("日期", "date"),
        "time" to listOf("时间", "time"),
        "title" to listOf("标题", "事项", "任务", "待办", "事情", "内容", "title", "todo", "subject", "name"),
        "category" to listOf("分类", "标签", "类别", "category", "tag", "type"),
        "priority" to listOf("优先级", "priority", "重要"),
        "status" to listOf("状态", "完成", "status", "done"),
    )

    /**
     * Sizes and offsets are 32-bit directory values narrowed with toInt, so a size above
     * Int.MAX_VALUE becomes negative, which readZipText rejects for deflated entries.
     */
    private class Entry(val method: Int, val localOffset: Int, val compSize: Int, val size: Int)

    // ── 小端读取 ─────────────────────────────────────────────────────────────
    private fun u16(b: ByteArray, o: Int): Int =
        (b[o].toInt() and 0xFF) or
            ((b[o + 1].toInt() and 0xFF) shl 8)

    /**
     * Bytes are widened to Long with masking so that a set top bit yields a positive value instead
     * of a negative Int.
     */
    private fun u32(b: ByteArray, o: Int): Long =
        ((b[o].toLong() and 0xFFL) or
            ((b[o + 1].toLong() and 0xFFL) shl 8) or
            ((b[o + 2].toLong() and 0xFFL) shl 16) or
            ((b[o + 3].toLong() and 0xFFL) shl 24)) and 0xFFFFFFFFL

    // ── ZIP 解析：找 EOCD → 逐条建条目表 ─────────────────────────────────────
    private fun parseZip(u8: ByteArray): Map<String, Entry> {
        val n = u8.size
        // 22 bytes is the fixed size of the end-of-central-directory record, so anything shorter
        // cannot hold one.
        if (n < 22) throw IllegalArgumentException("不是有效的 xlsx 文件（文件过短）")
        // EOCD 在末尾，向前搜 PK\05\06（无注释时即 size-22；多留 65557 兜 ZIP 注释）
        val minPos = maxOf(0, n - (22 + 0xFFFF))
        var eocd = -1
        var i = n - 22
        while (i >= minPos) {
            if (u32(u8, i) == SIG_EOCD) {
                eocd = i
                break
            }
            i--
        }
        if (eocd < 0) throw IllegalArgumentException("不是有效的 xlsx 文件（未找到 ZIP 目录）")

        // At EOCD offset 10 is the total entry count, and at offset 16 is the central directory's
        // start offset.
        val count = u16(u8, eocd + 10)
        var off = u32(u8, eocd + 16).toInt()
        val table = LinkedHashMap<String, Entry>()
        for (k in 0 until count) {
            if (u32(u8, off) != SIG_CENTRAL) throw IllegalArgumentException("ZIP 目录损坏")
            // Central record layout: method at 10, sizes at 20 and 24, name, extra and comment
            // lengths at 28, 30 and 32, local header offset at 42, and the name starting at 46.
            val method = u16(u8, off + 10)
            val compSize = u32(u8, off + 20).toInt()
            val size = u32(u8, off + 24).toInt()
            val localOffset = u32(u8, off + 42).toInt()
            val nameLen = u16(u8, off + 28)
            val extraLen = u16(u8, off + 30)
            val commentLen = u16(u8, off + 32)
            val name = String(u8, off + 46, nameLen, Charsets.UTF_8)
            // If the same name appears twice, the later record replaces the earlier one in the
            // map.
            table[name] = Entry(method, localOffset, compSize, size)
            // Advancing by the fixed 46 bytes plus the three variable lengths lands on the next
            // central record.
            off += 46 + nameLen + extraLen + commentLen
        }
        return table
    }

    /**
     * sizeHint only sets the buffer's starting capacity, while maxSize is a hard cap on total
     * output.
     */
    private fun inflateRaw(data: ByteArray, sizeHint: Int = 65536, maxSize: Int = Int.MAX_VALUE): ByteArray {
        val inf = Inflater(true) // raw deflate（无 zlib 头）
        inf.setInput(data)
        val out = ByteArrayOutputStream(maxOf(minOf(sizeHint, maxSize), 1024))
        val buf = ByteArray(8192)
        try {
            while (!inf.finished()) {
                val got = inf.inflate(buf)
                // A stream that stops before its end marker yields whatever was inflated so far
                // instead of looping forever.
                if (got == 0 && inf.needsInput()) break
                // Comparing against the remaining room rather than adding avoids Int overflow; for
                // example, with a cap of 100, 96 bytes written and 8 more produced, 8 > 4 throws.
                if (got > maxSize - out.size()) throw IllegalArgumentException("ZIP 数据损坏（解压大小超出记录值）")
                out.write(buf, 0, got)
            }
        } finally {
            // Releases the Inflater's native resources even when the size check throws.
            inf.end()
        }
        return out.toByteArray()
    }

    private fun readZipText(u8: ByteArray, name: String): String? {
        // Each call re-parses the central directory, and a missing entry yields null rather than
        // an exception.
        val e = parseZip(u8)[name] ?: return null
        val data = entryData(u8, e)
        val raw = when (e.method) {
            0 -> data
            8 -> {
                if (e.size < 0) throw IllegalArgumentException("ZIP 目录损坏")
                inflateRaw(data, data.size * 4, e.size) // 按压缩大小粗估展开，减少扩容；不超过目录记录的原始大小
            }
            else -> return null // 其它压缩法无法解 → 当作缺失
        }
        return String(raw, Charsets.UTF_8)
    }

    private fun entryData(u8: ByteArray, e: Entry): ByteArray {
        // 本地头：30 字节固定 + 文件名 + 额外字段，随后是压缩数据
        if (u32(u8, e.localOffset) != SIG_LOCAL) throw IllegalArgumentException("ZIP 本地头损坏")
        // Name and extra lengths are read from the local header at offsets 26 and 28, because the
        // local extra field can differ in length from the central one.
        val nameLen = u16(u8, e.localOffset + 26)
        val extraLen = u16(u8, e.localOffset + 28)
        val start = e.localOffset + 30 + nameLen + extraLen
        // The end is clamped to the array, so a truncated file gives shorter data for the inflater
        // to handle.
        return u8.copyOfRange(start, minOf(start + e.compSize, u8.size))
    }

    // ── XML 工具（正则）──────────────────────────────────────────────────────
    private fun unescapeXml(s: String): String {
        // &amp; is decoded last so that "&amp;lt;" ends as the literal "&lt;" instead of being
        // decoded twice into "<".
        var t = s
            .replace("&lt;", "<")
            .replace("&gt;", ">")
            .replace("&quot;", "\"")
            .replace("&apos;", "'")
        t = NUM_ENTITY_RE.replace(t) { m ->
            val code = if (m.groupValues[1] == "x") {
                m.groupValues[2].toIntOrNull(16)
            } else {
                m.groupValues[2].toIntOrNull()
            }
            if (code == null || code < 0 || code > 0x10FFFF) m.value
            else runCatching { String(Character.toChars(code)) }.getOrDefault(m.value)
        }
        return t.replace("&amp;", "&")
    }

    private fun parseAttrs(s: String): Map<String, String> {
        val out = LinkedHashMap<String, String>()
        // A repeated attribute name keeps its last value, and namespace prefixes stay in the key,
        // as with "r:id".
        for (m in ATTR_RE.findAll(s)) out[m.groupValues[1]] = m.groupValues[2]
        return out
    }

    /**
     * Converts letters as base 26 with A=1 and then subtracts one; "AB12" gives 1*26+2=28, which
     * returns 27, and "XFD" reaches 16384 and returns 16383.
     */
    fun colIndex(ref: String?): Int? {
        val m = COL_REF_RE.find((ref ?: "").trim())?.groupValues?.get(1) ?: return null
        var result = 0
        for (c in m) {
            result = result * 26 + (c - 'A' + 1)
            if (result > MAX_COLUMNS) return null
        }
        return result - 1
    }

    /**
     * Returns a zero-based (row, column) pair, so "C3" gives (2, 2); unlike colIndex, it does not
     * cap the column.
     */
    private fun cellRef(ref: String?): Pair<Int, Int>? {
        val m = CELL_REF_RE.find((ref ?: "").trim().uppercase()) ?: return null
        var c = 0
        for (ch in m.groupValues[1]) c = c * 26 + (ch - 'A' + 1)
        val r = m.groupValues[2].toIntOrNull() ?: return null
        if (r < 1) return null
        return (r - 1) to (c - 1)
    }

    // ── 共享字符串（sharedStrings.xml）+ 单元格样式 / 数字格式（styles.xml）───
    private fun parseSharedStrings(xml: String?): List<String> {
        if (xml.isNullOrEmpty()) return emptyList()
        val items = mutableListOf<String>()
        val siRe = Regex("<si\\b[^>]*>([\\s\\S]*?)</si>")
        val tRe = Regex("<t\\b[^>]*>([\\s\\S]*?)</t>")
        // List positions match the shared-string indices used by t="s" cells, and every <t> run
        // inside an <si> is concatenated, so rich-text pieces form one string.
        for (m in siRe.findAll(xml)) {
            val sb = StringBuilder()
            for (t in tRe.findAll(m.groupValues[1])) sb.append(unescapeXml(t.groupValues[1]))
            items.add(sb.toString())
        }
        return items
    }

    // 数字格式 id 归一成时间类型（date / time / datetime），用来把日期/时间序列号渲染成日期/时间串。
    // 内置 id 14-17、22 视为日期(时间)，18-21、45-47 视为时间；其余 id 查自定义 numFmts 的格式串。
    fun fmtKindOf(id: Int, numFmts: Map<Int, String>): String? {
        if (id in 18..21) return "time" // builtin 18-21 = h:mm(:ss)
        // Built-in date ids report datetime, yet serialToStr prints only the date for any kind
        // other than time.
        if (id in 14..17 || id == 22) return "datetime" // builtin 14-17 = 日期, 22 = 日期 + 时间
        if (id == 45 || id == 46 || id == 47) return "time" // builtin 45-47 = 分秒类时间格式
        val code = numFmts[id] ?: return null
        // 去掉 "..." 文本串与 [Red]、[$-409] 等方括号标记（[h]/[mm]/[ss] 经过时间留着），避免误中其中的 d/h
        val stripped = code.lowercase().replace(Regex("\"[^\"]*\"|\\[(?![hms]+])[^\\]]*]"), "")
            .replace(Regex("(?<=h[^a-z]{0,3})m+|m+(?=[^a-z]{0,3}s)"), "") // 紧跟 h 或后接 s 的 m 是分钟，不是月
        val hasDate = stripped.any { it == 'y' || it == 'm' || it == 'd' }
        val hasTime = stripped.any { it == 'h' || it == 's' }
        return when {
            hasDate && hasTime -> "datetime"
            hasDate -> "date"
            hasTime -> "time"
            else -> null
        }
    }

    private class Styles(val cellFmt: List<String?>, val numFmts: Map<Int, String>)

    private fun parseStyles(xml: String?): Styles {
        if (xml.isNullOrEmpty()) return Styles(emptyList(), emptyMap())
        val numFmts = mutableMapOf<Int, String>()
        /**
         * A numFmt is picked up only when numFmtId appears before formatCode inside the tag.
         */
        val nf = Regex("<numFmt\\b[^>]*numFmtId=\"(\\d+)\"[^>]*formatCode=\"([^\"]*)\"")
        for (m in nf.findAll(xml)) numFmts[m.groupValues[1].toInt()] = unescapeXml(m.groupValues[2])
        val cellFmt = mutableListOf<String?>()
        // 单元格的 s 指向 <cellXfs> 里的第几个 xf；<cellStyleXfs> 里的 xf 不算
        val cellXfs = Regex("<cellXfs\\b[^>]*>([\\s\\S]*?)</cellXfs>").find(xml)?.groupValues?.get(1) ?: ""
        for (m in Regex("<xf\\b[^>]*>").findAll(cellXfs)) {
            val attrs = parseAttrs(m.value)
            // An xf without an applyNumberFormat attribute maps to null, so cells using it print
            // as plain numbers even if its numFmtId is a date format.
            if (attrs["applyNumberFormat"] != null && attrs["applyNumberFormat"] != "0" && attrs["applyNumberFormat"] != "false") {
                // A missing numFmtId falls back to 0, which has no kind unless the custom formats
                // define id 0.
                val id = attrs["numFmtId"]?.toIntOrNull() ?: 0
                cellFmt.add(fmtKindOf(id, numFmts))
            } else {
                cellFmt.add(null)
            }
        }
        return Styles(cellFmt, numFmts)
    }

    private fun numToStr(v: String): String {
        val d = v.toDoubleOrNull() ?: return v
        // 整数去小数点；非整数按 Double 文本输出
        return if (d == floor(d) && !d.isInfinite()) d.toLong().toString() else d.toString()
    }

    // Excel 日期/时间序列号（日期系统 1900 基准，偏移 25569 天 = 1970-01-01）→ 日期/时间串
    fun serialToStr(serial: String, kind: String): String {
        val num = serial.toDoubleOrNull() ?: return serial
        val whole = floor(num).toLong()
        // Time uses only the fraction of a day: 0.75 is 64800 seconds, which prints as 18:00.
        // Seconds are dropped, and a fraction that rounds up to a full day wraps to 00:00.
        if (kind == "time") {
            var secs = Math.round((num - whole) * 86400.0)
            val h = (secs / 3600) % 24
            secs %= 3600
            val mi = secs / 60
            return "%02d:%02d".format(h, mi)
        }
        val days = whole - 25569 // 转为 Unix 纪元天
        // Serial 25570 becomes epoch day 1; any day LocalDate rejects falls back to the raw
        // serial.
        val d = runCatching { LocalDate.ofEpochDay(days) }.getOrNull() ?: return serial
        return "%04d-%02d-%02d".format(d.year, d.monthValue, d.dayOfMonth)
    }

    // ── 工作表解析：<sheetData> → row × cell；返回 List<List<String>>（已填合并单元格）
    private fun parseSheet(xml: String, shared: List<String>, styles: Styles): List<List<String>> {
        val rows = mutableListOf<MutableList<String>>()
        val rowRe = Regex("<row\\b[^>]*?(?:/>|>([\\s\\S]*?)</row>)") // 无单元格的行可能写成 <row r="3"/>
        val cellRe = Regex("<c\\b([^>]*?)(?:/>|>([\\s\\S]*?)</c>)")
        val vRe = Regex("<v\\b[^>]*>([\\s\\S]*?)</v>")
        val isRe = Regex("<is\\b[^>]*>([\\s\\S]*?)</is>")
        val tRe = Regex("<t\\b[^>]*>([\\s\\S]*?)</t>")

        // Holds the number of padding rows added before the first real row; it stays -1 until the
        // first row is seen.
        var lead = -1 // 首行之前补的空行数，填完合并单元格再去掉
        for (rm in rowRe.findAll(xml)) {
            // 文件里省掉的空行也占位，让网格下标与行号 r 对上（合并单元格按行号填）
            parseAttrs(rm.value.substringBefore('>'))["r"]?.toIntOrNull()?.let { r -> while (rows.size < r - 1) rows.add(mutableListOf()) }
            if (lead < 0) lead = rows.size
            val byIndex = sortedMapOf<Int, String>()
            // Group 1 is empty for a self-closing row, so such a row yields no cells.
            for (cm in cellRe.findAll(rm.groupValues[1])) {
                val attrs = parseAttrs(cm.groupValues[1])
                val idx = colIndex(attrs["r"])
                if (idx == null) continue // 仅处理带 r 列引用的单元格
                val inner = cm.groupValues[2]
                var text = ""
                when (attrs["t"]) {
                    "s" -> {
                        // A missing or out-of-range shared index gives an empty string.
                        val si = vRe.find(inner)?.groupValues?.get(1)?.toIntOrNull() ?: -1
                        text = shared.getOrNull(si) ?: ""
                    }
                    "inlineStr", "str" -> {
                        val isb = isRe.find(inner)
                        if (isb != null) {
                            val sb = StringBuilder()
                            for (t in tRe.findAll(isb.groupValues[1])) sb.append(unescapeXml(t.groupValues[1]))
                            text = sb.toString()
                        } else {
                            vRe.find(inner)?.let { text = unescapeXml(it.groupValues[1]) }
                        }
                    }
                    else -> {
                        val raw = vRe.find(inner)?.groupValues?.get(1) ?: ""
                        if (raw.isNotEmpty()) {
                            val styleIdx = attrs["s"]?.toIntOrNull() ?: -1
                            // A missing or out-of-range s attribute gives a null kind, so the
                            // value is treated as a plain number.
                            val kind = if (styleIdx >= 0) styles.cellFmt.getOrNull(styleIdx) else null
                            text = if (kind != null && kind in setOf("date", "time", "datetime")) {
                                serialToStr(raw, kind)
                            } else {
                                numToStr(raw)
                            }
                        }
                    }
                }
                // If two cells share a column, the later one wins.
                byIndex[idx] = text
            }
            if (byIndex.isNotEmpty()) {
                // Gaps between cells are filled with empty strings, so cells only at A and C give
                // ["x", "", "z"].
                val width = (byIndex.keys.maxOrNull() ?: -1) + 1
                rows.add((0 until width).map { byIndex[it] ?: "" }.toMutableList())
            } else {
                rows.add(mutableListOf()) // 无单元格的行也要占位
            }
        }
        // Merges are filled before the leading padding is dropped, because merge references use
        // absolute row numbers.
        fillMerges(rows, xml)
        return rows.drop(maxOf(lead, 0))
    }

    // 合并单元格：把 A1:C1 等合并区域的主格内容填到区域内的空格
    private fun fillMerges(grid: MutableList<MutableList<String>>, xml: String) {
        val mergeRe = Regex("<mergeCell\\b[^>]*ref=\"([^\"]+)\"")
        for (m in mergeRe.findAll(xml)) {
            val parts = m.groupValues[1].split(":")
            val start = cellRef(parts[0]) ?: continue
            // A single-cell ref, or an end ref that fails to parse, makes the range just the start
            // cell.
            val end = if (parts.size > 1) cellRef(parts[1]) ?: start else start
            val value = grid.getOrNull(start.first)?.getOrNull(start.second) ?: ""
            if (value.isEmpty()) continue
            // The range is clamped to the existing grid, so short rows are not extended, and only
            // cells that are empty get the anchor value.
            for (r in start.first..minOf(end.first, grid.size - 1)) {
                val row = grid.getOrNull(r) ?: continue
                for (c in start.second..minOf(end.second, row.size - 1)) {
                    if (c in row.indices && row[c].isEmpty()) row[c] = value
                }
            }
        }
    }

    // 取首个工作表路径：workbook.xml 的首 <sheet r:id> → workbook.xml.rels 解析到 worksheets/sheetN.xml
    private fun firstSheetName(workbookXml: String?, relsXml: String?): String {
        if (workbookXml.isNullOrEmpty()) return "xl/worksheets/sheet1.xml"
        // Only the first <sheet> in document order is used, and any failure along the way falls
        // back to sheet1.
        val sheetM = Regex("<sheet\\b[^>]*/?>").find(workbookXml) ?: return "xl/worksheets/sheet1.xml"
        val attrs = parseAttrs(sheetM.value)
        // The relationship id is found only under the literal "r:id" prefix.
        val target = attrs["r:id"] ?: return "xl/worksheets/sheet1.xml"
        val relRe = Regex("<Relationship\\b[^>]*/?>")
        for (m in relRe.findAll(relsXml ?: "")) {
            val ra = parseAttrs(m.value)
            val tgt = ra["Target"]
            if (ra["Id"] == target && tgt != null) {
                val clean = tgt.replace(Regex("^/+"), "")
                // Leading slashes are stripped, and a target relative to xl such as
                // "worksheets/sheet2.xml" becomes "xl/worksheets/sheet2.xml".
                return if (clean.lowercase().startsWith("xl/")) clean else "xl/$clean"
            }
        }
        return "xl/worksheets/sheet1.xml"
    }

    // ── 映射工具（TODO 专用）─────────────────────────────────────────────────

    // 表头行到逻辑字段 → 列索引；找不到标题列时按固定列顺序兜底
    fun mapColumns(headerRow: List<String>): Map<String, Int> {
        val colFor = mutableMapOf<String, Int>()
        headerRow.forEachIndexed { i, h ->
            val name = h.trim().lowercase()
            if (name.isEmpty()) return@forEachIndexed
            for ((field, keywords) in HEADER_RULES) {
                if (keywords.any { name.contains(it) }) {
                    if (field !in colFor) colFor[field] = i
                    break
                }
            }
        }
        // Default positions are used only when no title column is found, and even then they fill
        // only fields not already matched, so ["日期", "备注"] keeps date at 0 and gets title at 2.
        if ("title" !in colFor) {
            val defaults = mapOf("date" to 0, "time" to 1, "title" to 2, "category" to 3, "priority" to 4, "status" to 5)
            for ((k, v) in defaults) if (k !in colFor) colFor[k] = v
        }
        return colFor
    }

    private fun cellText(map: Map<String, Int>, cells: List<String>, field: String): String {
        val col = map[field] ?: return ""
        return cells.getOrElse(col) { "" }
    }

    fun rowToTodo(cells: List<String>, map: Map<String, Int>): TodoItem? {
        val title = cellText(map, cells, "title").trim()
        // A row with a blank title column yields null, so the caller skips it.
        if (title.isEmpty()) return null
        val date = cellText(map, cells, "date").trim()
        val time = cellText(map, cells, "time").trim()
        val category = cellText(map, cells, "category").trim().ifEmpty { "工作" }
        val pRaw = cellText(map, cells, "priority").trim().uppercase()
        // 优先级到 P1-P3：已是 P 前缀直接用；纯 1/2/3 映射；"高/急/中/低" 关键词归类。
        val priority: String? = when {
            pRaw == "P1" || pRaw == "P2" || pRaw == "P3" -> pRaw
            pRaw == "1" -> "P1"
            // Keyword checks run after the exact values, and "high" terms are checked before
            // "medium" and "low"; lowercase "p2" also works because pRaw is uppercased.
            pRaw.contains(Regex("高|紧急|急")) -> "P1"
            pRaw == "2" || pRaw.contains("中") -> "P2"
            pRaw == "3" || pRaw.contains("低") -> "P3"
            else -> null
        }
        val sRaw = cellText(map, cells, "status").trim().lowercase()
        // Negative markers are checked first, so "未完成" is not done despite containing "完成", and a
        // value ending in 0, like "10", is also not done; an empty cell is not done.
        val done = !sRaw.contains(Regex("(未完成|未|否|false|0$)")) && sRaw.contains(Regex("(已完成|完成|是|yes|done|true|1)"))
        // Only yyyy-MM-dd text is kept, which is what serialToStr produces for date-formatted
        // cells; other date text is dropped.
        val dueDate = date.takeIf { Regex("^\\d{4}-\\d{2}-\\d{2}$").matches(it) }
        val dueTime = time.takeIf { it.isNotEmpty() }
        return TodoItem(
            title = title,
            date = dueDate,
            time = dueTime,
            category = category,
            done = done,
            priority = priority,
        )
    }

    // 解析 .xlsx 字节成 grid（List<List<String>>，首行通常为表头）。非有效 xlsx → throw。
    fun parseXlsx(u8: ByteArray): List<List<String>> {
        // The table is used only for the existence check below, since readZipText indexes the
        // archive again on each call.
        val table = parseZip(u8)
        val workbook = readZipText(u8, "xl/workbook.xml")
        val rels = readZipText(u8, "xl/_rels/workbook.xml.rels")
        val sheetPath = firstSheetName(workbook, rels)
        if (sheetPath !in table) throw IllegalArgumentException("xlsx 中没有可读取的工作表（$sheetPath）")
        val sheetXml = readZipText(u8, sheetPath) ?: throw IllegalArgumentException("xlsx 中没有可读取的工作表（$sheetPath）")
        // A missing sharedStrings or styles part gives an empty list or empty styles, so t="s"
        // cells become empty and numbers print unformatted.
        val shared = parseSharedStrings(readZipText(u8, "xl/sharedStrings.xml"))
        val styles = parseStyles(readZipText(u8, "xl/styles.xml"))
        return parseSheet(sheetXml, shared, styles)
    }

    // grid → TodoItem 列表。首行至少 2 个单元格命中表头关键词时视为表头并跳过，否则首行也当数据。
    fun parseXlsxToTodos(u8: ByteArray): List<TodoItem> {
        val grid = parseXlsx(u8)
        if (grid.isEmpty()) return emptyList()
        // The column map always comes from the first row, even when that row is later kept as
        // data, in which case the fixed default columns apply.
        val colMap = mapColumns(grid[0])
        val headerLikely = grid[0].count { cell ->
            val v = cell.trim().lowercase()
            v.isNotEmpty() && HEADER_RULES.any { (_, keywords) -> keywords.any { v.contains(it) } }
        }
        // A header such as ["日期", "标题", "分类"] scores 3 and is skipped, while a row with only one
        // keyword cell is imported as data.
        val start = if (headerLikely >= 2) 1 else 0
        val out = mutableListOf<TodoItem>()
        for (i in start until grid.size) {
            rowToTodo(grid[i], colMap)?.let { out.add(it) }
        }
        return out
    }
}
