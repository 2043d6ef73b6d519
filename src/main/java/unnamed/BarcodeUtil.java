package unnamed;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Text helpers: padding and cutting, EAN check digits, NIP check, re-encoding for the label
 * printer and the text form of a date.
 */
public class BarcodeUtil {

    private static final Charset WINDOWS_1250 = Charset.forName("windows-1250");

    private static final int[] NIP_WEIGHTS = {6, 5, 7, 2, 3, 4, 5, 6, 7};

    /**
     * Pads on the left to length; a longer text stays as it is.
     */
    public static String padLeft(String text, int length, char pad) {
        StringBuilder result = new StringBuilder();
        for (int i = text.length(); i < length; i++) {
            result.append(pad);
        }
        return result.append(text).toString();
    }

    /**
     * Pads on the right to minLength and cuts to maxLength.
     */
    public static String fixLength(String text, int minLength, int maxLength, char pad) {
        StringBuilder result = new StringBuilder(truncate(text, maxLength));
        while (result.length() < minLength) {
            result.append(pad);
        }
        return result.toString();
    }

    public static String truncate(String text, int maxLength) {
        return text.length() > maxLength ? text.substring(0, maxLength) : text;
    }

    /**
     * Splits on a regular expression; null gives no parts.
     */
    public static String[] split(String text, String regex) {
        return text == null ? new String[0] : text.split(regex);
    }

    /**
     * The number in text, or defaultValue when text is not an integer.
     */
    public static int parseInt(String text, int defaultValue) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * A Polish NIP: ten digits (dashes and spaces ignored) whose weighted sum of the first nine,
     * modulo 11, is the tenth.
     */
    public static boolean isValidNip(String nip) {
        if (nip == null) {
            return false;
        }
        String digits = nip.replaceAll("[-\\s]", "");
        if (!digits.matches("\\d{10}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < NIP_WEIGHTS.length; i++) {
            sum += NIP_WEIGHTS[i] * (digits.charAt(i) - '0');
        }
        return sum % 11 == digits.charAt(9) - '0';
    }

    /**
     * An 8-digit code with its last digit replaced by the EAN-8 check digit.
     */
    public static String withEan8CheckDigit(String code) {
        return withEanCheckDigit(code);
    }

    /**
     * A 13-digit code with its last digit replaced by the EAN-13 check digit.
     */
    public static String withEan13CheckDigit(String code) {
        return withEanCheckDigit(code);
    }

    private static String withEanCheckDigit(String code) {
        String data = code.substring(0, code.length() - 1);
        int sum = 0;
        // The digit next to the check digit weighs 3, then 1, 3, ... to the left.
        for (int i = data.length() - 1, weight = 3; i >= 0; i--, weight = 4 - weight) {
            sum += weight * (data.charAt(i) - '0');
        }
        return data + (10 - sum % 10) % 10;
    }

    /**
     * Re-encodes text between ordinary text (UTF8) and one char per windows-1250 byte (WINDOWS).
     */
    public static String convert(String text, Charsets from, Charsets to) {
        String plain = from == Charsets.WINDOWS ? new String(text.getBytes(StandardCharsets.ISO_8859_1), WINDOWS_1250) : text;
        return to == Charsets.WINDOWS ? new String(plain.getBytes(WINDOWS_1250), StandardCharsets.ISO_8859_1) : plain;
    }

    /**
     * The text form of a date, which DateTimeFactory.parse(String) reads back.
     */
    public static String formatDate(ChangeDate date) {
        return date.format(DateTimeFactory.TEXT_PATTERN);
    }
}
