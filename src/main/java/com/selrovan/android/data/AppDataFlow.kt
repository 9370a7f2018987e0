package com.selrovan.android.data

import com.selrovan.android.data.db.CountdownEntity
import com.selrovan.android.data.db.CourseEntity
import com.selrovan.android.data.db.CourseSlotEntity
import com.selrovan.android.data.db.ExamEntity
import com.selrovan.android.data.db.FolderEntity
import com.selrovan.android.data.db.HabitEntity
import com.selrovan.android.data.db.MaterialEntity
import com.selrovan.android.data.db.MedicineEntity
import com.selrovan.android.data.db.MemoEntity
import com.selrovan.android.data.db.SemesterEntity
import com.selrovan.android.data.db.SettingsEntity
import com.selrovan.android.data.db.TodoEntity
import com.selrovan.android.data.db.TrashEntity
import com.selrovan.android.data.db.toDomain
import com.selrovan.android.domain.model.AppData
import com.selrovan.android.domain.model.AppSettings
import com.selrovan.android.domain.model.TodoItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combineTransform

class AppDataFlow(
    private val flowArray: Array<Flow<*>>,
    private val repository: LifeRepository,
) : Flow<AppData> {
    @Suppress("UNCHECKED_CAST")
    override suspend fun collect(collector: FlowCollector<AppData>) {
        // combineTransform emits nothing until each flow in flowArray has produced a value. After
        // that, a new value from any single flow rebuilds the whole AppData from the latest value
        // of every flow.
        combineTransform<Any?, AppData>(*flowArray) { valueArray ->
            val todos = valueArray[0] as List<TodoEntity>
            val memos = valueArray[1] as List<MemoEntity>
            val folders = valueArray[2] as List<FolderEntity>
            val materials = valueArray[3] as List<MaterialEntity>
            val habits = valueArray[4] as List<HabitEntity>
            val exams = valueArray[5] as List<ExamEntity>
            val courses = valueArray[6] as List<CourseEntity>
            val trash = valueArray[7] as List<TrashEntity>
            val countdowns = valueArray[8] as List<CountdownEntity>
            val medicines = valueArray[9] as List<MedicineEntity>
            // A safe cast, so a null slot (no settings row) or a value of another type becomes
            // null instead of throwing.
            val settingsEntity = valueArray[10] as? SettingsEntity
            val semesters = valueArray[11] as List<SemesterEntity>
            val courseSlots = valueArray[12] as List<CourseSlotEntity>
            // Missing or undecodable settings fall back to defaults
            val settings = settingsEntity?.let {
                runCatching { JsonTransfer.decodeSettings(it.json) }.getOrDefault(AppSettings())
            } ?: AppSettings()
            emit(
                AppData(
                    settings,
                    todos.map { it.toDomain() },
                    memos.map { it.toDomain() },
                    folders.map { it.toDomain() },
                    materials.map { it.toDomain() },
                    emptyList<TodoItem>(),
                    habits.map { it.toDomain() },
                    exams.map { it.toDomain() },
                    courses.map { it.toDomain() },
                    trash.map { it.toDomain() },
                    countdowns.map { it.toDomain() },
                    medicines.map { it.toDomain() },
                    semesters.map { it.toDomain() },
                    courseSlots.map { it.toDomain() },
                )
            )
        }.collect(collector)
    }
}
