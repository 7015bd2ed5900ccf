// Replacement of the app's backend: the paths of one part of the app (see Routes.java).
package stubserver;

final class RoutesGroups {
	private RoutesGroups() {
	}

	static void register(final StubServer s) {
	}
}
