/*
 * Classifies reseller codes by a case-sensitive prefix test: codes beginning with partnerCode give
 * kind 1, and all others give 0.
 */
package norsatro.utils;

public class Resellers {
	
	public final static String partnerName = "Meridian";
	public final static String partnerCode = "DN";

	public static int getResellerKind(String resellerCode) {
		if (resellerCode.startsWith(partnerCode)) {
			return 1;
		}
		return 0;
	}

}
