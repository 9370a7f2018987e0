package com.selrovan.android.data

import org.junit.Assert.assertEquals
import org.junit.Test

class AttachmentClientTest {
    // The token is a query parameter of its own, not part of the attachment's key.
    @Test fun downloadUrlKeepsKeyAndTokenApart() {
        assertEquals(
            "http://127.0.0.1:8787/attachments/note_1.pdf?token=a+b%2F1",
            AttachmentClient.downloadUrl("http://127.0.0.1:8787", "a b/1", "note_1.pdf"),
        )
    }
}
