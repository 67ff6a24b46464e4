/*
 * Decides whether a password is strong enough. It fails on any excluded substring, then one pass
 * counts digits, letters, listed ASCII symbols, other characters and ascending runs, and logs the
 * counts. Any other character or any ascending run fails the password; otherwise the number of
 * character kinds sets the minimum length.
 */
package com.lanbelor.acropolis.mobile.util;

public final class PasswordUtils {
    public static final PasswordUtils INSTANCE = new PasswordUtils();

    private PasswordUtils() {
    }

    public final boolean checkPasswordStrength(String password, String[] excludes) {
        for (String exclude : excludes) {
            // Matching is case-sensitive, so an exclude "abc" does not match "ABC".
            if (kotlin.text.StringsKt.contains(password, exclude, false)) {
                DebugLog.INSTANCE.debug("PasswordUtils", "Password excludes contains " + exclude);
                return false;
            }
        }
        Character ch = null;
        int runLength = 0;
        int digits = 0;
        int letters = 0;
        int specials = 0;
        int invalids = 0;
        int consecutive = 0;
        for (int index = 0; index < password.length(); index++) {
            char charAt = password.charAt(index);
            // Character.isDigit and isLetter accept any Unicode digit or letter, not only ASCII
            // ones.
            if (Character.isDigit(charAt)) {
                digits++;
            } else if (Character.isLetter(charAt)) {
                letters++;
            } else if (kotlin.text.StringsKt.contains("!\"#$%&'()*+,-./:;<=>?@[\\]^_`{|}~", charAt, false)) {
                specials++;
            } else {
                // Spaces and symbols outside the list land here, and one of them is enough to fail
                // the password.
                invalids++;
            }
            // Counts every run of three or more ascending letters or digits (e.g. "abc", "123").
            if (Character.isLetterOrDigit(charAt) && ch != null && Character.isLetterOrDigit(ch.charValue()) && ch.charValue() == (char) (charAt - 1)) {
                // runLength counts ascending steps: the third character of "123" brings it to 2
                // and adds one to consecutive, and "1234" adds two.
                runLength++;
                if (runLength >= 2) {
                    consecutive++;
                }
            } else {
                runLength = 0;
            }
            ch = Character.valueOf(charAt);
        }
        DebugLog.INSTANCE.debug("PasswordUtils", "Password strength [length=" + password.length() + ", digit=" + digits + ", letter=" + letters + ", special=" + specials + ", invalid=" + invalids + ", consecutive=" + consecutive + "]");
        boolean strong = true;
        if (invalids != 0) {
            return false;
        }
        if (consecutive != 0) {
            return false;
        }
        Boolean[] kinds = new Boolean[3];
        kinds[0] = Boolean.valueOf(digits != 0);
        kinds[1] = Boolean.valueOf(letters != 0);
        kinds[2] = Boolean.valueOf(specials != 0);
        int length = kinds.length;
        int kindCount = 0;
        for (int j = 0; j < length; j++) {
            if (kinds[j].booleanValue()) {
                kindCount++;
            }
        }
        // Two character kinds need at least 10 characters, all three kinds at least 8.
        if (kindCount == 2) {
            if (password.length() < 10) {
                strong = false;
            }
            return strong;
        }
        // One kind, or an empty password with none, always fails. "Passw0rd!" (three kinds, 9
        // characters) passes, while "hello12" (two kinds, 7 characters) fails.
        if (kindCount != 3 || password.length() < 8) {
            strong = false;
        }
        return strong;
    }
}
