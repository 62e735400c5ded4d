/*
 * Handles each request on the IntentService worker thread. It picks the public folder for the
 * sound type and copies the track's bytes there, in a file named after the last segment of its
 * URI. It then inserts a media-store row that flags the file as ringtone, notification or alarm,
 * and sets that row as the default for the type. Any IOException or RuntimeException along the
 * way, including a request without an AUDIO_ITEM extra, turns the reply into ERROR. The reply goes
 * out through LocalBroadcastManager with the default category.
 */
package com.mivorio.dev836041.app1047480;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Makes a track the phone's ringtone, notification or alarm sound: copies it (from the app's
 * assets, a local file or its URL) to the public folder for that kind of sound, adds it to the
 * media store and sets it as the default. Answers RINGTONE_SET or ERROR.
 */
public class SetRingtoneService extends IntentService {
    /**
     * Extra names and reply actions are this prefix plus a name, e.g. PREFIX + "RINGTONE_SET".
     */
    private static final String PREFIX = "com.mivorio.dev836041.app1047480.SetRingtoneService.";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent request) {
        if (request == null) {
            return;
        }
        AudioItem item = request.getParcelableExtra(PREFIX + "AUDIO_ITEM");
        String folder = request.getStringExtra(PREFIX + "AUDIO_FOLDER");
        // A missing type means ringtone. Any value other than alarm or notification also gets the
        // ringtones folder.
        int type = request.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        Intent reply;
        try {
            String directory = type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
                    : type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS : Environment.DIRECTORY_RINGTONES;
            File dir = Environment.getExternalStoragePublicDirectory(directory);
            // The return value is not checked; an existing folder also yields false.
            dir.mkdirs();
            String name = Uri.parse(item.uri).getLastPathSegment();
            File target = new File(dir, name == null || name.isEmpty() ? item.title : name);
            // Asset paths are relative to the assets root: with folder "songs" and uri "a.mp3" the
            // service opens "songs/a.mp3".
            InputStream in = item.isAsset() ? getAssets().open(folder == null || folder.isEmpty() ? item.uri : folder + "/" + item.uri)
                    : item.isLocalFile() ? new FileInputStream(Uri.parse(item.uri).getPath()) : new URL(item.uri).openStream();
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, target.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, item.title);
            // For the three known types, exactly one of these three flags is true.
            values.put(MediaStore.Audio.Media.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.Media.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
            Uri sound = getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(target.getAbsolutePath()), values);
            RingtoneManager.setActualDefaultRingtoneUri(this, type, sound);
            reply = new Intent(PREFIX + "RINGTONE_SET");
        } catch (IOException | RuntimeException e) {
            reply = new Intent(PREFIX + "ERROR");
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(reply.addCategory(Intent.CATEGORY_DEFAULT));
    }
}
