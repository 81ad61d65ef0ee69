/*
 * Holds the medium and large strings of a single's cover object.
 */
package com.mad.lib.spin.model;

import com.google.gson.annotations.SerializedName;

public final class SpinCover {

	@SerializedName("medium")
	public String medium;

	@SerializedName("large")
	public String large;

}
