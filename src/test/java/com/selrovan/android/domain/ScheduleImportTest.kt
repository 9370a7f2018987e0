/*
 * Checks the timetable importers for pasted text, CSV, matrix and list tables, and .xlsx
 * workbooks. Each importer turns its input into course rows with weekday, start and end period,
 * teacher, location, raw week string, category and an issues list. The default period table maps
 * clock times onto periods. ExcelLogic.parseXlsx yields only string rows. CourseTableImport.parse
 * then picks the layout and reads them, so a workbook import runs through both in that order.
 */
package com.selrovan.android.domain

import com.selrovan.android.domain.model.CourseCategory
import com.selrovan.android.domain.model.DEFAULT_PERIODS
import java.io.ByteArrayOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class ScheduleImportTest {
    private val periods = DEFAULT_PERIODS

    @Test fun pastedText() {
        // The blank line between entries is skipped, leaving three courses.
        val r = CourseTextImport.parseScheduleText(
            "高等数学 周一 1-2节 教三301 张老师 1-16周\n\n大学英语 星期三 08:00-09:40 外语楼 2-16(双)\n物理 周五 5-6节 3-201", periods)
        val (a, b, c) = r
        // 张老师 is read as teacher and 教三301 as location, and the 周 suffix is dropped from the
        // weeks.
        assertEquals(listOf("高等数学", "张老师", "教三301", "1-16"), listOf(a.name, a.teacher, a.location, a.weeksRaw))
        assertEquals(listOf(1, 1, 2), listOf(a.dayOfWeek, a.startPeriod, a.endPeriod))
        // 高等数学 falls under LECTURE, while 大学英语 below gets ENGLISH.
        assertEquals(CourseCategory.LECTURE.key, a.category)
        assertTrue(a.issues.isEmpty())
        assertEquals(listOf("大学英语", null, "外语楼", "2-16(双)"), listOf(b.name, b.teacher, b.location, b.weeksRaw))
        // 08:00-09:40 maps onto periods 1 to 2 through the period table; with no teacher given,
        // that field stays null.
        assertEquals(listOf(3, 1, 2), listOf(b.dayOfWeek, b.startPeriod, b.endPeriod))
        assertEquals(CourseCategory.ENGLISH.key, b.category)
        // A dashed room number is the room, not a week range.
        assertEquals(listOf("3-201", ""), listOf(c.location, c.weeksRaw))
    }

    @Test fun csvWithHeader() {
        val c = CourseCsvImport.parse(
            "课程名称,星期,节次,周次,任课教师,上课地点\r\n\"线性代数, 上\",周二,第三至五节,1-8周,李老师,教一101\r\n", periods).single()
        assertEquals(listOf("线性代数, 上", "李老师", "教一101", "1-8"), listOf(c.name, c.teacher, c.location, c.weeksRaw))
        assertEquals(listOf(2, 3, 5), listOf(c.dayOfWeek, c.startPeriod, c.endPeriod))
        assertTrue(c.issues.isEmpty())
    }

    // Week cells ("1-8周") are weeks, not weekdays; an unreadable period gives 1-1, never 1-0.
    // Without a header row, the first row is a course too.
    @Test fun csvWeekCellsAndUnreadablePeriod() {
        val rows = CourseCsvImport.parse("高数,周一,1-2节,1-16周\n英语,周二,3-4节,1-8周", periods)
        assertEquals(listOf("高数", "英语"), rows.map { it.name })
        val en = rows[1]
        // 周二 gives weekday 2 and 3-4节 gives periods 3 to 4, while the 1-8周 cell goes only to
        // weeksRaw.
        assertEquals(listOf(2, 3, 4), listOf(en.dayOfWeek, en.startPeriod, en.endPeriod))
        assertEquals("1-8", en.weeksRaw)
        assertTrue(en.issues.isEmpty())
        val pe = CourseCsvImport.parse("课程,星期,节次\n体育,周三,待定", periods).single()
        assertEquals(listOf(3, 1, 1), listOf(pe.dayOfWeek, pe.startPeriod, pe.endPeriod))
        assertEquals(listOf("节次无法识别"), pe.issues)
    }

    @Test fun matrixTable() {
        val rows = listOf(
            listOf("节次", "周一", "周二"),
            listOf("第1-2节", "高等数学\n1-16周\n教一101", ""),
            listOf("第3-4节", "高等数学\n1-16周\n教一101", "体育\n[张老师]"),
            listOf("备注：单双周见教务处", "自习", "自习"),
        )
        // Weekday headers across the top and period labels down the side make this a MATRIX.
        assertEquals(CourseTableImport.Layout.MATRIX, CourseTableImport.detectLayout(rows))
        val r = CourseTableImport.parseMatrix(rows, periods)
        // The 备注 row is no period row, so its 自习 cells yield no courses.
        assertEquals(listOf("高等数学", "体育"), r.map { it.name })
        // Monday's identical cell in periods 1-2 and 3-4 joins into one course spanning 1 to 4; 体育
        // sits in Tuesday's periods 3 to 4.
        assertEquals(listOf(1, 1, 4, 2, 3, 4), r.flatMap { listOf(it.dayOfWeek, it.startPeriod, it.endPeriod) })
        assertEquals(listOf("教一101", null), r.map { it.location })
        // A bracketed name in a cell is read as the teacher.
        assertEquals(listOf(null, "张老师"), r.map { it.teacher })
        // A cell with no week text leaves weeksRaw empty.
        assertEquals(listOf("1-16", ""), r.map { it.weeksRaw })
        assertEquals(CourseCategory.PE.key, r[1].category)
    }

    // isWeekCell takes bare "一" and "Mon" as weekday headers, so their columns must be read too.
    @Test fun matrixWithBareOrEnglishWeekdays() {
        for (header in listOf(listOf("", "一", "二"), listOf("", "Mon", "Tue"))) {
            // The row label 1 stands for period 1.
            val r = CourseTableImport.parseMatrix(listOf(header, listOf("1", "物理", "化学")), periods)
            assertEquals(listOf(1 to "物理", 2 to "化学"), r.map { it.dayOfWeek to it.name })
        }
    }

    /**
     * Builds an in-memory zip with one text entry per pair, which is all the .xlsx reader needs to
     * open it as a workbook.
     */
    private fun zip(vararg files: Pair<String, String>): ByteArray {
        val out = ByteArrayOutputStream()
        ZipOutputStream(out).use { z ->
            for ((name, text) in files) { z.putNextEntry(ZipEntry(name)); z.write(text.toByteArray()); z.closeEntry() }
        }
        return out.toByteArray()
    }

    @Test fun xlsxListTable() {
        // The workbook links sheet 课表 through rId1 to worksheets/sheet1.xml, and one shared string
        // is split over two runs.
        val bytes = zip(
            "xl/workbook.xml" to """<workbook><sheets><sheet name="课表" sheetId="1" r:id="rId1"/></sheets></workbook>""",
            "xl/_rels/workbook.xml.rels" to """<Relationships><Relationship Id="rId1" Target="worksheets/sheet1.xml"/></Relationships>""",
            "xl/sharedStrings.xml" to "<sst><si><t>课程名称</t></si><si><t>星期</t></si><si><t>节次</t></si>" +
                "<si><r><t>数据结构</t></r><r><t> &amp; 算法</t></r></si></sst>",
            "xl/worksheets/sheet1.xml" to """<worksheet><sheetData>
<row r="1"><c r="A1" t="s"><v>0</v></c><c r="B1" t="s"><v>1</v></c><c r="C1" t="s"><v>2</v></c><c r="D1" t="inlineStr"><is><t>上课地点</t></is></c></row>
<row r="2"><c r="A2" t="s"><v>3</v></c><c r="B2" t="inlineStr"><is><t>周四</t></is></c><c r="C2"><v>5</v></c><c r="D2" t="inlineStr"><is><t>实验楼</t></is></c></row>
<row r="3"><c r="A3" t="inlineStr"><is><t>离散数学</t></is></c><c r="C3" t="inlineStr"><is><t>7-8</t></is></c></row>
</sheetData><mergeCells><mergeCell ref="B2:B3"/></mergeCells></worksheet>""",
        )
        val rows = ExcelLogic.parseXlsx(bytes)
        // The two runs are joined and &amp; is decoded, the inline 周四 is read, and the unstyled
        // number 5 becomes "5".
        assertEquals(listOf("数据结构 & 算法", "周四", "5", "实验楼"), rows[1])
        val r = CourseTableImport.parse(rows, periods)
        assertEquals(listOf("数据结构 & 算法", "离散数学"), r.map { it.name })
        // The merge B2:B3 gives row 3 weekday 4 as well; a single 5 reads as periods 5 to 5, and
        // 7-8 as a range.
        assertEquals(listOf(4, 5, 5, 4, 7, 8), r.flatMap { listOf(it.dayOfWeek, it.startPeriod, it.endPeriod) })
        // Row 3 has no D cell, so its location is null.
        assertEquals(listOf("实验楼", null), r.map { it.location })
        // Plain text is not a zip archive and is rejected.
        assertThrows(IllegalArgumentException::class.java) { ExcelLogic.parseXlsx("课程,星期,节次\n".toByteArray()) }
        // No rows give no courses.
        assertTrue(CourseTableImport.parse(emptyList(), periods).isEmpty())
    }

    // Styles: a cell's s counts cellXfs only; h:mm is a time and [Red]0.00 a number. A row left out
    // between rows still takes its place, so a merge below it fills the right row.
    @Test fun xlsxCellFormatsAndLeftOutRows() {
        // No workbook.xml here, yet sheet1.xml is still read.
        val bytes = zip(
            "xl/styles.xml" to """<styleSheet><numFmts><numFmt numFmtId="164" formatCode="h:mm"/><numFmt numFmtId="165" formatCode="[Red]0.00"/></numFmts>
<cellStyleXfs count="1"><xf numFmtId="0"/></cellStyleXfs><cellXfs><xf numFmtId="0"/><xf numFmtId="14" applyNumberFormat="1"/>
<xf numFmtId="164" applyNumberFormat="1"/><xf numFmtId="165" applyNumberFormat="1"/></cellXfs></styleSheet>""",
            "xl/worksheets/sheet1.xml" to """<worksheet><sheetData>
<row r="2"><c r="A2" s="1"><v>45000</v></c><c r="B2" s="2"><v>0.5</v></c><c r="C2" s="3"><v>3</v></c></row>
<row r="4"><c r="A4" t="inlineStr"><is><t>高数</t></is></c><c r="B4" t="inlineStr"><is><t>周一</t></is></c></row>
<row r="5"><c r="A5" t="inlineStr"><is><t>英语</t></is></c><c r="B5"/></row>
</sheetData><mergeCells><mergeCell ref="B4:B5"/></mergeCells></worksheet>""",
        )
        val rows = ExcelLogic.parseXlsx(bytes)
        // The absent row 1 adds no leading entry, but the absent row 3 becomes an empty list.
        // 45000 under built-in format 14 reads as the date 2023-03-15, 0.5 under h:mm as 12:00,
        // and 3 under [Red]0.00 as plain 3. The empty B5 takes 周一 from the merge.
        assertEquals(listOf(listOf("2023-03-15", "12:00", "3"), emptyList(), listOf("高数", "周一"), listOf("英语", "周一")), rows)
    }
}
