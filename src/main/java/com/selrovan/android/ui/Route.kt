/*
 * Holds the string keys that name navigation destinations; all sixteen values are distinct
 * lowercase strings, so no two constants collide.
 */
package com.selrovan.android.ui

/**
 * Navigation route names.
 */
object Route {
    const val HOME = "home"
    const val TODO = "todo"
    const val EXAMS = "exams"
    const val HABITS = "habits"
    const val MORE = "more"

    /**
     * Second group; multiword keys join their words with underscores, as in schedule_import.
     */
    const val SCHEDULE = "schedule"
    const val SCHEDULE_IMPORT = "schedule_import"
    const val SCHEDULE_MANAGE = "schedule_manage"
    const val SCHEDULE_DRAW = "schedule_draw"
    const val MATERIALS = "materials"
    const val GRADES = "grades"
    const val MEDICINES = "medicines"
    const val RETAINER = "retainer"
    const val TRASH = "trash"
    const val SETTINGS = "settings"
    const val SYNC_RECORD = "sync_record"
}
