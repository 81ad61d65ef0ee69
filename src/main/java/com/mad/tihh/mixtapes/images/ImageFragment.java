/*
 * Builds a bare ImageView as the fragment's whole view, scaled with FIT_CENTER, and starts an
 * asynchronous Picasso load of the link argument into it.
 */
package com.mad.tihh.mixtapes.images;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mad.tihh.mixtapes.App;

/**
 * The image at the "link" argument, fitted to the screen; the "title" argument describes it.
 */
public class ImageFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView image = new ImageView(getActivity());
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Needs arguments set on the fragment; getArguments() returning null would throw here.
        image.setContentDescription(getArguments().getString("title"));
        String link = getArguments().getString("link");
        // A null or empty link leaves the view blank instead of handing it to Picasso.
        if (!TextUtils.isEmpty(link)) {
            App.getPicasso().load(link).into(image);
        }
        return image;
    }
}
