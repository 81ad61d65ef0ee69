/*
 * Gson type token for reading tracklist feeds from the disk cache as DiskCachedFeed.
 */
package com.mad.tihh.mixtapes;

import com.mad.tihh.mixtapes.model.DiskCachedFeed;

final class TracklistFeedType extends com.google.gson.reflect.TypeToken<DiskCachedFeed> {}
