/*
 * Turns a broadcast carrying a PushMessage under the "wavedata" extra into a system notification
 * that opens MainActivity. onReceive pulls the title, body and a JSON-encoded Lomeo from the
 * payload, drops the message if any of these steps yields nothing, substitutes the app name for a
 * missing title and hands off to showNotification. showNotification needs both classType and
 * contentId on the Lomeo, copies them into the launch intent as extras, and posts on the default
 * channel that AcropolisApplication creates.
 */
package com.lanbelor.acropolis.mobile.fcm

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.google.gson.Gson
import com.google.gson.JsonParseException

import com.velsavio.ldcc.wave.wave.PushMessage
import com.lanbelor.acropolis.mobile.R
import com.lanbelor.acropolis.mobile.model.data.Lomeo
import com.lanbelor.acropolis.mobile.view.main.MainActivity

class WaveMessageReceiver : BroadcastReceiver() {

    /**
     * Returns silently when context is null or the Lomeo lacks classType or contentId, so nothing
     * is posted in those cases.
     */
    private fun showNotification(context: Context?, title: String, content: String, lomeo: Lomeo) {
        if (context == null) {
            return
        }

        // run is inline, so the return inside it leaves showNotification itself and not just the
        // lambda.
        lomeo.run {
            if (classType == null || contentId == null) {
                return
            }
        }

        // These two extras are the only data the tapped notification carries to MainActivity.
        val intent = Intent(context, MainActivity::class.java).apply {
            putExtra("contentId", lomeo.contentId)
            putExtra("classType", lomeo.classType)
        }

        // Current time truncated to Int; for example, two posts in the same millisecond get the
        // same value, so the second replaces the first.
        val id = System.currentTimeMillis().toInt()
        val pendingIntent : PendingIntent?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // From Android 12 a PendingIntent must declare its mutability. The notification id is
            // also the request code, so each notification keeps its own PendingIntent and extras.
            pendingIntent = PendingIntent.getActivity(
                context, id, intent,
                PendingIntent.FLAG_MUTABLE or
                        PendingIntent.FLAG_UPDATE_CURRENT
            )
        }
        else{
            pendingIntent  = PendingIntent.getActivity(
                context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        }

        val channelId = context.getString(R.string.default_notification_channel_id)
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        val notificationBuilder = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.icon_24_dp)
            .setColor(ContextCompat.getColor(context, R.color.colorPrimaryDark))
            .setContentTitle(title)

        // An empty body leaves the notification with only its title.
        if (content.isNotEmpty()) {
            notificationBuilder.setContentText(content)
        }

        // Auto-cancel removes the notification from the shade once it is tapped.
        notificationBuilder
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setContentIntent(pendingIntent)

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(id, notificationBuilder.build())
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null) {
            return
        }

        // Without this parcelable the broadcast is ignored.
        val message = intent.getParcelableExtra<PushMessage>("wavedata") ?: return
        Log.d("MessageReceiver", "onReceive message = $message")

        val entity = message.payload
        var title = entity.txtDtlTl
        val content = entity.txtDtlCn

        // The Lomeo data arrives as a JSON string
        val lomeoJson = entity.cmpNm
        Log.d("lomeo", "lomeo> title = $title")
        Log.d("lomeo", "lomeo> content = $content")
        // Malformed JSON yields null and the message is dropped; a JSON null literal also parses
        // to null and is dropped the same way.
        val lomeo = (try {
            Gson().fromJson(lomeoJson, Lomeo::class.java)
        } catch (e: JsonParseException) {
            null
        }) ?: return
        // Checks the payload field rather than the local var, falling back to the app name when it
        // is null or empty; with a null context the fallback is null too.
        if (entity.txtDtlTl.isNullOrEmpty()) {
            title = context?.getString(R.string.app_name)
        }
        showNotification(
            context = context,
            title = title,
            content = content,
            lomeo = lomeo)
    }
}
