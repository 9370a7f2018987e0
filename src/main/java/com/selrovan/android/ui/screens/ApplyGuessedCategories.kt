/*
 * Re-categorises selected, not-deleted course slots using a guess from each slot's name, and
 * tallies the results in two counters that the caller owns.
 */
package com.selrovan.android.ui.screens

import androidx.compose.runtime.MutableState
import com.selrovan.android.domain.CourseCategoryGuess
import com.selrovan.android.domain.model.AppData
import kotlin.jvm.internal.Ref

internal fun applyGuessedCategories(
    data: AppData,
    hit: Ref.IntRef,
    total: Ref.IntRef,
    now: Long,
    selected: MutableState<Set<String>>
): AppData {
    return data.copy(courseSlots = data.courseSlots.map { s ->
        if (s.id !in selected.value || s.deletedAt != null) return@map s
        // The counters are only incremented and never reset here, so the caller starts them at
        // zero. Total counts every selected, not-deleted slot.
        total.element++
        val guessed = CourseCategoryGuess.guess(s.name)
        if (guessed.key != s.category) {
            // Hit counts only slots whose guess differs from their category. For example, 5 slots
            // with 2 changed give total 5 and hit 2.
            hit.element++
            s.copy(category = guessed.key, updatedAt = now)
        } else s
    })
}
