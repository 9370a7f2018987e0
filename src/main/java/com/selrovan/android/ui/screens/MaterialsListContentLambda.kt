package com.selrovan.android.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import com.selrovan.android.data.AppViewModel
import com.selrovan.android.domain.model.AppData

// Lazy list content of the materials screen, bound to the values it captures.
class MaterialsListContentLambda : (LazyListScope) -> Unit {
    val firstList: List<*>
    val firstText: String
    val secondList: List<*>
    val firstState: MutableState<*>
    val secondState: MutableState<*>
    val thirdState: MutableState<*>
    val appData: AppData
    val viewModel: AppViewModel
    val secondText: String
    val fourthState: MutableState<*>

    /**
     * The states are star-projected, so this class can pass them on but cannot assign their values
     * itself.
     */
    constructor(firstList: List<*>, firstText: String, secondList: List<*>, firstState: MutableState<*>, secondState: MutableState<*>, thirdState: MutableState<*>, appData: AppData, viewModel: AppViewModel, secondText: String, fourthState: MutableState<*>) {
        this.firstList = firstList
        this.firstText = firstText
        this.secondList = secondList
        this.firstState = firstState
        this.secondState = secondState
        this.thirdState = thirdState
        this.appData = appData
        this.viewModel = viewModel
        this.secondText = secondText
        this.fourthState = fourthState
    }

    override fun invoke(scope: LazyListScope) {
        // Arguments must follow materialsListContent's parameter order with the scope last;
        // swapping the two texts or any two states would still compile.
        materialsListContent(firstList, firstText, secondList, firstState, secondState, thirdState, appData, viewModel, secondText, fourthState, scope)
    }
}
