/*
 * Holds a reusable, labelled, identified list of Period entries.
 */
package com.selrovan.android.domain

import com.selrovan.android.domain.model.Period

data class PeriodTemplate(val id: String, val label: String, val periods: List<Period>)
