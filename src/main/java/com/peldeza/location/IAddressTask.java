package com.peldeza.location;

/** A location lookup by the connected Wi-Fi access point or by the cell. */
public interface IAddressTask {
	MLocation doWifiPost() throws Exception;

	MLocation doApnPost() throws Exception;

	/** The place that the location service answers; toString() is its city. */
	class MLocation {
		/**
		 * AddressTask only sets a non-empty city; toString() is null when unset.
		 */
		public String city;

		@Override
		public String toString() {
			return city;
		}
	}
}
