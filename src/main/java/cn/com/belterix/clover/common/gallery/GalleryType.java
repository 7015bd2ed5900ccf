package cn.com.belterix.clover.common.gallery;

/**
 * Kinds of gallery; the type number goes into the gallery's Intent ("type").
 */
public enum GalleryType {
	/** Pictures of tweets, notices, avatars and web pages. */
	tweetImages(0),
	/** Pictures sent in chat, shown from the local file when there is one. */
	chatImages(1),
	/** A chat file with its download and open button. */
	fileType(2);

	private final int type;

	GalleryType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	/** A new helper that shows this kind of item. */
	public GalleryHelper create() {
		switch (this) {
		case chatImages:
			return new ChatGalleryHelp();
		case fileType:
			return new FilesGalleryHelper();
		default:
			return new CommenGalleryHelper();
		}
	}
}
