package com.mivorio.dev836041.app1047480;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One playable track of a playlist.
 */
public final class AudioItem implements Parcelable {
    /**
     * The shared empty item; isSameItem finds it by identity.
     */
    private static final AudioItem EMPTY = new AudioItem("", "", null, "", "", "", 0, TrackType.FILE);

    /** An asset name under the playlist's folder, or a full URL or file path. */
    public final String uri;
    public final String title;
    /** May be null. */
    public final String description;
    public final String artist;
    public final String album;
    /** The date as the source writes it; DateParser reads it. */
    public final String date;
    /** Length in seconds, 0 when unknown. */
    public final int duration;
    public final TrackType type;

    public AudioItem(String uri, String title, String description, String artist, String album, String date,
                     int duration, TrackType type) {
        this.uri = uri;
        this.title = title;
        this.description = description;
        this.artist = artist;
        this.album = album;
        this.date = date;
        this.duration = duration;
        this.type = type;
    }

    /** The shared "nothing selected" item; it matches no item. */
    public static AudioItem empty() {
        return EMPTY;
    }

    /** Whether both are the same track (same uri); null-safe. */
    public static boolean areSame(AudioItem a, AudioItem b) {
        return a != null && b != null && a.isSameItem(b);
    }

    public boolean isSameItem(AudioItem other) {
        // EMPTY is checked by identity, so an item built with the same blank fields is not the
        // empty one. Only the uri counts: two items with uri "a.mp3" match whatever their titles.
        return other != null && this != EMPTY && other != EMPTY && uri.equals(other.uri);
    }

    /** A file on the network that can be downloaded and cached. */
    public boolean isRemote() {
        return !type.isLiveStream() && (uri.startsWith("http://") || uri.startsWith("https://"));
    }

    /** A file on the device, not bundled with the app. */
    public boolean isLocalFile() {
        // The type is checked first, so an asset name starting with "/" is still not a local file.
        return type != TrackType.ASSET && (uri.startsWith("file:") || uri.startsWith("/"));
    }

    /** A file bundled under assets/&lt;playlist folder&gt;/. */
    public boolean isAsset() {
        return type == TrackType.ASSET;
    }

    public boolean isLiveStream() {
        return type.isLiveStream();
    }

    JSONObject toJson() throws JSONException {
        // JSONObject.put with null removes the key, so a null description is simply absent;
        // fromJson's isNull is true for a missing key and restores null.
        return new JSONObject().put("uri", uri).put("title", title).put("description", description)
                .put("artist", artist).put("album", album).put("date", date).put("duration", duration)
                .put("type", type.name());
    }

    static AudioItem fromJson(JSONObject json) {
        // Missing fields become "" and duration 0; a missing type becomes FILE, but an unknown
        // type name makes valueOf throw.
        return new AudioItem(json.optString("uri"), json.optString("title"),
                json.isNull("description") ? null : json.optString("description"),
                json.optString("artist"), json.optString("album"), json.optString("date"),
                json.optInt("duration"), TrackType.valueOf(json.optString("type", TrackType.FILE.name())));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This order must match the constructor order used by CREATOR.
        out.writeString(uri);
        out.writeString(title);
        out.writeString(description);
        out.writeString(artist);
        out.writeString(album);
        out.writeString(date);
        out.writeInt(duration);
        // Types go by name here and in JSON, so renaming a TrackType constant makes saved data
        // unreadable.
        out.writeString(type.name());
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            // Arguments are evaluated left to right, so the reads happen in the order written.
            return new AudioItem(in.readString(), in.readString(), in.readString(), in.readString(),
                    in.readString(), in.readString(), in.readInt(), TrackType.valueOf(in.readString()));
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
