package com.mad.tihh.mixtapes.database;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.mad.tihh.mixtapes.R;
import com.mad.tihh.mixtapes.model.MusicPlayerFeed;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FavouritesDaoTest {
    @Test
    public void readsBackASavedFavourite() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Mixtapes", context.getString(R.string.app_name));
        FavouritesDao dao = new FavouritesDao(context);
        dao.openDatabase();
        ContentValues values = new ContentValues();
        values.put("title", "Tape");
        values.put("image", "http://img/1.jpg");
        values.put("link", "http://link/1");
        values.put("artist", "Artist");
        dao.database.insert("this_is_hip_hop_mixtapes_favourites", null, values);
        List<MusicPlayerFeed> all = dao.getFavourites();
        assertEquals(1, all.size());
        assertEquals("Tape", all.get(0).getTitle());
        assertEquals("http://img/1.jpg", all.get(0).getSmallImage());
    }
}
