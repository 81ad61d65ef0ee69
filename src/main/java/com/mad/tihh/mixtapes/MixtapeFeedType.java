/*
 * Gson type token for reading mixtape feeds from the disk cache as DiskCachedFeed.
 */
package com.mad.tihh.mixtapes;

import com.mad.tihh.mixtapes.model.DiskCachedFeed;

final class MixtapeFeedType extends com.google.gson.reflect.TypeToken<DiskCachedFeed> {}
