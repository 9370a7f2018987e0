package com.selrovan.android.data

import com.selrovan.android.data.db.TrashDao
import com.selrovan.android.data.db.TrashEntity

/** Pull every trash row out of the DAO. */
internal class AllTrashLoader(private val dao: TrashDao) : suspend () -> List<TrashEntity> {
    override suspend operator fun invoke(): List<TrashEntity> = dao.all()
}
