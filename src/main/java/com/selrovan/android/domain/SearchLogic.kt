package com.selrovan.android.domain

import com.selrovan.android.domain.model.CourseItem
import com.selrovan.android.domain.model.ExamItem
import com.selrovan.android.domain.model.MaterialItem
import com.selrovan.android.domain.model.MemoItem
import com.selrovan.android.domain.model.TodoItem

/**
 * Global search across todos, memos, materials, exams and courses.
 */
object SearchLogic {
    /**
     * type names the source kind; route is the screen key, so memo hits use "home" rather than a
     * memo route.
     */
    data class Hit(val type: String, val id: String, val title: String, val sub: String, val route: String)
    data class Result(
        val todos: List<Hit> = emptyList(),
        val memos: List<Hit> = emptyList(),
        val materials: List<Hit> = emptyList(),
        val exams: List<Hit> = emptyList(),
        val courses: List<Hit> = emptyList(),
    ) { val total get() = todos.size + memos.size + materials.size + exams.size + courses.size }

    fun globalSearch(
        todos: List<TodoItem>, memos: List<MemoItem>, materials: List<MaterialItem>,
        exams: List<ExamItem>, courses: List<CourseItem>, keyword: String,
    ): Result {
        val k = keyword.trim().lowercase()
        // A blank or whitespace-only keyword yields all-empty lists and a total of 0.
        if (k.isEmpty()) return Result()
        return Result(
            todos = TodoLogic.searchTodos(todos, k).map {
                Hit("todo", it.id, it.title, listOfNotNull(it.date, it.time, it.category).joinToString(" · "), "todo")
            },
            memos = MemosLogic.search(memos, k).map {
                Hit("memo", it.id, it.content, it.createdAt ?: "", "home")
            },
            materials = MaterialsLogic.searchMaterials(materials, k).map {
                // Only "note" and "both" get their own labels; any other type falls back to the
                // link label.
                val kindLabel = when (it.type) { "note" -> "正文"; "both" -> "链接+正文"; else -> "链接" }
                Hit("material", it.id, it.title, "$kindLabel${if (it.folderId == null) " · 未归档" else ""}", "materials")
            },
            exams = exams.filter { it.subject.lowercase().contains(k) || it.date.contains(k) }
                .map { Hit("exam", it.id, it.subject, it.date, "exams") },
            courses = courses.filter {
                // A course with a null semester matches on its subject alone.
                it.subject.lowercase().contains(k) || (it.semester?.lowercase()?.contains(k) == true)
            }.map {
                Hit("course", it.id, it.subject, "学分 ${it.credit} · 成绩 ${it.score} · 绩点 ${it.gpa}${it.semester?.let { s -> " · $s" } ?: ""}", "grades")
            },
        )
    }

    /**
     * Builds every Hit just to count them.
     */
    fun globalSearchCount(
        todos: List<TodoItem>, memos: List<MemoItem>, materials: List<MaterialItem>,
        exams: List<ExamItem>, courses: List<CourseItem>, keyword: String,
    ): Int = globalSearch(todos, memos, materials, exams, courses, keyword).total
}
