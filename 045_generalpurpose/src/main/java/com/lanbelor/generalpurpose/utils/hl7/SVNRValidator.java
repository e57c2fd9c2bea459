package com.lanbelor.generalpurpose.utils.hl7;

/**
 * Austrian social insurance number (SVNR): ten digits, the fourth is the check digit over the
 * other nine (weights 3 7 9 - 5 8 4 2 1 6, sum mod 11; a remainder of 10 is never issued).
 */
public class SVNRValidator {

	private static final int[] WEIGHTS = { 3, 7, 9, 0, 5, 8, 4, 2, 1, 6 };

	public static boolean checkSsnNumber(String ssn) {
		if (ssn == null || !ssn.matches("\\d{10}") || ssn.charAt(0) == '0')
			return false;
		int sum = 0;
		for (int i = 0; i < 10; i++)
			sum += WEIGHTS[i] * (ssn.charAt(i) - '0');
		return sum % 11 == ssn.charAt(3) - '0';
	}
}
