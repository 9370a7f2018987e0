package com.selrovan.android.data

import com.selrovan.android.data.db.MemoDao
import com.selrovan.android.data.db.MemoEntity

/** Replace the entire collection with the supplied list. */
internal class AllMemosReplacer(private val dao: MemoDao) : suspend (List<MemoEntity>) -> Unit {
    override suspend operator fun invoke(items: List<MemoEntity>) {
        dao.replaceAll(items)
    }
}
