/*
 * Makes the material DAO callable as a suspending, argument-free function that returns the list
 * from dao.all().
 */
package com.selrovan.android.data

import com.selrovan.android.data.db.MaterialDao
import com.selrovan.android.data.db.MaterialEntity

internal class AllMaterialsLoader(
    internal val dao: MaterialDao
) : suspend () -> List<MaterialEntity> {
    override suspend fun invoke(): List<MaterialEntity> = dao.all()
}
