/*
 * Expiry strings compare as text, which matches date order for zero-padded yyyy-MM-dd values; a
 * missing date is replaced by a far-future value.
 */
package com.selrovan.android.domain

import com.selrovan.android.domain.model.MedicineBox

/**
 * 有效期升序（最近到期在前），无有效期的排在最后。
 */
class MedicineBoxExpiryComparator : Comparator<MedicineBox> {
    override fun compare(o1: MedicineBox, o2: MedicineBox): Int {
        val a = o1.expireDate ?: "9999-12-31"
        val b = o2.expireDate ?: "9999-12-31"
        return a.compareTo(b)
    }
}
