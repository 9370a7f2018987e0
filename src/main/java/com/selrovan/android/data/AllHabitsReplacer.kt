/*
 * Exposes the habit DAO as a suspending function whose only effect is one dao.replaceAll call with
 * the given list.
 */
package com.selrovan.android.data

import com.selrovan.android.data.db.HabitDao
import com.selrovan.android.data.db.HabitEntity

internal class AllHabitsReplacer(
    internal val dao: HabitDao
) : suspend (List<HabitEntity>) -> Unit {
    override suspend fun invoke(list: List<HabitEntity>) {
        dao.replaceAll(list)
    }
}
