package com.selrovan.android.domain

import com.selrovan.android.domain.model.TrashEntry
import java.time.Instant
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/** Trash-bin logic. */
object TrashLogic {
    data class TypeInfo(val key: String, val name: String)

    val TYPE_MAP: Map<String, TypeInfo> = mapOf(
        "todo" to TypeInfo("todos", "待办"),
        "memo" to TypeInfo("memos", "备忘"),
        "material" to TypeInfo("materials", "资料"),
        "habit" to TypeInfo("habits", "习惯"),
        "exam" to TypeInfo("exams", "考试"),
        "course" to TypeInfo("courses", "成绩"),
        "medicine" to TypeInfo("medicines", "药品"),
    )

    private val json = Json { ignoreUnknownKeys = true }

    fun makeTrashId(instant: Instant = Instant.now()) = makeId("tr", instant)

    /** Build a trash entry for [type] carrying [itemJson]; the parsed item is null if the JSON is invalid. */
    fun makeEntry(
        type: String,
        itemJson: String,
        instant: Instant = Instant.now(),
    ): TrashEntry {
        require(TYPE_MAP.containsKey(type)) { "不支持的回收站类型: $type" }
        val item = runCatching { json.parseToJsonElement(itemJson) }.getOrNull()
        return TrashEntry(makeTrashId(instant), type, item, itemJson, nowIso(instant))
    }

    /** Derive a human label from [entry] -- title/name/content/subject fallback. */
    fun trashLabel(entry: TrashEntry): Pair<String, String> {
        val info = TYPE_MAP[entry.type]
        val typeName = info?.name ?: entry.type
        val item = runCatching { json.parseToJsonElement(entry.itemJson) as? JsonObject }.getOrNull()
        val fields = listOf("title", "name", "content", "subject")
        val label = fields.firstNotNullOfOrNull { f -> (item?.get(f) as? JsonPrimitive)?.contentOrNull?.takeIf { it.isNotBlank() } }
            ?: "（无标题）"
        return typeName to label
    }

    // ---- Mutation helpers (operate on a list, return new list) ----

    /** Permanently remove the item with [trashId]. */
    fun purgeItem(list: List<TrashEntry>, trashId: String): List<TrashEntry> =
        list.filter { it.id != trashId }

    /** Permanently empty the trash. */
    fun purgeAll(): List<TrashEntry> = emptyList()
}
