/*
 * Adds the grades screen's lazy-list entries. GradesScreenItemsContent captures the screen's
 * values. When invoked with a LazyListScope, it passes them to gradesScreenItems, which emits the
 * items in a fixed order.
 */
package com.selrovan.android.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import com.selrovan.android.data.AppViewModel
import com.selrovan.android.domain.GradesLogic
import com.selrovan.android.domain.model.AppData
import com.selrovan.android.domain.model.CourseItem

// Builds the grades list content from the captured screen state.
class GradesScreenItemsContent(
    private val list: List<Any?>,
    private val gpa: Double?,
    private val data: AppData,
    private val showAdd: MutableState<Boolean>,
    private val model: AppViewModel,
    private val selected: MutableState<Any?>
) : (LazyListScope) -> Unit {
    /**
     * Because the class is a function type, an instance can be passed wherever a LazyListScope
     * content lambda is expected.
     */
    override fun invoke(lazyListScope: LazyListScope) = gradesScreenItems(
        list, gpa, data, showAdd, model, selected, lazyListScope
    )
}

// GPA card, then the empty guide or each semester's header and course card, then the target plan.
@Suppress("UNCHECKED_CAST")
internal fun gradesScreenItems(
    list: List<Any?>,
    gpa: Double?,
    data: AppData,
    showAdd: MutableState<Boolean>,
    model: AppViewModel,
    selected: MutableState<Any?>,
    scope: LazyListScope,
) {
    scope.item { GradesGpaItem(gpa, data) }
    // The guide appears only when the whole list is empty; the loop below skips entries that are
    // not a SemesterGroup.
    if (list.isEmpty()) scope.item { CoursesItem(showAdd) }
    for (group in list.filterIsInstance<GradesLogic.SemesterGroup>()) {
        scope.item { SemesterRowItem(group) }
        // The selected state is cast unchecked to MutableState<CourseItem?>, and the section's
        // result is then invoked with this item scope.
        scope.item { SemesterSectionItem(group, model, selected as MutableState<CourseItem?>)(this) }
    }
    scope.item { TargetPlanItem(data)(this) }
}
