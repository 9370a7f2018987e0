/*
 * Applies rows pulled from the shared server to the repository, and restores single items from the
 * conflict log. mergeInto groups the pulled SyncItem rows by kind string. For each of eleven
 * recognised kinds it calls rebuild with that kind's serializer and the ids already held in the
 * local AppData, and rebuild returns the live decoded rows plus added, updated and deleted counts.
 * Only kinds whose counts sum above zero are written to LifeRepository, and all counts are summed
 * into Applied. restore instead decodes a conflict's local body and upserts it under the conflict
 * id.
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

import kotlinx.serialization.KSerializer

/**
 * 共有サーバーからの Pull（増分マージ）を本体へ反映するヘルパ。
 *
 * 種別ごとに分けて、生きている行（deletedAt == null）は保存リストへ入れ、
 * 墓石（deletedAt != null）はリストに含めない。
 *
 * 種別の差はシリアライザだけ。戻り値は「実際に取り込んだ件数」（デコードできない行を除く）で、
 * 0 件の種別は書き込まない。
 */
object SyncMerge {

    /**
     * Counts summed over every kind processed in one merge. Rows of unrecognised kinds,
     * undecodable live rows and tombstones for ids not held locally add nothing.
     */
    data class Applied(val added: Int, val updated: Int, val deleted: Int) {
        val total: Int get() = added + updated + deleted
    }

    data class Rebuilt<T>(
        val list: List<T>,
        val added: Int,
        val updated: Int,
        val deleted: Int,
        /** 活着的行 id → 合并结果里的 updatedAt，保存时原样沿用。 */
        val at: Map<String, Long> = emptyMap(),
    ) {
        /**
         * False when the kind produced no counts, for example when all its rows were undecodable
         * or were tombstones for unknown ids, and mergeInto then skips the save. A kind with only
         * local deletions is still true, so its save receives the remaining live rows, possibly an
         * empty list.
         */
        val changed: Boolean get() = (added + updated + deleted) > 0
    }

    /** remote を種別ごとに組み直し、変化のあった種別だけ repo に保存して件数内訳を返す。 */
    suspend fun mergeInto(repo: LifeRepository, local: AppData, remote: List<SyncItem>): Applied {
        // Rows whose kind matches none of the branches below are dropped without being counted.
        val byKind = remote.groupBy { it.kind }
        var added = 0; var updated = 0; var deleted = 0

        // Only the ids in the local snapshot are passed, and they decide whether a live remote row
        // counts as added or updated.
        byKind["todos"]?.let { items ->
            val r = rebuild(items, TodoItem.serializer(), local.todos.map { it.id }.toSet())
            // The saved list holds only this kind's live remote rows, with the id to updatedAt map
            // taken from the server rows.
            if (r.changed) repo.saveTodos(r.list, r.at)
            added += r.added; updated += r.updated; deleted += r.deleted
        }
        byKind["memos"]?.let { items ->
            val r = rebuild(items, MemoItem.serializer(), local.memos.map { it.id }.toSet())
            if (r.changed) repo.saveMemos(r.list, r.at)
            added += r.added; updated += r.updated; deleted += r.deleted
        }
        byKind["folders"]?.let { items ->
            val r = rebuild(items, FolderItem.serializer(), local.folders.map { it.id }.toSet())
            if (r.changed) repo.saveFolders(r.list, r.at)
            added += r.added; updated += r.updated; deleted += r.deleted
        }
        byKind["materials"]?.let { items ->
            val r = rebuild(items, MaterialItem.serializer(), local.materials.map { it.id }.toSet())
            if (r.changed) repo.saveMaterials(r.list, r.at)
            added += r.added; updated += r.updated; deleted += r.deleted
        }
        byKind["habits"]?.let { items ->
            val r = rebuild(items, HabitItem.serializer(), local.habits.map { it.id }.toSet())
            if (r.changed) repo.saveHabits(r.list, r.at)
            added += r.added; updated += r.updated; deleted += r.deleted
        }
        byKind["exams"]?.let { items ->
            val r = rebuild(items, ExamItem.serializer(), local.exams.map { it.id }.toSet())
            if (r.changed) repo.saveExams(r.list, r.at)
            added += r.added; updated += r.updated; deleted += r.deleted
        }
        byKind["courses"]?.let { items ->
            val r = rebuild(items, CourseItem.serializer(), local.courses.map { it.id }.toSet())
            if (r.changed) repo.saveCourses(r.list, r.at)
            added += r.added; updated += r.updated; deleted += r.deleted
        }
        byKind["countdowns"]?.let { items ->
            val r = rebuild(items, CountdownItem.serializer(), local.countdowns.map { it.id }.toSet())
            if (r.changed) repo.saveCountdowns(r.list, r.at)
            added += r.added; updated += r.updated; deleted += r.deleted
        }
        byKind["medicines"]?.let { items ->
            val r = rebuild(items, MedicineItem.serializer(), local.medicines.map { it.id }.toSet())
            if (r.changed) repo.saveMedicines(r.list, r.at)
            added += r.added; updated += r.updated; deleted += r.deleted
        }
        // 時間割系（学期・コマ）も Pull 対象に含める。
        byKind["semesters"]?.let { items ->
            val r = rebuild(items, Semester.serializer(), local.semesters.map { it.id }.toSet())
            // Semesters and course slots are saved without the updatedAt map.
            if (r.changed) repo.saveSemesters(r.list)
            added += r.added; updated += r.updated; deleted += r.deleted
        }
        byKind["course_slots"]?.let { items ->
            val r = rebuild(items, CourseSlot.serializer(), local.courseSlots.map { it.id }.toSet())
            if (r.changed) repo.saveCourseSlots(r.list)
            added += r.added; updated += r.updated; deleted += r.deleted
        }

        return Applied(added, updated, deleted)
    }

    /**
     * 競合ログの行から、その種別の項目を1件だけ本体へ書き戻す（復元）。
     * 復元できれば true。対応しない種別や本文をデコードできない場合は false。
     */
    suspend fun restore(
        repo: LifeRepository,
        conflict: SyncHistory.Conflict,
        now: Long = System.currentTimeMillis(),
    ): Boolean {
        // Only the nine item kinds have a branch, so semesters, course slots and any other kind
        // return false. A branch yields true only when localBody decodes and the upsert result is
        // non-null. The item is written under conflict.id with now as its timestamp.
        return when (conflict.kind) {
            "todos" -> SyncPayload.decodeText(conflict.localBody, TodoItem.serializer())
                ?.let { repo.upsertTodo(it, conflict.id, now) } != null
            "memos" -> SyncPayload.decodeText(conflict.localBody, MemoItem.serializer())
                ?.let { repo.upsertMemo(it, conflict.id, now) } != null
            "folders" -> SyncPayload.decodeText(conflict.localBody, FolderItem.serializer())
                ?.let { repo.upsertFolder(it, conflict.id, now) } != null
            "materials" -> SyncPayload.decodeText(conflict.localBody, MaterialItem.serializer())
                ?.let { repo.upsertMaterial(it, conflict.id, now) } != null
            "habits" -> SyncPayload.decodeText(conflict.localBody, HabitItem.serializer())
                ?.let { repo.upsertHabit(it, conflict.id, now) } != null
            "exams" -> SyncPayload.decodeText(conflict.localBody, ExamItem.serializer())
                ?.let { repo.upsertExam(it, conflict.id, now) } != null
            "courses" -> SyncPayload.decodeText(conflict.localBody, CourseItem.serializer())
                ?.let { repo.upsertCourse(it, conflict.id, now) } != null
            "countdowns" -> SyncPayload.decodeText(conflict.localBody, CountdownItem.serializer())
                ?.let { repo.upsertCountdown(it, conflict.id, now) } != null
            "medicines" -> SyncPayload.decodeText(conflict.localBody, MedicineItem.serializer())
                ?.let { repo.upsertMedicine(it, conflict.id, now) } != null
            else -> false
        }
    }

    /**
     * 種別内の行を走査して (a) 保存リストと (b) 件数内訳を一度に作る。
     */
    private fun <T> rebuild(
        items: List<SyncItem>,
        ser: KSerializer<T>,
        localIds: Set<String>,
    ): Rebuilt<T> {
        // Example with localIds {a, c}: live a, live b, tombstone c, tombstone d and an
        // undecodable live e give updated 1, added 1, deleted 1, list [a, b] and at {a, b}.
        var added = 0; var updated = 0; var deleted = 0
        val list = mutableListOf<T>()
        val at = HashMap<String, Long>()
        for (row in items) {
            // Tombstones never enter the list, and they count as deleted only when the id exists
            // locally.
            if (row.deletedAt != null) {
                if (row.id in localIds) deleted++
                continue
            }
            // A row that fails to decode is skipped before counting, so it affects neither the
            // counts nor the list.
            val item = SyncPayload.decode(row, ser) ?: continue
            if (row.id in localIds) updated++ else added++
            list += item
            // If the same id appears twice as a live row, both items are appended and counted, and
            // the later row's updatedAt wins in this map.
            at[row.id] = row.updatedAt
        }
        return Rebuilt(list, added, updated, deleted, at)
    }
}
