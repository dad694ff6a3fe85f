package stub.backend;

import java.util.Map;

/** Backend stand-in endpoints: resource types (labels) and the users' subscriptions. */
final class Labels {
	private Labels() {
	}

	static void register(Map<String, Backend.Endpoint> endpoints) {
	}
}
