package com.selrovan.android.data

import com.selrovan.android.data.db.TodoDao
import com.selrovan.android.data.db.TodoEntity

/**
 * Replace the entire todo collection with the supplied list.
 */
internal class AllTodosReplacer(private val dao: TodoDao) : suspend (List<TodoEntity>) -> Unit {
    override suspend operator fun invoke(items: List<TodoEntity>) {
        dao.replaceAll(items)
    }
}
