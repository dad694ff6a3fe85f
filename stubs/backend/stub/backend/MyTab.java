package stub.backend;

import java.util.Map;

/** Backend stand-in endpoints: the My tab's favourites, orders, coins, cash checks and Alipay accounts. */
final class MyTab {
	private MyTab() {
	}

	static void register(Map<String, Backend.Endpoint> endpoints) {
	}
}
