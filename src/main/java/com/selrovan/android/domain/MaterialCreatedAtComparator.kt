/*
 * Oldest createdAt first, compared as text; a null createdAt sorts before any value.
 */
package com.selrovan.android.domain

import com.selrovan.android.domain.model.MaterialItem

class MaterialCreatedAtComparator : Comparator<MaterialItem> {
    override fun compare(o1: MaterialItem, o2: MaterialItem): Int =
        compareValues(o1.createdAt, o2.createdAt)
}
