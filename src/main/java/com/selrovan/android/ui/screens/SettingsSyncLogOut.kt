/*
 * Signs the user out when invoked as a suspend callback, then resets the caller's sync state and
 * posts a notice.
 */
package com.selrovan.android.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import com.selrovan.android.data.AppViewModel
import com.selrovan.android.data.SyncRunner

import kotlinx.coroutines.CoroutineScope

internal class SettingsSyncLogOut(private val ctx: Context, private val vm: AppViewModel,
    private val loggedIn: MutableState<Boolean>, private val user: MutableState<String>,
    private val lastAt: MutableState<Long>, private val status: MutableState<String>) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(receiver: CoroutineScope) {
        SyncRunner.logout(ctx)
        // The flags are reset only after logout returns; a lastAt of 0 makes the sync status
        // section report that no sync has ever run.
        loggedIn.value = false
        user.value = ""
        lastAt.value = 0L
        status.value = "已退出登录（本地数据原样保留）"
        vm.notify("已退出登录，本地数据未受影响")
    }
}
