package stub.backend;

import java.util.Map;

/** Backend stand-in endpoints: recommended apps, their APKs and the update package. */
final class Settings {
	private Settings() {
	}

	static void register(Map<String, Backend.Endpoint> endpoints) {
	}
}
