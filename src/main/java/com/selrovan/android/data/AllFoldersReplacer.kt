/*
 * Makes the folder DAO callable as a suspending function that passes its list argument unchanged
 * to dao.replaceAll.
 */
package com.selrovan.android.data

import com.selrovan.android.data.db.FolderDao
import com.selrovan.android.data.db.FolderEntity

internal class AllFoldersReplacer(
    internal val dao: FolderDao
) : suspend (List<FolderEntity>) -> Unit {
    override suspend fun invoke(list: List<FolderEntity>) {
        dao.replaceAll(list)
    }
}
