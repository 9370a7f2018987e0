package com.selrovan.android.ui.screens

// Weekday chips have no content type.
object WeekdayNullContentType : (Any?) -> Nothing? {
    /**
     * Returning null for every item gives all weekday chips one content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
