package com.selrovan.android.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

// 通用设置（单行 id=0），内容以 JSON 存放
@Entity(tableName = "settings")
data class SettingsEntity(
    @PrimaryKey val id: Int = 0,
    val json: String = "{}",
)
