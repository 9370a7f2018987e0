/*
 * Click handler that passes the entry's type, stored item JSON and id to restore, together with
 * the view model and the AppData snapshot captured at construction.
 */
package com.selrovan.android.ui.screens

import com.selrovan.android.data.AppViewModel
import com.selrovan.android.domain.model.AppData
import com.selrovan.android.domain.model.TrashEntry

internal class TrashRestoreEntry(
    private val vm: AppViewModel,
    private val data: AppData,
    private val entry: TrashEntry,
) : () -> Unit {
    override fun invoke() {
        restore(vm, data, entry.type, entry.itemJson, entry.id)
    }
}
