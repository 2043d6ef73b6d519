package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Level;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TextsLogBarcodeTest {

    @Test
    void eanCheckDigits() {
        assertEquals("5901234123457", BarcodeUtil.withEan13CheckDigit("5901234123450"));
        assertEquals("96385074", BarcodeUtil.withEan8CheckDigit("96385070"));
        // Product: prefix + number padded to the index size + "0" placeholder
        assertEquals("5900000001241", BarcodeUtil.withEan13CheckDigit("590" + BarcodeUtil.padLeft("124", 9, '0') + "0"));
        assertEquals("0000124", BarcodeUtil.padLeft("124", 7, '0'));
        assertEquals("12345", BarcodeUtil.padLeft("12345", 3, '0'));
    }

    @Test
    void nipCheck() {
        assertTrue(BarcodeUtil.isValidNip("1234563218"));
        assertTrue(BarcodeUtil.isValidNip("123-456-32-18"));
        assertFalse(BarcodeUtil.isValidNip("1234563219"));
        assertFalse(BarcodeUtil.isValidNip("123456321"));
        // weighted sum modulo 11 is 10: no tenth digit can match
        assertFalse(BarcodeUtil.isValidNip("1000000000"));
        assertFalse(BarcodeUtil.isValidNip("12345632a8"));
    }

    @Test
    void textHelpers() {
        assertEquals("ab  ", BarcodeUtil.fixLength("ab", 4, 4, ' '));
        assertEquals("abcd", BarcodeUtil.fixLength("abcdef", 4, 4, ' '));
        assertEquals(0, BarcodeUtil.parseInt("12a", 0));
        assertEquals(42, BarcodeUtil.parseInt(" 42", 0));
        assertArrayEquals(new String[] {"WA1", "KR2"}, BarcodeUtil.split("WA1;KR2", "[;]"));
    }

    @Test
    void messagesAndFileLog(@TempDir Path dir) throws Exception {
        assertEquals("Zamknij", MessagesBundle.getInstance().getString("TVEColumnsEditor.Zamknij"));
        assertEquals("Brak.Klucza", MessagesBundle.getInstance().getString("Brak.Klucza"));

        AppLogger log = LogFactory.createLogger("import", dir.resolve("log").toString(), 100000, 1, Level.INFO);
        log.log(Level.INFO, "Zapis dokumentu");
        log.log(Level.FINE, "pominięty");
        log.logException(Level.SEVERE, "Błąd zapisu", new IllegalStateException("brak połączenia"));
        for (java.util.logging.Handler h : log.getHandlers()) {
            h.close();
        }
        String text = Files.readString(dir.resolve("log/import0.log"), StandardCharsets.UTF_8);
        assertTrue(text.contains("Zapis dokumentu"));
        assertTrue(text.contains("Błąd zapisu") && text.contains("brak połączenia"));
        assertFalse(text.contains("pominięty"));
    }
}
