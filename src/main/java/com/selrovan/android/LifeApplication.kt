package com.selrovan.android

import android.app.Application
import android.content.Context
import androidx.room.Room
import com.selrovan.android.data.LifeRepository
import com.selrovan.android.data.db.AppDatabase

/** 应用对象：持有数据库与仓库，供界面、小组件和群通知共用。 */
class LifeApplication : Application() {
    val database: AppDatabase by lazy { Room.databaseBuilder(this, AppDatabase::class.java, "life-app.db").build() }
    val repository: LifeRepository by lazy { LifeRepository(database) }

    override fun onCreate() {
        super.onCreate()
        appContext = applicationContext
    }

    companion object {
        lateinit var appContext: Context
    }
}
