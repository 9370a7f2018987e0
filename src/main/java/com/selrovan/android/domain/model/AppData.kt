package com.selrovan.android.domain.model

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so AppData() is an empty state, and kotlinx.serialization fills in
 * any field that is absent from decoded input.
 */
@Serializable
data class AppData(
    val settings: AppSettings = AppSettings(),
    val todos: List<TodoItem> = emptyList(),
    val memos: List<MemoItem> = emptyList(),
    val folders: List<FolderItem> = emptyList(),
    val materials: List<MaterialItem> = emptyList(),
    val assignments: List<TodoItem> = emptyList(),
    val habits: List<HabitItem> = emptyList(),
    val exams: List<ExamItem> = emptyList(),
    val courses: List<CourseItem> = emptyList(),
    val trash: List<TrashEntry> = emptyList(),
    val countdowns: List<CountdownItem> = emptyList(),
    val medicines: List<MedicineItem> = emptyList(),
    val semesters: List<Semester> = emptyList(),
    val courseSlots: List<CourseSlot> = emptyList()
)
