package com.selrovan.android.notice

import java.time.LocalDate

/** 日期命中：日期 [date]、在文本中的位置 [index] 与匹配长度 [length]。 */
internal data class Hit(val date: LocalDate, val index: Int, val length: Int)
