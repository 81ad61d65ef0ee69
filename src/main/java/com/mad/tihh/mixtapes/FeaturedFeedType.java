/*
 * Gson type token that lets App read featured feeds from the disk cache as String.
 */
package com.mad.tihh.mixtapes;

final class FeaturedFeedType extends com.google.gson.reflect.TypeToken<String> {}
