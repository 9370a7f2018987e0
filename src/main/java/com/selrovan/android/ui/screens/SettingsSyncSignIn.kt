/*
 * Runs sign-in or registration as a suspend callback and updates the caller's form and sync state
 * to match the result. On success it records the user, clears the password and starts a first sync
 * through runSyncSection with the held scope. On failure it only reports the error and leaves the
 * form fields as they are.
 */
package com.selrovan.android.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import com.selrovan.android.data.AppViewModel
import com.selrovan.android.data.SyncRunner

import kotlinx.coroutines.CoroutineScope

internal class SettingsSyncSignIn(
    private val ctx: Context, private val mode: MutableState<Int>, private val formUser: MutableState<String>,
    private val formPwd: MutableState<String>, private val busy: MutableState<Boolean>,
    private val vm: AppViewModel, private val user: MutableState<String>, private val loggedIn: MutableState<Boolean>,
    private val status: MutableState<String>, private val scope: CoroutineScope,
    private val baseUrl: MutableState<String>, private val lastAt: MutableState<Long>
) : suspend (CoroutineScope) -> Unit {
    /**
     * The receiver scope is not used; the follow-up sync runs in the scope given at construction.
     */
    override suspend fun invoke(receiver: CoroutineScope) {
        // Mode 1 registers a new account, otherwise an existing one logs in
        val result = SyncRunner.auth(
            ctx, mode.value == 1, formUser.value, formPwd.value
        )
        // busy is cleared as soon as auth returns, whatever the result.
        busy.value = false
        result.fold(
            onSuccess = { r ->
                user.value = r.username
                loggedIn.value = true
                status.value = "已登录：${r.username}"
                formPwd.value = ""
                vm.notify(if (mode.value == 1) "注册成功，开始首次同步" else "登录成功")
                runSyncSection(vm, scope, baseUrl, status, loggedIn, busy, ctx, lastAt, false)
            },
            onFailure = { e ->
                status.value = "失败：${e.message ?: "网络不可用"}"
                vm.notify("失败：${e.message ?: "网络不可用"}")
            }
        )
    }
}
