package com.selrovan.android.domain

import com.selrovan.android.domain.model.SickArchiveEntry

/** Orders archive entries newest end date first. */
class SickArchiveEndDateDescendingComparator : Comparator<SickArchiveEntry> {
    override fun compare(a: SickArchiveEntry, b: SickArchiveEntry) =
        compareValues(b.endDate, a.endDate)
}
