/*
 * Makes the course DAO callable as a suspending, argument-free function that returns the list from
 * dao.all().
 */
package com.selrovan.android.data

import com.selrovan.android.data.db.CourseDao
import com.selrovan.android.data.db.CourseEntity

internal class AllCoursesLoader(
    internal val dao: CourseDao
) : suspend () -> List<CourseEntity> {
    override suspend fun invoke(): List<CourseEntity> = dao.all()
}
