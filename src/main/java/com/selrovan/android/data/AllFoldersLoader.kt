/*
 * Makes the folder DAO callable as a suspending, argument-free function that returns the list from
 * dao.all().
 */
package com.selrovan.android.data

import com.selrovan.android.data.db.FolderDao
import com.selrovan.android.data.db.FolderEntity

internal class AllFoldersLoader(
    internal val dao: FolderDao
) : suspend () -> List<FolderEntity> {
    override suspend fun invoke(): List<FolderEntity> = dao.all()
}
