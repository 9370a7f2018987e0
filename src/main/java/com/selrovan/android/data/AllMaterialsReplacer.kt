/*
 * Makes the material DAO callable as a suspending function that passes its list argument,
 * unchanged, straight to dao.replaceAll.
 */
package com.selrovan.android.data

import com.selrovan.android.data.db.MaterialDao
import com.selrovan.android.data.db.MaterialEntity

internal class AllMaterialsReplacer(
    internal val dao: MaterialDao
) : suspend (List<MaterialEntity>) -> Unit {
    override suspend fun invoke(list: List<MaterialEntity>) {
        dao.replaceAll(list)
    }
}
