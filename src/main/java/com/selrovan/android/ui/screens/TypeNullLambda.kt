package com.selrovan.android.ui.screens

object TypeNullLambda : Function1<Any?, Nothing?> {
    /**
     * Returning null for every item gives all type items one content type.
     */
    override fun invoke(it: Any?): Nothing? = null
}
