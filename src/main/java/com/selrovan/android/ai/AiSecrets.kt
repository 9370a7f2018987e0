/*
 * Keeps AI chat credentials and a use-own-key flag in a Preferences DataStore, behind synchronous
 * getters and setters that block the calling thread on every access. Setters trim strings before
 * storing them. Getters fall back to the defaults when a value is missing or blank. plan joins
 * these settings with the sync account's base URL and token and passes them all to
 * AiRouting.decide.
 */
package com.selrovan.android.ai

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.selrovan.android.data.SyncAccountStore
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.runBlocking

/**
 * The delegate gives one shared DataStore for this file name, and every key below lives in it.
 */
private val Context.aiStore by preferencesDataStore(name = "selrovan_ai")

/**
 * DeepSeek credential store (API key / base URL / model), persisted via DataStore.
 *
 * An empty `apiKey` means AI chat is not configured.
 */
object AiSecrets {
    // These string names are the on-disk identifiers, so renaming one orphans any value already
    // stored under it.
    private val KEY_API = stringPreferencesKey("deepseek_api_key")
    private val KEY_BASE = stringPreferencesKey("deepseek_base_url")
    private val KEY_MODEL = stringPreferencesKey("deepseek_model")
    private val KEY_PREFER_OWN = booleanPreferencesKey("prefer_own_key")

    const val DEFAULT_BASE = "https://api.deepseek.com"
    const val DEFAULT_MODEL = "deepseek-flash"

    // A missing key and a failed read both come back as "", which configured reads as not set.
    fun apiKey(context: Context): String = read(context, KEY_API) ?: ""
    fun setApiKey(context: Context, value: String) = write(context, KEY_API, value.trim())

    // setBaseUrl("  ") stores "" after trimming, and this getter then returns DEFAULT_BASE.
    fun baseUrl(context: Context): String = read(context, KEY_BASE)?.takeIf { it.isNotBlank() } ?: DEFAULT_BASE
    fun setBaseUrl(context: Context, value: String) = write(context, KEY_BASE, value.trim())

    fun model(context: Context): String = read(context, KEY_MODEL)?.takeIf { it.isNotBlank() } ?: DEFAULT_MODEL
    fun setModel(context: Context, value: String) = write(context, KEY_MODEL, value.trim())

    // Because setApiKey trims, a key of only spaces is stored as "" and never counts as
    // configured.
    fun configured(context: Context): Boolean = apiKey(context).isNotBlank()

    /** Whether the user opted to use their own API key. */
    fun preferOwnKey(context: Context): Boolean = readBool(context, KEY_PREFER_OWN) ?: false
    fun setPreferOwnKey(context: Context, value: Boolean) = writeBool(context, KEY_PREFER_OWN, value)

    /**
     * Decides where chat requests should go. Passes the signed-in account's server
     * coordinates too.
     */
    fun plan(context: Context): AiRouting.Plan = AiRouting.decide(
        preferOwnKey = preferOwnKey(context),
        ownKey = apiKey(context),
        ownBase = baseUrl(context),
        ownModel = model(context),
        syncBase = SyncAccountStore.baseUrl(context),
        token = SyncAccountStore.token(context),
    )

    // DataStore reads/writes are a blocking bridge here; any failure is swallowed
    // (reads then yield null).
    private fun read(context: Context, key: Preferences.Key<String>): String? =
        runCatching { runBlocking { context.aiStore.data.firstOrNull()?.get(key) } }.getOrNull()

    // Errors are discarded, so a setter can return without having saved anything.
    private fun write(context: Context, key: Preferences.Key<String>, value: String) {
        runCatching { runBlocking { context.aiStore.edit { it[key] = value } } }
    }

    // A missing key and a failed read both yield null, which preferOwnKey turns into false.
    private fun readBool(context: Context, key: Preferences.Key<Boolean>): Boolean? =
        runCatching { runBlocking { context.aiStore.data.firstOrNull()?.get(key) } }.getOrNull()

    private fun writeBool(context: Context, key: Preferences.Key<Boolean>, value: Boolean) {
        runCatching { runBlocking { context.aiStore.edit { it[key] = value } } }
    }
}
