package com.selrovan.android.ui.screens

// Weekday chips have no content type.
object WeekdayNullLambda : Function1<Any?, Nothing?> {
    /**
     * Returning null for every item gives all weekday chips one content type.
     */
    override fun invoke(it: Any?): Nothing? = null
}
