package com.selrovan.android.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/** 同步账号持久化。独立 preferences 文件。 */
internal val Context.syncStore: DataStore<Preferences> by preferencesDataStore("selrovan_sync")
