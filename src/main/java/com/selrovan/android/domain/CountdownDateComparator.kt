/*
 * Sorts countdown items by date, earliest first, using the natural order of that field.
 */
package com.selrovan.android.domain

import com.selrovan.android.domain.model.CountdownItem

class CountdownDateComparator : Comparator<CountdownItem> {
    override fun compare(o1: CountdownItem, o2: CountdownItem): Int = compareValues(o1.date, o2.date)
}
