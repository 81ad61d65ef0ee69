package com.mad.tihh.mixtapes.adapter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mad.tihh.mixtapes.R;
import com.mad.tihh.mixtapes.model.MusicPlayerFeed;
import com.mad.tihh.mixtapes.playback.ProgressListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MixtapeAdapterTest {

    @Test
    public void cardsShowTitleAndArtistAndATapReachesTheListener() {
        ArrayList<MusicPlayerFeed> feeds = new ArrayList<>();
        for (String[] f : new String[][] {{"Night Shift", "Kairo Banks"}, {"Slow Burn", "Tay Orion"}}) {
            MusicPlayerFeed feed = new MusicPlayerFeed();
            feed.setTitle(f[0]);
            feed.setArtist(f[1]);
            feeds.add(feed);
        }
        final int[] event = new int[3];
        MixtapeAdapter adapter = new MixtapeAdapter(new WeakReference<>(feeds), 10000, new ProgressListener() {
            @Override
            public void onProgress(int type, int position, int id) {
                event[0] = type;
                event[1] = position;
                event[2] = id;
            }
        }, 2);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new GridLayoutManager(activity, 2));
        list.setAdapter(adapter);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);

        View card = list.getLayoutManager().findViewByPosition(1);
        assertEquals("Slow Burn", ((TextView) card.findViewById(R.id.title)).getText().toString());
        assertEquals("Tay Orion", ((TextView) card.findViewById(R.id.sub_title)).getText().toString());

        card.findViewById(R.id.image).performClick();
        assertArrayEquals(new int[] {10000, 1, R.id.image}, event);
    }
}
