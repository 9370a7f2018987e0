/*
 * Defines the four semantic categories of notice messages, each with a display label.
 */
package com.selrovan.android.notice

/** 通知群消息语义属性。 */
enum class NoticeKind(val label: String) {
    DEADLINE("截止时间"),
    COURSE_CHANGE("课程变更"),
    GATHER("集合通知"),
    OTHER("其它"),
}
