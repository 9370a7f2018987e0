package com.selrovan.android.notice

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore

// 家长配置 + 授权态。一个 Preferences DataStore 存 NoticeConfig(JSON) + 授权标志。
internal val Context.noticeDataStore by preferencesDataStore(name = "notice")
