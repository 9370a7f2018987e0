/*
 * Makes the medicine DAO callable as a suspending, argument-free function that returns the list
 * from dao.all().
 */
package com.selrovan.android.data

import com.selrovan.android.data.db.MedicineDao
import com.selrovan.android.data.db.MedicineEntity

internal class AllMedicinesLoader(
    internal val dao: MedicineDao
) : suspend () -> List<MedicineEntity> {
    override suspend fun invoke(): List<MedicineEntity> = dao.all()
}
