package com.selrovan.android.data

import com.selrovan.android.data.db.MedicineDao
import com.selrovan.android.data.db.MedicineEntity

/** Replace the entire medicine collection with the supplied list. */
internal class AllMedicinesReplacer(private val dao: MedicineDao) :
    suspend (List<MedicineEntity>) -> Unit {
    override suspend operator fun invoke(items: List<MedicineEntity>) {
        dao.replaceAll(items)
    }
}
