// Replacement of the com.media picture item, written from its callers: a picture with its thumbnail suffix.
package com.media;

/**
 * A picture: FoxMedia with the suffix of its stored thumbnails. Its suffix is "jpg" unless set
 * otherwise.
 */
public class FoxBitmap extends FoxMedia {

	private static final long serialVersionUID = 1L;

	private String thumbSuffix;

	public FoxBitmap() {
		suffix = "jpg";
	}

	/** Suffix of the stored thumbnails, with its dot; the resource's suffix when none was given. */
	public String getThumbSuffix() {
		return thumbSuffix != null ? thumbSuffix : getResSuffix();
	}
}
