package stub.backend;

import java.util.Map;

/** Backend stand-in endpoints: albums and the goods of their star pictures. */
final class Topics {
	private Topics() {
	}

	static void register(Map<String, Backend.Endpoint> endpoints) {
	}
}
