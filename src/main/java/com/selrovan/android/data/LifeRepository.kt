/*
 * Moves data between the app database and the domain model: reads build a full AppData snapshot or
 * live flows, and writes turn domain lists back into entities. Most item tables store an updatedAt
 * and a deletedAt soft-delete stamp. Whole-list saves go through saveStamped, which compares each
 * incoming row with the stored one and moves updatedAt forward only when the content changed, the
 * row was soft-deleted, or a sync merge supplied a time. syncTimes reads those stamps back per
 * table and id. Single edits use the upsert methods, which set one row's stamp directly, and
 * replaceAll chains every save for a full import.
 */
package com.selrovan.android.data

import com.selrovan.android.data.db.AppDatabase
import com.selrovan.android.data.db.CountdownEntity
import com.selrovan.android.data.db.CourseEntity
import com.selrovan.android.data.db.ExamEntity
import com.selrovan.android.data.db.FolderEntity
import com.selrovan.android.data.db.HabitEntity
import com.selrovan.android.data.db.MaterialEntity
import com.selrovan.android.data.db.MedicineEntity
import com.selrovan.android.data.db.MemoEntity
import com.selrovan.android.data.db.SettingsEntity
import com.selrovan.android.data.db.TodoEntity
import com.selrovan.android.data.db.TrashEntity
import com.selrovan.android.data.db.toDomain
import com.selrovan.android.data.db.toEntity
import com.selrovan.android.domain.model.AppData
import com.selrovan.android.domain.model.AppSettings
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
import com.selrovan.android.domain.model.TrashEntry
import kotlinx.coroutines.flow.Flow

class LifeRepository(private val db: AppDatabase) {

    /**
     * Reads settings and then every table in sequence, converting each entity list to domain items
     * in the order each dao's all() returns them. No table is read for the assignments field,
     * which is filled with an empty list.
     */
    suspend fun snapshot(): AppData = AppData(
        settings = settings(),
        todos = db.todoDao().all().map { it.toDomain() },
        memos = db.memoDao().all().map { it.toDomain() },
        folders = db.folderDao().all().map { it.toDomain() },
        materials = db.materialDao().all().map { it.toDomain() },
        assignments = emptyList(),
        habits = db.habitDao().all().map { it.toDomain() },
        exams = db.examDao().all().map { it.toDomain() },
        courses = db.courseDao().all().map { it.toDomain() },
        trash = db.trashDao().all().map { it.toDomain() },
        countdowns = db.countdownDao().all().map { it.toDomain() },
        medicines = db.medicineDao().all().map { it.toDomain() },
        semesters = db.semesterDao().all().map { it.toDomain() },
        courseSlots = db.courseSlotDao().all().map { it.toDomain() },
    )

    /**
     * Unlike snapshot, this passes the per-table change streams, together with the repository
     * itself, to AppDataFlow, so combining and mapping happen there.
     */
    fun observeData(): Flow<AppData> {
        // AppDataFlow receives these sources only as positions in an untyped array, so any
        // addition or reordering here must stay in step with it. Settings sits eleventh, between
        // medicines and semesters.
        val flows = listOf(
            db.todoDao().observeAll(),
            db.memoDao().observeAll(),
            db.folderDao().observeAll(),
            db.materialDao().observeAll(),
            db.habitDao().observeAll(),
            db.examDao().observeAll(),
            db.courseDao().observeAll(),
            db.trashDao().observeAll(),
            db.countdownDao().observeAll(),
            db.medicineDao().observeAll(),
            db.settingsDao().observe(),
            db.semesterDao().observeAll(),
            db.courseSlotDao().observeAll(),
        ).toTypedArray()
        return AppDataFlow(flows, this)
    }

    /**
     * Falls back to default AppSettings both when no settings row exists and when the stored JSON
     * fails to decode, because runCatching turns the exception into null. Callers cannot tell a
     * corrupt row from a missing one.
     */
    suspend fun settings(): AppSettings =
        db.settingsDao().get()?.let { runCatching { JsonTransfer.decodeSettings(it.json) }.getOrNull() } ?: AppSettings()

    /**
     * Builds the sync bookkeeping map, keyed by (table name, id) with (updatedAt, deletedAt)
     * values. Putting the table name in the key keeps equal ids from different tables apart.
     * Semesters, course slots and settings have no entries.
     */
    suspend fun syncTimes(): Map<Pair<String, String>, Pair<Long, Long?>> {
        val out = HashMap<Pair<String, String>, Pair<Long, Long?>>()
        db.todoDao().all().forEach { out[Pair("todos", it.id)] = Pair(it.updatedAt, it.deletedAt) }
        db.memoDao().all().forEach { out[Pair("memos", it.id)] = Pair(it.updatedAt, it.deletedAt) }
        db.folderDao().all().forEach { out[Pair("folders", it.id)] = Pair(it.updatedAt, it.deletedAt) }
        db.materialDao().all().forEach { out[Pair("materials", it.id)] = Pair(it.updatedAt, it.deletedAt) }
        db.habitDao().all().forEach { out[Pair("habits", it.id)] = Pair(it.updatedAt, it.deletedAt) }
        db.examDao().all().forEach { out[Pair("exams", it.id)] = Pair(it.updatedAt, it.deletedAt) }
        db.courseDao().all().forEach { out[Pair("courses", it.id)] = Pair(it.updatedAt, it.deletedAt) }
        db.countdownDao().all().forEach { out[Pair("countdowns", it.id)] = Pair(it.updatedAt, it.deletedAt) }
        db.medicineDao().all().forEach { out[Pair("medicines", it.id)] = Pair(it.updatedAt, it.deletedAt) }
        // Trash rows carry no deletion stamp, so their second value is always null.
        db.trashDao().all().forEach { out[Pair("trash", it.id)] = Pair(it.updatedAt, null) }
        return out
    }

    /**
     * Follows the same pattern as observeData: the raw settings row stream and this repository go
     * to AppSettingsFlow, which does the conversion.
     */
    fun observeSettings(): Flow<AppSettings> =
        AppSettingsFlow(db.settingsDao().observe(), this)

    /**
     * Stores the whole settings object as one JSON string, with the constant 0 as the entity's
     * first field. settings() decodes it with the matching JsonTransfer decoder.
     */
    suspend fun saveSettings(s: AppSettings) {
        db.settingsDao().upsert(SettingsEntity(0, JsonTransfer.encodeSettings(s)))
    }

    // 增量保存：逐行比较新旧快照。
    //   · 内容没变 → 保留旧 updatedAt，不打新标记；
    //   · 内容变了或新增 → 用当前时间盖新标记，并清掉删除标记；
    //   · 还原回来（旧行已软删除）→ 用当前时间盖新标记；
    //   · at 里给了时间（同步合并来的条目）→ 用那个时间。
    internal suspend fun <D, E> saveStamped(
        list: List<D>,
        loadExisting: suspend () -> List<E>,
        idOf: (D) -> String,
        idOfEntity: (E) -> String,
        metaOf: (E) -> Pair<Long, Long?>,
        body: (E) -> Any?,
        buildEntity: (D, idx: Int, updatedAt: Long, deletedAt: Long?) -> E,
        save: suspend (List<E>) -> Unit,
        at: Map<String, Long> = emptyMap(),
        now: Long = System.currentTimeMillis(),
    ) {
        // The current table is read once up front, so each incoming row can be matched against its
        // stored version by id. If stored ids repeat, associate keeps the last one.
        val oldEntities = loadExisting()
        // body strips the fields that depend on position and stamps, so a row that was only moved
        // in the list compares equal and keeps its old updatedAt. It must remove everything
        // buildEntity derives from idx, updatedAt and deletedAt. Otherwise the zero-stamped temp
        // entity never matches, and every row gets now.
        val oldBodyMap = oldEntities.associate { idOfEntity(it) to body(it) }
        val oldMetaMap = oldEntities.associate { idOfEntity(it) to metaOf(it) }
        save(list.mapIndexed { idx, d ->
            val id = idOf(d)
            // This throwaway entity is built with stamp 0 and no deletion, and is used only to
            // compute the comparable body of the incoming item.
            val tempEntity = buildEntity(d, idx, 0L, null)
            val oldM = oldMetaMap[id]
            // Example: a stored row with updatedAt 1000, deletedAt null and the same body keeps
            // 1000. A stored deletedAt of 1500 gives now, which restores the row. at[id] = 2000
            // gives 2000 regardless of content, while at[id] = 0 is ignored and the content rules
            // apply. now is evaluated once per call, so every changed row in one save shares the
            // same stamp.
            val ts = at[id]?.takeIf { it > 0L } ?: if (oldM == null || oldM.second != null || oldM.first <= 0L || body(tempEntity) != oldBodyMap[id]) {
                // 新增、已删或内容变了 → 用当前时间
                now
            } else {
                // 内容没变 → 沿用旧时间
                oldM.first
            }
            // Every written row gets deletedAt null, so a soft-deleted row that appears in the
            // list is undeleted. The idx passed here is the item's position in the incoming list.
            buildEntity(d, idx, ts, null)
        })
    }

    /**
     * List order becomes ord, and the body lambda zeroes ord, updatedAt and deletedAt, so
     * reordering alone does not refresh stamps. Rows named in at take that time, which is how sync
     * merges keep remote stamps. The other save methods up to saveMedicines follow the same shape
     * for their own tables.
     */
    suspend fun saveTodos(list: List<TodoItem>, at: Map<String, Long> = emptyMap()) {
        db.todoDao().let { dao ->
            saveStamped<TodoItem, TodoEntity>(list,
                AllTodosLoader(dao), { it.id }, { it.id }, { it.updatedAt to it.deletedAt },
                { it.copy(ord = 0, updatedAt = 0L, deletedAt = null) },
                { item, idx, ts, dAt -> item.toEntity(idx, ts, dAt) }, AllTodosReplacer(dao), at)
        }
    }
    suspend fun saveMemos(list: List<MemoItem>, at: Map<String, Long> = emptyMap()) {
        db.memoDao().let { dao ->
            saveStamped<MemoItem, MemoEntity>(list,
                AllMemosLoader(dao), { it.id }, { it.id }, { it.updatedAt to it.deletedAt },
                { it.copy(ord = 0, updatedAt = 0L, deletedAt = null) },
                { item, idx, ts, dAt -> item.toEntity(idx, ts, dAt) }, AllMemosReplacer(dao), at)
        }
    }
    suspend fun saveFolders(list: List<FolderItem>, at: Map<String, Long> = emptyMap()) {
        db.folderDao().let { dao ->
            saveStamped<FolderItem, FolderEntity>(list,
                AllFoldersLoader(dao), { it.id }, { it.id }, { it.updatedAt to it.deletedAt },
                { it.copy(ord = 0, updatedAt = 0L, deletedAt = null) },
                { item, idx, ts, dAt -> item.toEntity(idx, ts, dAt) }, AllFoldersReplacer(dao), at)
        }
    }
    suspend fun saveMaterials(list: List<MaterialItem>, at: Map<String, Long> = emptyMap()) {
        db.materialDao().let { dao ->
            saveStamped<MaterialItem, MaterialEntity>(list,
                AllMaterialsLoader(dao), { it.id }, { it.id }, { it.updatedAt to it.deletedAt },
                { it.copy(ord = 0, updatedAt = 0L, deletedAt = null) },
                { item, idx, ts, dAt -> item.toEntity(idx, ts, dAt) }, AllMaterialsReplacer(dao), at)
        }
    }
    suspend fun saveHabits(list: List<HabitItem>, at: Map<String, Long> = emptyMap()) {
        db.habitDao().let { dao ->
            saveStamped<HabitItem, HabitEntity>(list,
                AllHabitsLoader(dao), { it.id }, { it.id }, { it.updatedAt to it.deletedAt },
                { it.copy(ord = 0, updatedAt = 0L, deletedAt = null) },
                { item, idx, ts, dAt -> item.toEntity(idx, ts, dAt) }, AllHabitsReplacer(dao), at)
        }
    }
    suspend fun saveExams(list: List<ExamItem>, at: Map<String, Long> = emptyMap()) {
        db.examDao().let { dao ->
            saveStamped<ExamItem, ExamEntity>(list,
                AllExamsLoader(dao), { it.id }, { it.id }, { it.updatedAt to it.deletedAt },
                { it.copy(ord = 0, updatedAt = 0L, deletedAt = null) },
                { item, idx, ts, dAt -> item.toEntity(idx, ts, dAt) }, AllExamsReplacer(dao), at)
        }
    }
    suspend fun saveCourses(list: List<CourseItem>, at: Map<String, Long> = emptyMap()) {
        db.courseDao().let { dao ->
            saveStamped<CourseItem, CourseEntity>(list,
                AllCoursesLoader(dao), { it.id }, { it.id }, { it.updatedAt to it.deletedAt },
                { it.copy(ord = 0, updatedAt = 0L, deletedAt = null) },
                { item, idx, ts, dAt -> item.toEntity(idx, ts, dAt) }, AllCoursesReplacer(dao), at)
        }
    }
    suspend fun saveCountdowns(list: List<CountdownItem>, at: Map<String, Long> = emptyMap()) {
        db.countdownDao().let { dao ->
            saveStamped<CountdownItem, CountdownEntity>(list,
                AllCountdownsLoader(dao), { it.id }, { it.id }, { it.updatedAt to it.deletedAt },
                { it.copy(ord = 0, updatedAt = 0L, deletedAt = null) },
                { item, idx, ts, dAt -> item.toEntity(idx, ts, dAt) }, AllCountdownsReplacer(dao), at)
        }
    }
    suspend fun saveMedicines(list: List<MedicineItem>, at: Map<String, Long> = emptyMap()) {
        db.medicineDao().let { dao ->
            saveStamped<MedicineItem, MedicineEntity>(list,
                AllMedicinesLoader(dao), { it.id }, { it.id }, { it.updatedAt to it.deletedAt },
                { it.copy(ord = 0, updatedAt = 0L, deletedAt = null) },
                { item, idx, ts, dAt -> item.toEntity(idx, ts, dAt) }, AllMedicinesReplacer(dao), at)
        }
    }
    /**
     * Trash differs: its entities have no deletion stamp, so metaOf reports null and the body
     * resets only ord and updatedAt. No at map is passed, so new or changed trash rows always get
     * the current time.
     */
    suspend fun saveTrash(list: List<TrashEntry>) {
        db.trashDao().let { dao ->
            saveStamped<TrashEntry, TrashEntity>(list,
                AllTrashLoader(dao), { it.id }, { it.id }, { it.updatedAt to null },
                { it.copy(ord = 0, updatedAt = 0L) },
                { item, idx, ts, _ -> item.toEntity(idx, ts) }, AllTrashReplacer(dao))
        }
    }

    suspend fun saveSemesters(list: List<Semester>) {
        // 直接换整表，不参与 updatedAt
        db.semesterDao().replaceAll(list.mapIndexed { idx, s -> s.toEntity(idx) })
    }

    /**
     * Like semesters, course slots are replaced wholesale by list position with no timestamp
     * comparison, and syncTimes does not report them.
     */
    suspend fun saveCourseSlots(list: List<CourseSlot>) {
        db.courseSlotDao().replaceAll(list.mapIndexed { idx, s -> s.toEntity(idx) })
    }

    // 单条编辑：只刷新本条 updatedAt，其他条保持原状
    suspend fun upsertTodo(d: TodoItem, id: String, at: Long) {
        // Writes one row directly, with the caller's at as updatedAt and deletedAt null, so it
        // also undeletes. The given id replaces the item's own id, and the order field is set to 0
        // rather than a list position. Nothing is compared with the stored row here.
        db.todoDao().upsert(d.copy(id = id).toEntity(0, at, null))
    }
    suspend fun upsertMemo(d: MemoItem, id: String, at: Long) {
        db.memoDao().upsert(d.copy(id = id).toEntity(0, at, null))
    }
    suspend fun upsertFolder(d: FolderItem, id: String, at: Long) {
        db.folderDao().upsert(d.copy(id = id).toEntity(0, at, null))
    }
    suspend fun upsertMaterial(d: MaterialItem, id: String, at: Long) {
        db.materialDao().upsert(d.copy(id = id).toEntity(0, at, null))
    }
    suspend fun upsertHabit(d: HabitItem, id: String, at: Long) {
        db.habitDao().upsert(d.copy(id = id).toEntity(0, at, null))
    }
    suspend fun upsertExam(d: ExamItem, id: String, at: Long) {
        db.examDao().upsert(d.copy(id = id).toEntity(0, at, null))
    }
    suspend fun upsertCourse(d: CourseItem, id: String, at: Long) {
        db.courseDao().upsert(d.copy(id = id).toEntity(0, at, null))
    }
    suspend fun upsertCountdown(d: CountdownItem, id: String, at: Long) {
        db.countdownDao().upsert(d.copy(id = id).toEntity(0, at, null))
    }
    suspend fun upsertMedicine(d: MedicineItem, id: String, at: Long) {
        db.medicineDao().upsert(d.copy(id = id).toEntity(0, at, null))
    }

    /**
     * Writes a full AppData set table by table in a fixed order, settings first. No at map is
     * passed, so unchanged rows keep their stamps and new or changed ones get the time of their
     * own save call, which can differ slightly between tables.
     */
    suspend fun replaceAll(data: AppData) {
        saveSettings(data.settings)
        saveTodos(data.todos)
        saveMemos(data.memos)
        saveFolders(data.folders)
        saveMaterials(data.materials)
        saveHabits(data.habits)
        saveExams(data.exams)
        saveCourses(data.courses)
        saveCountdowns(data.countdowns)
        saveMedicines(data.medicines)
        saveTrash(data.trash)
        saveSemesters(data.semesters)
        saveCourseSlots(data.courseSlots)
    }
}
