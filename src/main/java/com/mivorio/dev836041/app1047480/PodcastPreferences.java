package com.mivorio.dev836041.app1047480;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

/**
 * The podcast settings: whether an episode that is not downloaded yet is streamed or downloaded
 * first when played.
 */
public class PodcastPreferences extends PreferenceActivity {
    static final String KEY_PLAYER_TYPE = "player_type";

    /**
     * Suppressed because addPreferencesFromResource on PreferenceActivity is deprecated.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.podcast_preferences);
    }

    /** The stored player type, STREAM when none is stored. */
    public static PlayerType getPlayerType(Context context) {
        // valueOf throws IllegalArgumentException if the stored string is not exactly a PlayerType
        // constant name.
        return PlayerType.valueOf(PreferenceManager.getDefaultSharedPreferences(context)
                .getString(KEY_PLAYER_TYPE, PlayerType.STREAM.name()));
    }
}
