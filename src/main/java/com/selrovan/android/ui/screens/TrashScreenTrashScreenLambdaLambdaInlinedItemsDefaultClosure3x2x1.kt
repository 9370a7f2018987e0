package com.selrovan.android.ui.screens

// Default content type for the trash list: every item maps to null.
object TrashScreenTrashScreenLambdaLambdaInlinedItemsDefaultClosure3x2x1 : (Any?) -> Nothing? {
    override fun invoke(any: Any?): Nothing? = null
}
