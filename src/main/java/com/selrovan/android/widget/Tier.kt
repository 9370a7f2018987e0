package com.selrovan.android.widget

/** 三档阈值型：依 widget 宽度（dp）选节数与模板。 */
internal enum class Tier(
    val minDp: Int,
    val maxItems: Int,
) {
    NARROW(0, 3), // < 180dp：3 节
    NORMAL(180, 5), // 180..299dp：5 节
    WIDE(300, 8), // >= 300dp：8 节
}
