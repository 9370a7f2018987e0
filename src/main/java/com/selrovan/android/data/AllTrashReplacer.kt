package com.selrovan.android.data

import com.selrovan.android.data.db.TrashDao
import com.selrovan.android.data.db.TrashEntity

/** Replace the entire trash collection with the supplied list. */
internal class AllTrashReplacer(private val dao: TrashDao) : suspend (List<TrashEntity>) -> Unit {
    override suspend operator fun invoke(items: List<TrashEntity>) {
        dao.replaceAll(items)
    }
}
