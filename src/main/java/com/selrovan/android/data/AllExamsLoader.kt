/*
 * Lets an instance be called like a suspending function, returning whatever the exam DAO's all()
 * yields.
 */
package com.selrovan.android.data

import com.selrovan.android.data.db.ExamDao
import com.selrovan.android.data.db.ExamEntity

internal class AllExamsLoader(
    internal val dao: ExamDao
) : suspend () -> List<ExamEntity> {
    override suspend fun invoke(): List<ExamEntity> = dao.all()
}
