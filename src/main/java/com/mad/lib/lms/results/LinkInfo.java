/*
 * Holds a single url string read from a JSON object's url key.
 */
package com.mad.lib.lms.results;

import com.google.gson.annotations.SerializedName;

public final class LinkInfo {

	@SerializedName("url")
	public String url;

}
