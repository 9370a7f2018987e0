/*
 * Converts AppData and AppSettings to and from JSON text. decode parses leniently, then fills in
 * each trash entry's item and itemJson from each other through syncTrashItem. normalize removes
 * records that lack their required fields. encode syncs the trash entries and clears itemJson
 * wherever a parsed item exists.
 */
package com.selrovan.android.data

import com.selrovan.android.domain.CourseWeekCalc
import com.selrovan.android.domain.TodoLogic
import com.selrovan.android.domain.model.AppData
import com.selrovan.android.domain.model.AppSettings
import com.selrovan.android.domain.model.TrashEntry
import kotlinx.serialization.json.Json

/** AppData 的 JSON 导入导出。 */
object JsonTransfer {

    /**
     * The lenient decoder accepts non-strict JSON and skips keys the model lacks, so input with
     * extra fields still loads.
     */
    private val decoder = Json {
        ignoreUnknownKeys = true
        isLenient = true
    }

    private val encoder = Json {
        ignoreUnknownKeys = true
        prettyPrint = true
        prettyPrintIndent = "  "
        // encodeDefaults writes fields that hold default values too, so every field appears in the
        // output.
        encodeDefaults = true
    }

    fun decode(text: String): AppData =
        decoder.decodeFromString(AppData.serializer(), text).let { raw ->
            raw.copy(trash = raw.trash.map { syncTrashItem(it) })
        }

    fun normalize(raw: AppData): AppData = AppData(
        settings = raw.settings.copy(tags = TodoLogic.normalizeTags(raw.settings.tags)),
        todos = raw.todos.filter { it.id.isNotBlank() && it.title.isNotBlank() },
        memos = raw.memos.filter { it.id.isNotBlank() && it.content.isNotBlank() },
        folders = raw.folders.filter { it.id.isNotBlank() && it.name.isNotBlank() },
        materials = raw.materials.filter { it.id.isNotBlank() && it.title.isNotBlank() },
        assignments = raw.assignments.filter { it.id.isNotBlank() && it.title.isNotBlank() },
        habits = raw.habits.filter { it.id.isNotBlank() && it.name.isNotBlank() },
        exams = raw.exams.filter { it.id.isNotBlank() && it.subject.isNotBlank() },
        courses = raw.courses.filter { it.id.isNotBlank() && it.subject.isNotBlank() },
        trash = raw.trash.filter { it.id.isNotBlank() }.map { syncTrashItem(it) },
        countdowns = raw.countdowns.filter { it.id.isNotBlank() && it.name.isNotBlank() },
        medicines = raw.medicines.filter { it.id.isNotBlank() && it.name.isNotBlank() },
        semesters = raw.semesters.filter {
            // A semester is also dropped when CourseWeekCalc.parseDate returns null for its
            // startDate.
            it.id.isNotBlank() && it.name.isNotBlank() && CourseWeekCalc.parseDate(it.startDate) != null
        },
        courseSlots = raw.courseSlots.filter {
            // A slot must have dayOfWeek in 1..7, startPeriod at least 1 and endPeriod not below
            // startPeriod; for example, start 3 with end 2 is dropped.
            it.id.isNotBlank() &&
                it.semesterId.isNotBlank() &&
                it.name.isNotBlank() &&
                it.dayOfWeek in 1..7 &&
                it.startPeriod >= 1 &&
                it.endPeriod >= it.startPeriod
        },
    )

    /** 让回收站条目的 item 与 itemJson 互相补全。 */
    fun syncTrashItem(entry: TrashEntry): TrashEntry = when {
        entry.item != null && entry.itemJson.isNotBlank() -> entry
        entry.item != null -> entry.copy(itemJson = entry.item.toString())
        // If itemJson fails to parse, the entry comes back unchanged with item still null.
        entry.itemJson.isNotBlank() -> runCatching {
            entry.copy(item = decoder.parseToJsonElement(entry.itemJson))
        }.getOrDefault(entry)
        else -> entry
    }

    fun encode(data: AppData): String {
        val normalized = data.copy(
            trash = data.trash.map { entry ->
                val synced = syncTrashItem(entry)
                // Clearing itemJson here means a synced item is written only as the item element;
                // decode rebuilds itemJson from it.
                if (synced.item != null) synced.copy(itemJson = "") else synced
            },
        )
        return encoder.encodeToString(AppData.serializer(), normalized)
    }

    fun encodeSettings(s: AppSettings): String =
        encoder.encodeToString(AppSettings.serializer(), s)

    fun decodeSettings(text: String): AppSettings =
        decoder.decodeFromString(AppSettings.serializer(), text)
}
