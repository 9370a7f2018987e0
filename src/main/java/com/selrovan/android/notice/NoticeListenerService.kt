/*
 * Reduces each posted notification to its title and text, then on a background coroutine reads the
 * current notice settings and ingests the message only when the posting package is listed there.
 */
package com.selrovan.android.notice

import android.app.Notification
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * 群通知的来源：系统「通知使用权」授权后，NoticeConfig.packages 里的应用发出的通知
 * （标题 = 群名，正文 = 消息）交给 [NoticeIngestor.ingest]；开关与解析都在那里。
 */
class NoticeListenerService : NotificationListenerService() {

    override fun onNotificationPosted(sbn: StatusBarNotification) {
        val extras = sbn.notification?.extras ?: return
        val group = extras.getCharSequence(Notification.EXTRA_TITLE)?.toString().orEmpty()
        // A notification without body text is dropped; a missing title becomes an empty group.
        val raw = extras.getCharSequence(Notification.EXTRA_TEXT)?.toString() ?: return
        val ctx = applicationContext
        scope.launch {
            if (sbn.packageName in NoticeSettings.current(ctx).packages) NoticeIngestor.ingest(ctx, group = group, raw = raw)
        }
    }

    companion object {
        /**
         * SupervisorJob keeps one failed ingest from cancelling the others.
         */
        private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    }
}
