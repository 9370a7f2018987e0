package com.selrovan.android.ui.screens

/** Default contentType for the habits list: every item has a null content type. */
object HabitsItemNullContentType : (Any?) -> Nothing? {
    /**
     * Returns null for any item, so all rows share one content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
