package com.selrovan.android.data

import com.selrovan.android.data.db.MemoDao
import com.selrovan.android.data.db.MemoEntity

/** Pull every memo out of the DAO. */
internal class AllMemosLoader(private val dao: MemoDao) : suspend () -> List<MemoEntity> {
    override suspend operator fun invoke(): List<MemoEntity> = dao.all()
}
