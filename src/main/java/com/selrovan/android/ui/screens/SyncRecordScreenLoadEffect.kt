/*
 * Picks, from the current login flag, whether the sync record screen fetches its snapshot list or
 * resets it.
 */
package com.selrovan.android.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import com.selrovan.android.data.BackupClient

import kotlinx.coroutines.CoroutineScope

// Refetch the cloud snapshot list when logged in; clear it otherwise.
internal suspend fun syncRecordScreenLoadEffect(
    context: Context,
    scope: CoroutineScope,
    loggedIn: MutableState<Boolean>,
    remotes: MutableState<List<BackupClient.Remote>?>,
    backupMsg: MutableState<String>,
) {
    // The logged-out branch stores an empty list rather than null, so remotes is non-null
    // afterwards.
    if (loggedIn.value) loadRemotes(context, scope, remotes, backupMsg) else remotes.value = emptyList()
}
