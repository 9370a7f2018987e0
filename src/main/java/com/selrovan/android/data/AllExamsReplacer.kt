/*
 * Exposes the exam DAO as a suspending function whose only effect is one dao.replaceAll call with
 * the given list.
 */
package com.selrovan.android.data

import com.selrovan.android.data.db.ExamDao
import com.selrovan.android.data.db.ExamEntity

internal class AllExamsReplacer(
    internal val dao: ExamDao
) : suspend (List<ExamEntity>) -> Unit {
    override suspend fun invoke(list: List<ExamEntity>) {
        dao.replaceAll(list)
    }
}
