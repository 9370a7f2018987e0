/*
 * Sorts materials by title with String ordering, which is case-sensitive and compares UTF-16 code
 * units.
 */
package com.selrovan.android.domain

import com.selrovan.android.domain.model.MaterialItem

class MaterialTitleComparator : Comparator<MaterialItem> {
    override fun compare(o1: MaterialItem, o2: MaterialItem): Int = compareValues(o1.title, o2.title)
}
