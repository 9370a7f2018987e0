package com.selrovan.android.data.db

import com.selrovan.android.domain.model.CountdownItem
import com.selrovan.android.domain.model.CourseItem
import com.selrovan.android.domain.model.CourseSlot
import com.selrovan.android.domain.model.CourseTag
import com.selrovan.android.domain.model.DEFAULT_PERIODS
import com.selrovan.android.domain.model.ExamItem
import com.selrovan.android.domain.model.FolderItem
import com.selrovan.android.domain.model.HabitItem
import com.selrovan.android.domain.model.Holiday
import com.selrovan.android.domain.model.MakeupDay
import com.selrovan.android.domain.model.MaterialItem
import com.selrovan.android.domain.model.MedicineItem
import com.selrovan.android.domain.model.MemoItem
import com.selrovan.android.domain.model.Period
import com.selrovan.android.domain.model.Semester
import com.selrovan.android.domain.model.TodoItem
import com.selrovan.android.domain.model.TrashEntry

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * Unknown keys in stored JSON are skipped instead of failing the decode, so text holding fields
 * the model classes do not declare still loads.
 */
val JSON = Json { ignoreUnknownKeys = true }

/**
 * The entity field groupId fills the domain constructor's last slot, and the domain field group is
 * written back into it by toEntity.
 */
fun TodoEntity.toDomain() = TodoItem(id, title, date, time, category, done, doneAt, priority, repeat, location, sectionText, weekText, course, assignment, subject, groupId)
/**
 * The domain item carries no ord, updatedAt or deletedAt, so an entity built with the defaults
 * gets ord 0, updatedAt 0 and no deletion mark. Callers that need real ordering or timestamps must
 * pass them.
 */
fun TodoItem.toEntity(ord: Int = 0, updatedAt: Long = 0L, deletedAt: Long? = null) = TodoEntity(id, title, date, time, category, done, doneAt, priority, repeat, location, sectionText, weekText, course, assignment, subject, group, ord, updatedAt, deletedAt)

fun MemoEntity.toDomain() = MemoItem(id, content, createdAt, done, important)
fun MemoItem.toEntity(ord: Int = 0, updatedAt: Long = 0L, deletedAt: Long? = null) = MemoEntity(id, content, createdAt, done, important, ord, updatedAt, deletedAt)

fun FolderEntity.toDomain() = FolderItem(id, name, parentId)
fun FolderItem.toEntity(ord: Int = 0, updatedAt: Long = 0L, deletedAt: Long? = null) = FolderEntity(id, name, parentId, ord, updatedAt, deletedAt)

fun MaterialEntity.toDomain() = MaterialItem(id, title, type, url, content, note, folderId, tags, attachment, image, planDate, planEnd, planWeekdays, repeat, createdAt, locked)
fun MaterialItem.toEntity(ord: Int = 0, updatedAt: Long = 0L, deletedAt: Long? = null) = MaterialEntity(id, title, type, url, content, note, folderId, tags, attachment, image, planDate, planEnd, planWeekdays, repeat, createdAt, locked, ord, updatedAt, deletedAt)

fun HabitEntity.toDomain() = HabitItem(id, name, createdAt, logs, weeklyGoal, backfilled)
fun HabitItem.toEntity(ord: Int = 0, updatedAt: Long = 0L, deletedAt: Long? = null) = HabitEntity(id, name, createdAt, logs, weeklyGoal, backfilled, ord, updatedAt, deletedAt)

fun ExamEntity.toDomain() = ExamItem(id, subject, date, reviewGenerated, reviewLead, reviewGroup)
fun ExamItem.toEntity(ord: Int = 0, updatedAt: Long = 0L, deletedAt: Long? = null) = ExamEntity(id, subject, date, reviewGenerated, reviewLead, reviewGroup, ord, updatedAt, deletedAt)

fun CourseEntity.toDomain() = CourseItem(id, subject, credit, score, gpa, creditGpa, semester)
fun CourseItem.toEntity(ord: Int = 0, updatedAt: Long = 0L, deletedAt: Long? = null) = CourseEntity(id, subject, credit, score, gpa, creditGpa, semester, ord, updatedAt, deletedAt)

fun CountdownEntity.toDomain() = CountdownItem(id, name, date)
fun CountdownItem.toEntity(ord: Int = 0, updatedAt: Long = 0L, deletedAt: Long? = null) = CountdownEntity(id, name, date, ord, updatedAt, deletedAt)

fun MedicineEntity.toDomain() = MedicineItem(id, name, effect, takeOnly, askOnCheckIn, stockDate, dosePerDay, dosePerTime, expireDate, totalCount, remainingCount, boxes, note, createdAt)
fun MedicineItem.toEntity(ord: Int = 0, updatedAt: Long = 0L, deletedAt: Long? = null) = MedicineEntity(id, name, effect, takeOnly, askOnCheckIn, stockDate, dosePerDay, dosePerTime, expireDate, totalCount, remainingCount, boxes, note, createdAt, ord, updatedAt, deletedAt)

/**
 * The entity has no column for the third constructor argument, so it is always null after loading.
 * Only the serialized item in itemJson survives.
 */
fun TrashEntity.toDomain() = TrashEntry(id, type, null, itemJson, deletedAt)
/**
 * No deletedAt parameter here, because the trash entry's own deletedAt is stored.
 */
fun TrashEntry.toEntity(ord: Int = 0, updatedAt: Long = 0L) = TrashEntity(id, type, itemJson, deletedAt, ord, updatedAt)

/**
 * An empty or broken periodsJson becomes DEFAULT_PERIODS, while the other lists become empty. For
 * example, a semester saved with no periods is stored as "[]" and comes back with the default
 * periods.
 */
fun SemesterEntity.toDomain() = Semester(
    id = id, name = name, startDate = startDate, totalWeeks = totalWeeks,
    periods = periodsJson.decodeJsonList(Period.serializer(), DEFAULT_PERIODS),
    archived = archived,
    holidays = holidaysJson.decodeJsonList(Holiday.serializer(), emptyList()),
    makeupDays = makeupDaysJson.decodeJsonList(MakeupDay.serializer(), emptyList()),
    updatedAt = updatedAt, deletedAt = deletedAt,
)
/**
 * Semester carries its own updatedAt and deletedAt, so only ord is supplied by the caller.
 */
fun Semester.toEntity(ord: Int = 0) = SemesterEntity(
    id = id, name = name, startDate = startDate, totalWeeks = totalWeeks,
    periodsJson = periods.encodeJsonList(Period.serializer()),
    archived = archived,
    holidaysJson = holidays.encodeJsonList(Holiday.serializer()),
    makeupDaysJson = makeupDays.encodeJsonList(MakeupDay.serializer()),
    updatedAt = updatedAt, deletedAt = deletedAt, ord = ord,
)

/**
 * Bad or empty tagsJson loads as no tags instead of throwing.
 */
fun CourseSlotEntity.toDomain() = CourseSlot(
    id = id, semesterId = semesterId, name = name, teacher = teacher, location = location,
    dayOfWeek = dayOfWeek, startPeriod = startPeriod, endPeriod = endPeriod, weeksRaw = weeksRaw,
    category = category, note = note,
    tags = tagsJson.decodeJsonList(CourseTag.serializer(), emptyList()),
    updatedAt = updatedAt, deletedAt = deletedAt,
)
/**
 * Tags are written as a JSON array, so an empty list is stored as "[]".
 */
fun CourseSlot.toEntity(ord: Int = 0) = CourseSlotEntity(
    id = id, semesterId = semesterId, name = name, teacher = teacher, location = location,
    dayOfWeek = dayOfWeek, startPeriod = startPeriod, endPeriod = endPeriod, weeksRaw = weeksRaw,
    category = category, note = note,
    tagsJson = tags.encodeJsonList(CourseTag.serializer()),
    updatedAt = updatedAt, deletedAt = deletedAt, ord = ord,
)

// Blank, "[]" or unparsable input yields the fallback list.
private fun <T> String.decodeJsonList(serializer: KSerializer<T>, fallback: List<T>): List<T> =
    if (isBlank() || this == "[]") fallback else runCatching { JSON.decodeFromString(ListSerializer(serializer), this) }.getOrDefault(fallback)

/**
 * Encoding has no fallback, so any error from the serializer reaches the caller of toEntity.
 */
private fun <T> List<T>.encodeJsonList(serializer: KSerializer<T>): String = JSON.encodeToString(ListSerializer(serializer), this)
