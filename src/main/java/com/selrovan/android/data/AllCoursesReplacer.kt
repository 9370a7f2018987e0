/*
 * Makes the course DAO callable as a suspending function that passes its list argument unchanged
 * to dao.replaceAll.
 */
package com.selrovan.android.data

import com.selrovan.android.data.db.CourseDao
import com.selrovan.android.data.db.CourseEntity

internal class AllCoursesReplacer(
    internal val dao: CourseDao
) : suspend (List<CourseEntity>) -> Unit {
    override suspend fun invoke(list: List<CourseEntity>) {
        dao.replaceAll(list)
    }
}
