// Replacement of the app's backend: the paths of one part of the app (see Routes.java).
package stubserver;

final class RoutesNotices {
	private RoutesNotices() {
	}

	static void register(final StubServer s) {
	}
}
