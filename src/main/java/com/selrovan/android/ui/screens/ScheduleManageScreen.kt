package com.selrovan.android.ui.screens

import java.util.UUID

// Builds an identifier from a prefix, the current time in base 36 and the first four characters of a random UUID.
private fun newId(prefix: String): String =
    prefix + System.currentTimeMillis().toString(36) + UUID.randomUUID().toString().take(4)
