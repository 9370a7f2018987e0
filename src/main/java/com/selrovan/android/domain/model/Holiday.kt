/*
 * Serializable record pairing a date string with a holiday name.
 */
package com.selrovan.android.domain.model

import kotlinx.serialization.Serializable

@Serializable data class Holiday(val date: String, val name: String)
