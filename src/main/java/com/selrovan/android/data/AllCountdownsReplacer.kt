/*
 * Exposes the countdown DAO's replaceAll as a suspending function of one list, so callers can hold
 * it as a plain function value.
 */
package com.selrovan.android.data

import com.selrovan.android.data.db.CountdownDao
import com.selrovan.android.data.db.CountdownEntity

internal class AllCountdownsReplacer(
    private val dao: CountdownDao,
) : suspend (List<CountdownEntity>) -> Unit {
    override suspend operator fun invoke(list: List<CountdownEntity>) {
        dao.replaceAll(list)
    }
}
