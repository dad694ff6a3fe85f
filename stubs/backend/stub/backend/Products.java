package stub.backend;

import java.util.Map;

/** Backend stand-in endpoints: a star picture's detail, favourites, a picture's similar goods and a good's detail. */
final class Products {
	private Products() {
	}

	static void register(Map<String, Backend.Endpoint> endpoints) {
	}
}
