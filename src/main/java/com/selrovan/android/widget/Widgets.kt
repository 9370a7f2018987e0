package com.selrovan.android.widget

import android.content.Context
import android.content.Intent

/** 通知三个桌面小组件重画（它们在 onReceive 里认这个动作）。 */
object Widgets {
    fun refreshAll(context: Context) {
        context.sendBroadcast(Intent("com.selrovan.android.widget.ACTION_REFRESH").setPackage(context.packageName))
    }
}
