/*
 * Wraps a JSON results array as a list of SongResult entries.
 */
package com.mad.lib.lms.results;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class SearchResults {

	@SerializedName("results")
	public List<SongResult> results;

}
