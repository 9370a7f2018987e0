package com.selrovan.android.data

import com.selrovan.android.data.db.TodoDao
import com.selrovan.android.data.db.TodoEntity

/**
 * Pull every todo out of the DAO.
 */
internal class AllTodosLoader(private val dao: TodoDao) : suspend () -> List<TodoEntity> {
    override suspend operator fun invoke(): List<TodoEntity> = dao.all()
}
