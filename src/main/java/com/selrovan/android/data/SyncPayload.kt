/*
 * Converts AppData into a flat list of SyncItem records for upload, and turns item bodies back
 * into entities, all through one shared Json instance. toItems walks each collection in a fixed
 * order and tags every record with a kind string and its id. Most kinds take updatedAt from the
 * caller's timeOf and have no deletedAt, while semesters and course slots carry their own.
 * countChanged reuses toItems, and the decode helpers yield null rather than throwing.
 */
package com.selrovan.android.data

import com.selrovan.android.domain.model.AppData
import com.selrovan.android.domain.model.CountdownItem
import com.selrovan.android.domain.model.CourseItem
import com.selrovan.android.domain.model.CourseSlot
import com.selrovan.android.domain.model.ExamItem
import com.selrovan.android.domain.model.FolderItem
import com.selrovan.android.domain.model.HabitItem
import com.selrovan.android.domain.model.MaterialItem
import com.selrovan.android.domain.model.MedicineItem
import com.selrovan.android.domain.model.MemoItem
import com.selrovan.android.domain.model.Semester
import com.selrovan.android.domain.model.TodoItem
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/** 把 AppData 与 SyncItem 互转。 */
object SyncPayload {
    /**
     * ignoreUnknownKeys lets bodies with extra fields still decode, and encodeDefaults writes
     * fields equal to their defaults so every body is complete.
     */
    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }

    /** 上传时 updatedAt 由调用方给出，默认用 0 */
    fun toItems(data: AppData, timeOf: (String, String) -> Long = { _, _ -> 0L }): List<SyncItem> {
        val out = ArrayList<SyncItem>()
        // Local helper that appends to out, asks timeOf for the timestamp with the same kind and
        // id, and always leaves deletedAt null.
        fun <T> add(kind: String, id: String, ser: kotlinx.serialization.KSerializer<T>, v: T) {
            out.add(SyncItem(kind, id, timeOf(kind, id), null, enc(v, ser)))
        }
        data.todos.forEach { add("todos", it.id, TodoItem.serializer(), it) }
        data.memos.forEach { add("memos", it.id, MemoItem.serializer(), it) }
        data.folders.forEach { add("folders", it.id, FolderItem.serializer(), it) }
        data.materials.forEach { add("materials", it.id, MaterialItem.serializer(), it) }
        data.habits.forEach { add("habits", it.id, HabitItem.serializer(), it) }
        data.exams.forEach { add("exams", it.id, ExamItem.serializer(), it) }
        data.courses.forEach { add("courses", it.id, CourseItem.serializer(), it) }
        data.countdowns.forEach { add("countdowns", it.id, CountdownItem.serializer(), it) }
        data.medicines.forEach { add("medicines", it.id, MedicineItem.serializer(), it) }
        // 学期 / 课头：自带 updatedAt 与 deletedAt，直接用记录自身状态
        data.semesters.forEach { out.add(SyncItem("semesters", it.id, it.updatedAt, it.deletedAt, enc(it, Semester.serializer()))) }
        // The kind string here is "course_slots", with an underscore, unlike the property name.
        data.courseSlots.forEach { out.add(SyncItem("course_slots", it.id, it.updatedAt, it.deletedAt, enc(it, CourseSlot.serializer()))) }
        return out
    }

    /** 把 SyncItem.body 还原成实体 */
    fun <T> decode(item: SyncItem, ser: kotlinx.serialization.KSerializer<T>): T? =
        runCatching { json.decodeFromString(ser, json.encodeToString(kotlinx.serialization.json.JsonElement.serializer(), item.body)) }.getOrNull()

    /**
     * Any parse or shape failure in the raw text becomes null.
     */
    fun <T> decodeText(text: String, ser: kotlinx.serialization.KSerializer<T>): T? =
        runCatching { json.decodeFromString(ser, text) }.getOrNull()

    /**
     * Encodes to text and parses it back to get the JsonElement tree that SyncItem stores as its
     * body.
     */
    private fun <T> enc(v: T, ser: kotlinx.serialization.KSerializer<T>) =
        json.parseToJsonElement(json.encodeToString(ser, v))

    fun countChanged(data: AppData, timeOf: (String, String) -> Long): Int =
        toItems(data, timeOf).count { it.updatedAt > 0L }

    fun <T> listToJson(list: List<T>, ser: kotlinx.serialization.KSerializer<T>): kotlinx.serialization.json.JsonElement =
        json.encodeToJsonElement(kotlinx.serialization.builtins.ListSerializer(ser), list)
    /**
     * Gives null when the key is missing or its value is an object or array.
     */
    fun str(o: JsonObject, k: String): String? = (o[k] as? JsonPrimitive)?.content

    /** 会上传的内容 */
    val UPLOADED = listOf(
        "待办、备忘、资料（含标题/正文/标签/链接）",
        "习惯打卡记录、考试安排、成绩",
        "课表（学期、课程、节次时间）",
        "药品与牙套记录、倒数日",
        "倒计时与顶栏显示等界面设置",
        "回收站里的内容（删除记录）"
    )
    val NOT_UPLOADED = listOf(
        "附件原文件与图片",
        "AI 的 API Key",
        "群通知里的原始聊天记录",
        "登录密码"
    )
}
