/*
 * Holds one to-do entry as an immutable, serializable value, where every field has a default so an
 * object with any subset of keys can be decoded. The core fields carry no per-field rule, while
 * the annotated trailing fields are left out of the output whenever they equal their defaults,
 * such as null or false.
 */
package com.selrovan.android.domain.model

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable

/**
 * The opt-in is needed because EncodeDefault is part of the experimental serialization API.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class TodoItem(
    val id: String = "",
    val title: String = "",
    val date: String? = null,
    val time: String? = null,
    val category: String = "工作",
    val done: Boolean = false,
    val doneAt: String? = null,
    // The fields below are never written while they still hold their default value.
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val priority: String? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val repeat: String? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val location: String? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val sectionText: String? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val weekText: String? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val course: Boolean = false,
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val assignment: Boolean = false,
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val subject: String? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val group: String? = null
)
