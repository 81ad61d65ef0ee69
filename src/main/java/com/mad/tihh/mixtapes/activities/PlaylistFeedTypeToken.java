/*
 * Gson TypeToken subclass whose generic superclass records ArrayList<MusicPlayerFeed>, letting
 * Gson deserialize JSON into a list of that element type.
 */
package com.mad.tihh.mixtapes.activities;

import com.google.gson.reflect.TypeToken;
import com.mad.tihh.mixtapes.model.MusicPlayerFeed;

import java.util.ArrayList;

final class PlaylistFeedTypeToken extends TypeToken<ArrayList<MusicPlayerFeed>> {
    final PlayerBaseActivity activity;

    PlaylistFeedTypeToken(PlayerBaseActivity activity) {
        this.activity = activity;
    }
}
