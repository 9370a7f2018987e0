package com.selrovan.android.domain

import com.selrovan.android.domain.model.weekdayLabel

/** 星期选项：值为 1…7，配对应显示名 */
fun weekdayOptions(): List<Pair<Int, String>> = (1..7).map { it to weekdayLabel(it) }
