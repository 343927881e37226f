package com.zenlemex.im.utils;

public class PhoneUtils {

	/**
	 * The mainland mobile number (11 digits starting with 1) in a phone book entry, without
	 * spaces, dashes or the +86/86 prefix; "" when the entry holds none.
	 */
	public static String FilterPhone(String phone) {
		String digits = phone.replaceAll("[^0-9]", "");
		if (digits.length() == 13 && digits.startsWith("86")) {
			digits = digits.substring(2);
		}
		if (digits.matches("1\\d{10}")) {
			return digits;
		}
		return "";
	}
}
