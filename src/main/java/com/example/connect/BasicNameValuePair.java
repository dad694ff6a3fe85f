package com.example.connect;

import org.apache.http.NameValuePair;

/**
 * Carries a name and a string value for form posts; the int constructor keeps its number as text.
 */
public class BasicNameValuePair implements NameValuePair {
	private String _name;
	private String _value;
	private int _intValue;

	public BasicNameValuePair(String name, String value) {
		_name = name;
		_value = value;
	}

	public BasicNameValuePair(String name, int value) {
		_name = name;
		_intValue = value;
		_value = String.valueOf(value);
	}

	public String getName() {
		return _name;
	}

	public String getValue() {
		return _value;
	}
}
