package cn.com.belterix.clover.album;

/**
 * Failure of a call to the server (network, HTTP status or an unreadable reply), carried to the
 * task listeners' onFailed.
 */
public class AlbumConnectException extends Exception {

	private static final long serialVersionUID = 1L;

	public AlbumConnectException() {
		super();
	}

	public AlbumConnectException(String message) {
		super(message);
	}

	public AlbumConnectException(String message, Throwable cause) {
		super(message, cause);
	}

	public AlbumConnectException(Throwable cause) {
		super(cause);
	}
}
