/*
 * Click handler that removes one trash entry for good: inside vm.update it replaces trash with
 * TrashLogic.purgeItem over the current trash and this entry's id.
 */
package com.selrovan.android.ui.screens

import com.selrovan.android.data.AppViewModel
import com.selrovan.android.domain.TrashLogic
import com.selrovan.android.domain.model.TrashEntry

internal class TrashPurgeEntry(
    private val vm: AppViewModel,
    private val entry: TrashEntry,
) : () -> Unit {
    override fun invoke() {
        vm.update { it.copy(trash = TrashLogic.purgeItem(it.trash, entry.id)) }
    }
}
