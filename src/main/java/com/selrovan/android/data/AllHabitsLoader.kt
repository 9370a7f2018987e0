/*
 * Lets an instance be called like a suspending function, returning whatever the habit DAO's all()
 * yields.
 */
package com.selrovan.android.data

import com.selrovan.android.data.db.HabitDao
import com.selrovan.android.data.db.HabitEntity

internal class AllHabitsLoader(
    internal val dao: HabitDao
) : suspend () -> List<HabitEntity> {
    override suspend fun invoke(): List<HabitEntity> = dao.all()
}
