/*
 * Receives Firebase Cloud Messaging callbacks for the operator app. New registration tokens are
 * saved to preferences. An incoming message either brings up the OTP screen or posts a
 * notification that opens the trips screen when tapped. onMessageReceived stores the raw "message"
 * payload in a field, makes sure the notification channel exists, then calls sendNotification,
 * which reads that field, so the assignment and channel setup must come first. A persisted counter
 * gives every posted notification its own id, and onTaskRemoved schedules the service to start
 * again after the app's task is swiped away.
 */
package com.velvilix.roadwaystravel.services;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.operator.DTOs.NotificationDTO;
import com.velvilix.roadwaystravel.operator.activities.startup.TokenValidationActivity;
import com.velvilix.roadwaystravel.operator.activities.tripBasics.OpTripsActivity;
import com.velvilix.roadwaystravel.utilities.AppUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class FCMListenerService extends FirebaseMessagingService {

    /**
     * Raw JSON text of the latest message's "message" data field; it is set in onMessageReceived
     * and read by sendNotification, so it carries state between the two calls.
     */
    private String message;
    private int zeroVal = 0;
    /**
     * Shared by initChannels and the notification builder; on Android 8.0 and later the builder's
     * id must match a created channel or the notification is not shown.
     */
    private String channelId = "roadways";
    private Context context = this;


    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        System.out.println("token:: "+token);
        // Stored under "fcmToken" so the latest token can be read back from the same preferences;
        // apply writes asynchronously.
        AppUtils.getPreferences(getApplicationContext()).edit().putString("fcmToken", token).apply();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Only the "message" data field is read. A message without it, or without a title, is
        // dropped in sendNotification.
        message = remoteMessage.getData().get("message");
        System.out.println("message:: "+message);
        initChannels();
        try {
            sendNotification();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Intent restartService = new Intent(getApplicationContext(),
                this.getClass());
        restartService.setPackage(getPackageName());
        PendingIntent restartServicePI = PendingIntent.getService(
                getApplicationContext(), 1, restartService,
                PendingIntent.FLAG_ONE_SHOT);

        AlarmManager alarmService = (AlarmManager)getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME counts from boot and does not wake the device, so the one-shot restart
        // fires about one second later, or when the device next wakes.
        alarmService.set(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + 1000,
                restartServicePI);
        super.onTaskRemoved(rootIntent);
    }

    public void initChannels() {
        //Create channel for Android>=8.0
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;//Can't create notification channel if Android version < 8.0
        }
        @SuppressLint("WrongConstant") NotificationChannel channel ;
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Creating a channel that already exists with the same id updates only its name and
        // description, so calling this once per message does not duplicate it.
        channel = new NotificationChannel(channelId, "roadwaysChannel",  NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription("For roadways");
        notificationManager.createNotificationChannel(channel);
    }

    private void sendNotification() throws JSONException {
        // The payload is parsed twice: Gson supplies the title and image through the DTO, while
        // JSONObject gives access to the raw inner "message" string.
        NotificationDTO dto = new Gson().fromJson(message, NotificationDTO.class);
        if (dto == null || dto.getTitle() == null) return;

        String title = dto.getTitle();
        JSONObject messageJson = new JSONObject(message);

        Intent intent;
        String text = "";
        String heading = "Chalani Report";

        // For "Verification Token" no notification is posted: the token screen the operator is
        // waiting on is brought to the front with the OTP filled in.
        if(title.equals("Verification Token")){

            Intent tokenIntent = new Intent(context, TokenValidationActivity.class);
            // The OTP is the payload's own "message" string; a missing key throws JSONException,
            // which onMessageReceived catches and prints.
            tokenIntent.putExtra("otp", messageJson.getString("message"));
            tokenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(tokenIntent);
        }
        else {
            intent = new Intent(context, OpTripsActivity.class);
            // Here the inner "message" must itself be JSON text, e.g. an inner message of
            // "{\"id\":5}" becomes the fcmMessage extra {"id":5}; plain text there throws
            // JSONException and nothing is posted.
            JSONObject json = new JSONObject(messageJson.getString("message"));
            intent.putExtra("hasFCM", true);
            intent.putExtra("fcmTitle", title);
            intent.putExtra("fcmMessage", json.toString());

            // Picks heading and body: "Ticket Issuance Alert" posts the heading "Ticket Issued
            // Alert"; "Chalani Report" keeps the default heading; any other title posts an empty
            // heading and empty text.
            switch (title) {
                case "Add Bus No Remainder":
                    heading = "Add Bus Number Reminder";
                    text = "Please set bus number of your bus. Click to view details";
                    break;
                case "Ticket Issuance Alert":
                    heading = "Ticket Issued Alert";
                    text = "A ticket of your has been issued. Click to view details";
                    break;
                case  "Chalani Report":
                    text = "Chalani report of your bus. Click to view details";
                    break;
                default:
                    // unknown titles open the trips screen without FCM extras
                    intent = new Intent(context, OpTripsActivity.class);
                    heading = "";
                    break;
            }

            // CLEAR_TOP finishes any activities above an existing OpTripsActivity in the task
            // instead of stacking another copy on top of them.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // The stored counter is used as the notification id and its request code, so each
            // message gets a new id and its own extras and never replaces an earlier
            // notification. The counter grows by one per notification.
            int count = prefs.getInt("sPFCMCount", zeroVal);
            PendingIntent contentIntent = PendingIntent.getActivity(context, count, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // setAutoCancel removes the notification once tapped, and the sound is the device's
            // default notification sound.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, channelId)
                    .setContentTitle(heading).setSmallIcon(R.drawable.ic_launcher).setContentText(text)
                    .setStyle(getStyle(dto))
                    .setAutoCancel(true).setColor
                            (ContextCompat.getColor(context, R.color.colorPrimary)).setContentIntent(contentIntent)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(count, mBuilder.build());

            // E.g. a stored count of 4 posts id 4 with request code 4 and stores 5; the first
            // message ever uses zeroVal, 0.
            prefs.edit().putInt("sPFCMCount", count+1).apply();
        }
    }

    private NotificationCompat.Style getStyle(NotificationDTO dto) {
        // A non-empty image URL gives a big-picture style with the downloaded bitmap, which is
        // null if the download fails; otherwise a big-text style with no extra text is used.
        if(dto.getImage()!=null && dto.getImage().length()>0) {
            return new NotificationCompat.BigPictureStyle().bigPicture(getBitmapFromURL(dto.getImage()));
        }else {
            return new NotificationCompat.BigTextStyle();
        }
    }

    /**
     * Downloads and decodes the image on the calling thread; a malformed URL or any I/O error is
     * printed and returns null, and a response that is not an image also decodes to null.
     */
    public Bitmap getBitmapFromURL(String strURL) {
        try {
            URL url = new URL(strURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            return BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Parses a timestamp in this era-and-zone pattern, using the default locale, into epoch
     * milliseconds; a string that does not match returns 0, which cannot be told apart from the
     * epoch itself.
     */
    public static long getTimeMilliSec(String timeStamp) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd G 'at' HH:mm:ss ZZ");
        try {
            return format.parse(timeStamp).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
