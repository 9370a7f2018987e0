/*
 * Defines one immutable serializable record of user settings, where each constructor default fills
 * in any field missing from the decoded input, and the serialized key "sick" is read into and
 * written from legacySick.
 */
package com.selrovan.android.domain.model

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The opt-in is required because EncodeDefault is an experimental kotlinx.serialization API. With
 * Mode.NEVER, a field is left out of the output whenever it equals its default, so theme "light"
 * or hideWeekend false is not written but any other value is. Decoding a payload without that key
 * restores the same default, so the value survives the round trip.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class AppSettings(
    val appName: String = "我的工作生活",
    val todayOnTop: Boolean = true,
    val tags: List<String> = listOf("工作", "生活"),
    val retainerLastChange: String? = null,
    val retainerNumber: Int = 1,
    val retainerHistory: List<RetainerHistoryEntry> = emptyList(),
    val lastSavedAt: String? = null,
    @SerialName("sick")
    val legacySick: LegacySick? = null,
    val sickArchive: List<SickArchiveEntry> = emptyList(),
    val sickList: List<SickItem> = emptyList(),
    val topbarCountdown: Boolean = true,
    val countdownKeys: List<String> = listOf("exam", "assignment", "todo", "habit", "overdue", "countdown", "retainer"),
    val notifyEnabled: Boolean = false,
    val semesterStart: String? = null,
    // The settings below are only written when they differ from their defaults.
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val theme: String = "light",
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val hiddenModules: List<String> = emptyList(),
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val hideWeekend: Boolean = false,
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val scheduleSemesterId: String? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val scheduleView: String = "week",
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val scheduleMerged: Boolean = false,
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val showWatermark: Boolean = true,
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val showEmail: Boolean = true,
)
