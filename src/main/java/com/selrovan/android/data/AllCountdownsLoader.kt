/*
 * Wraps the countdown DAO as a suspending no-argument function that returns the list from
 * dao.all().
 */
package com.selrovan.android.data

import com.selrovan.android.data.db.CountdownDao
import com.selrovan.android.data.db.CountdownEntity

internal class AllCountdownsLoader(
    private val dao: CountdownDao,
) : suspend () -> List<CountdownEntity> {
    override suspend operator fun invoke(): List<CountdownEntity> = dao.all()
}
