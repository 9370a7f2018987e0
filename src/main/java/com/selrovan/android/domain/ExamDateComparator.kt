/*
 * Sorts exam items by date ascending through compareValues.
 */
package com.selrovan.android.domain

import com.selrovan.android.domain.model.ExamItem

class ExamDateComparator : Comparator<ExamItem> {
    override fun compare(o1: ExamItem, o2: ExamItem): Int = compareValues(o1.date, o2.date)
}
