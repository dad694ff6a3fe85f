package stub.backend;

import java.util.Map;

/** Backend stand-in endpoints: the backend sign-in, and the platforms' share and post services. */
final class Accounts {
	private Accounts() {
	}

	static void register(Map<String, Backend.Endpoint> endpoints) {
	}
}
