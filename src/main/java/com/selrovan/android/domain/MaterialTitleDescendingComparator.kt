/*
 * Reverse title order via swapped operands; comparison stays case-sensitive, as in ascending title
 * order.
 */
package com.selrovan.android.domain

import com.selrovan.android.domain.model.MaterialItem

class MaterialTitleDescendingComparator : Comparator<MaterialItem> {
    override fun compare(o1: MaterialItem, o2: MaterialItem): Int = compareValues(o2.title, o1.title)
}
