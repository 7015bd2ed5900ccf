package cn.com.belterix.clover.common.gallery;

import java.io.Serializable;

/**
 * One gallery item: its picture addresses (thumbnail, normal, original), or for a file its id,
 * name, size and local path. width/height ask for a display size when positive.
 */
public class GalleryParam implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private int type;
	private String thumbUrl;
	private String url;
	private String orgiUrl;
	private boolean showOrign;
	private String name;
	private long size;
	private String filePath;
	private int width;
	private int height;
	private boolean cacheAble = true;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/** The chat message type (1 picture, 3 file, ...). */
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/** Address of the original picture, if any. */
	public String getOrgiUrl() {
		return orgiUrl;
	}

	/** Whether the original picture is shown at once instead of the normal one. */
	public boolean isShowOrign() {
		return showOrign;
	}

	public void setShowOrign(boolean showOrign) {
		this.showOrign = showOrign;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** File size in bytes. */
	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/** False keeps the picture out of the memory and disk caches (e.g. an avatar that changes). */
	public boolean isCacheAble() {
		return cacheAble;
	}

	public void setCacheAble(boolean cacheAble) {
		this.cacheAble = cacheAble;
	}
}
