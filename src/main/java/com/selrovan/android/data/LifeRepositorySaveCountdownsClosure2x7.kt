package com.selrovan.android.data

import com.selrovan.android.data.db.CountdownDao
import com.selrovan.android.data.db.CountdownEntity

internal class LifeRepositorySaveCountdownsClosure2x7(
    private val dao: CountdownDao,
) : suspend (List<CountdownEntity>) -> Unit {
    override suspend operator fun invoke(list: List<CountdownEntity>) {
        dao.replaceAll(list)
    }
}
