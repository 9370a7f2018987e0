package com.selrovan.android.data

import com.selrovan.android.data.db.TodoDao
import com.selrovan.android.data.db.TodoEntity

/**
 * Use-case: replace the entire todo collection with the supplied list.
 */
internal class LifeRepositorySaveTodosClosure2x7(private val dao: TodoDao) : suspend (List<TodoEntity>) -> Unit {
    override suspend operator fun invoke(items: List<TodoEntity>) {
        dao.replaceAll(items)
    }
}
