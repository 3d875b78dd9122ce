/*
 * Tests whether a string is null or has no characters.
 */
package calvevo.utilityhelper;

public class StringHelper {
    public static boolean isNullOrEmpty(String input) {
        return (input == null || input.matches(""));
    }
}
