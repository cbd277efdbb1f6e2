/*
 * Converts number text in either comma or dot notation to a Double, and clamps decimal text to a
 * two-place string within a range.
 */
package app.ui.attrs;

import java.util.Locale;

public class NumberParser {

    /**
     * Decides from the counts of commas and dots which mark is the decimal separator and which
     * groups thousands, then strips or converts the marks before parsing.
     */
    public static Double parseLocalizedNumber(String input) {
        // The input could be a U.S. number or a European number or a really bad one. Fix it.
        String readString = input;
        int numCommas = readString.length() - readString.replace(",", "").length();
        int numDots = readString.length() - readString.replace(".", "").length();

        // No commas and no dots.
        if (numCommas == 0 && numDots == 0) {
            // Ok.
        } else if (numCommas == 0 && numDots == 1) {
            // A single dot followed by exactly three characters, in a string longer than four, is
            // treated as grouping. So "12.345" becomes 12345, while "1.5" stays 1.5.
            if (readString.length() > 4 && readString.charAt(readString.length() - 4) == '.') {
                readString = readString.replace(".", "");
            }
        } else if (numCommas == 1 && numDots == 0) {
            // The same rule for a single comma: "1,234" becomes 1234, while "3,5" becomes 3.5.
            if (readString.length() > 4 && readString.charAt(readString.length() - 4) == ',') {
                readString = readString.replace(",", "");
            }
            readString = readString.replace(",", ".");
        } else if (numCommas == 1 && numDots == 1) {
            int indexOfComma = readString.indexOf(",");
            int indexOfDot = readString.indexOf(".");
            if (indexOfDot > indexOfComma) {
                // U.S.! Change 1,234.56 to 1234.56
                readString = readString.replace(",", "");
            } else {
                // Euro. change 1.234,56 to 1234.56
                readString = readString.replace(".","");
                readString = readString.replace(",", ".");
            }
        } else if (numCommas == 0 && numDots > 1) {
            // With several dots, all are grouping: "1.234.567" becomes 1234567.
            readString = readString.replace(".", "");
        } else if (numCommas > 1 && numDots == 0) {
            readString = readString.replace(",", "");
        } else if (numCommas == 1 && numDots > 1) {
            // Several dots and one comma: the dots group and the comma is the decimal, so
            // "1.234.567,8" becomes 1234567.8.
            readString = readString.replace(".", "");
            readString = readString.replace(",", ".");
        } else if (numCommas > 1 && numDots == 1) {
            // Several commas and one dot: "1,234,567.8" becomes 1234567.8.
            readString = readString.replace(",", "");
        } else {
            // Only input with several of both marks returns null. Other non-numeric text still
            // reaches parseDouble, which throws NumberFormatException, and null input throws
            // before this point.
            return null;
        }
        return Double.parseDouble(readString);
    }

    /**
     * Returns the value with two decimals, with "%" added when the input had one. Null, empty,
     * malformed or out-of-range input gives "0.00", or "0.0%" for an out-of-range percentage.
     */
    public static String formatLimitedDecimal(String input, int upperLimit) {
        if (input != null && !input.isEmpty()) {
            boolean isPercent = input.contains("%");

            // Commas become dots and every other non-digit is dropped, including a minus sign, so
            // "-5" is read as 5.
            String cleaned = input.replace(',', '.').replaceAll("[^\\d.]", "");

            // No digits, or more than one separator, is no number.
            if (!cleaned.matches("\\d+\\.?\\d*|\\.\\d+")) {
                return "0.00";
            }

            double value = Double.valueOf(cleaned);
            if (isPercent) {
                // Percentages must lie strictly between 0 and 100. For example, "12,5%" gives
                // "12.50%", while "100%" gives "0.0%".
                if (!(value > 0.0) || !(value < 100.0)) {
                    return "0.0%";
                }
                return String.format(Locale.US, "%.2f", value) + "%";
            } else {
                // Plain values must lie strictly between 0 and upperLimit. With upperLimit 10,
                // "9.999" gives "10.00" because formatting rounds after the check.
                if (!(value > 0.0) || !(value < upperLimit)) {
                    return "0.00";
                }
                return String.format(Locale.US, "%.2f", value);
            }
        }
        return "0.00";
    }
}
