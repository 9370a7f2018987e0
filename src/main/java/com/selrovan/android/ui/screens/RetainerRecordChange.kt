/*
 * Turns the date and number text fields into a recorded retainer change and stores it in the app
 * settings. When the function runs, it reads both fields' current values and combines them with
 * the captured RetainerState.
 */
package com.selrovan.android.ui.screens

import androidx.compose.runtime.MutableState

import com.selrovan.android.domain.RetainerLogic
import com.selrovan.android.domain.model.AppData
import com.selrovan.android.domain.model.RetainerState

/**
 * 保持器功能实现。
 *
 * 记录更换：更新 lastChange、number 和 history
 */
internal class RetainerRecordChange(
    private val retainerState: RetainerState,
    private val dateState: MutableState<String>,
    private val numberState: MutableState<String>,
) : suspend (AppData) -> AppData {
    override suspend operator fun invoke(data: AppData): AppData {
        // Number text that is not a valid Int is passed as a null override, so recordChangeFull
        // decides the number itself.
        val newState = RetainerLogic.recordChangeFull(
            state = retainerState,
            realDate = dateState.value,
            numberOverride = numberState.value.toIntOrNull(),
        )
        // Only lastChange, number and history are copied into settings; every other field keeps
        // its current value.
        return data.copy(
            settings = data.settings.copy(
                retainerLastChange = newState.lastChange,
                retainerNumber = newState.number,
                retainerHistory = newState.history,
            )
        )
    }
}
