package com.selrovan.android.data

import com.selrovan.android.data.db.TodoDao
import com.selrovan.android.data.db.TodoEntity

/**
 * Use-case: pull every todo out of the DAO.
 */
internal class LifeRepositorySaveTodosClosure2x1(private val dao: TodoDao) : suspend () -> List<TodoEntity> {
    override suspend operator fun invoke(): List<TodoEntity> = dao.all()
}
