package norsatro.utils.ISO7064;

/**
 * ISO/IEC 7064 check characters of alphabetic codes (letters A-Z, valued 0-25), the last
 * character(s) of the code being the check: one letter with the hybrid system MOD 27,26, two
 * letters with the pure system MOD 661-26.
 */
public class CheckDigits {

    /**
     * @param code the letters of the code, ending with its check letter(s)
     * @param doubleDigit true for two check letters (MOD 661-26), false for one (MOD 27,26)
     * @return true if the check letter(s) match the rest of the code
     */
    public static boolean verify(String code, boolean doubleDigit) {
        // At least one letter must come before the check letter(s).
        if (code == null || code.length() < (doubleDigit ? 3 : 2)) {
            return false;
        }
        // The hybrid system starts from p = 26, the pure one from 0.
        int p = doubleDigit ? 0 : 26;
        for (int i = 0; i < code.length(); i++) {
            int a = code.charAt(i) - 'A';
            // Only upper case A-Z; lower case, digits and spaces fail.
            if (a < 0 || a > 25) {
                return false;
            }
            if (doubleDigit) {
                // pure system: the code read as a base-26 number is 1 modulo 661
                p = (p * 26 + a) % 661;
            } else {
                // hybrid system: s = (p + a) mod 26 (0 counts as 26), then p = 2s mod 27
                int s = (p + a) % 26;
                // The last letter is the check: the hybrid code is valid when s is 1 after it,
                // whatever p would become.
                if (i == code.length() - 1) {
                    return s == 1;
                }
                // Example: s = 0 counts as 26, giving p = 52 mod 27 = 25.
                p = (2 * (s == 0 ? 26 : s)) % 27;
            }
        }
        // Reached only by the pure system, since the hybrid one returns at its last letter.
        return p == 1;
    }
}
