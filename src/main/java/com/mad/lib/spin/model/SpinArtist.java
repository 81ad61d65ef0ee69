/*
 * Holds an artist's name, read from the displayname JSON key.
 */
package com.mad.lib.spin.model;

import com.google.gson.annotations.SerializedName;

public final class SpinArtist {

	@SerializedName("displayname")
	public String displayName;

}
