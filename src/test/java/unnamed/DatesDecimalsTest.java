/*
 * Checks date parsing, formatting and arithmetic in DateTimeFactory, DecimalValues rounding,
 * scaling and VAT-rate helpers, and the rejection of malformed hourly basket notes; each test
 * stands alone.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

class DatesDecimalsTest {

    @Test
    void datePartsFormatsAndComparisons() {
        DateValue sale = DateTimeFactory.parse("yyyyMMddHHmmss", "20240131140530");
        // Seconds since midnight: 14 × 3600 + 5 × 60 + 30 = 50730.
        assertEquals(50730, Util.toSeconds(sale));
        assertEquals("2024.01.31 14:05:30", sale.format("yyyy.MM.dd HH:mm:ss"));
        ChangeDate day = DateTimeFactory.create(sale.getYear(), sale.getMonth(), sale.getDay());
        // toDay drops the time, so it equals the day built from parts, while that midnight value
        // sorts before the timed one.
        assertEquals(0, sale.toDay().compareTo(day));
        assertTrue(day.compareTo(sale) < 0);
        // Adding one day to the last day of the month rolls over into the next month.
        assertEquals("2024-02-01", day.plusDays(1).format("yyyy-MM-dd"));
        // Converting through java.util.Date and back keeps the seconds.
        assertEquals(0, DateTimeFactory.of(sale.toDate()).compareTo(sale));
        assertEquals(0, DateTimeFactory.parse(sale.format(DateTimeFactory.TEXT_PATTERN)).compareTo(sale));
        assertEquals(0, DateTimeFactory.parseDate("2024-01-31").compareTo(day));
    }

    @Test
    void invalidDatesThrow() {
        // A day past the month's end, hour 24, month 13 and text not in the default pattern all
        // throw.
        assertThrows(DateTimeException.class, () -> DateTimeFactory.create(2023, 2, 29));
        assertThrows(DateTimeException.class, () -> DateTimeFactory.of(2024, 1, 31, 24, 0));
        assertThrows(DateTimeException.class, () -> DateTimeFactory.parse("yyyyMMdd", "20241301"));
        assertThrows(DateTimeException.class, () -> DateTimeFactory.parse("31.01.2024"));
    }

    @Test
    void roundingAndArithmetic() {
        // ReceiptItem: the price is rounded before it is multiplied, 3.333 -> 3.33, x3 -> 9.99
        DecimalValue price = DecimalValues.parse("3.333").round(2);
        assertEquals("9.99", price.multiply(DecimalValues.of(3)).round(2).format("0.00"));
        // 2.345 goes to 2.35, so ties round up and not to the even digit; the negative case rounds
        // away from zero to -2.35.
        assertEquals("2.35", DecimalValues.parse("2.345").scaleTo(MoneyFactory.ZERO_AMOUNT).format("0.00"));
        assertEquals("-2.35", DecimalValues.parse("-2.345").round(2).format("0.00"));
        // PlatformMainRun progress: 1 of 3 shops is 33 percent
        assertEquals(33, DecimalValues.of(1).divide(DecimalValues.of(3), 2).multiply(DecimalValues.HUNDRED).toInt());
        // 23 × 0.01 = 0.23, and compareTo ignores scale, so it equals 0.230.
        assertEquals(0, DecimalValues.valueOf(23).multiply(DecimalValues.valueOf(0.01)).compareTo(DecimalValues.parse("0.230")));
        // BigDecimal equality checks scale, so the money result must keep two places: 2.00 − 0.50
        // = 1.50.
        assertEquals(new BigDecimal("1.50"), MoneyFactory.of("2.00").subtract(DecimalValues.parse("0.50")).toBigDecimal());
        assertTrue(DecimalValues.parse("0.00").isZero());
        // Trailing letters make parse throw instead of reading a prefix.
        assertThrows(NumberFormatException.class, () -> DecimalValues.parse("12,5x"));
    }

    @Test
    void vatRatesAndFormats() {
        assertEquals("23.00", DecimalValues.ofInt(23).convert(DecimalValues.PERCENT, 2).format("0.00"));
        DecimalValue exempt = DecimalValues.ofInt(-1);
        // -1 marks an exempt rate and is not a rate; -100 is not treated as exempt.
        assertTrue(exempt.isExempt());
        assertFalse(exempt.isRate());
        assertFalse(DecimalValues.ofInt(-100).isExempt());
        // The # digits drop trailing zeros, so 1234.50 prints as 1234.5.
        assertEquals("1234.5", DecimalValues.parse("1234.50").format("0.##"));
        assertEquals("0,00", MoneyFactory.DEFAULT.format("0.00").replace(".", ","));
        // Adding a plain decimal to a money value keeps the money type.
        assertInstanceOf(MoneyValue.class, MoneyFactory.DEFAULT.add(DecimalValues.ONE));
    }

    @Test
    void malformedBasketNoteIsRejected() {
        // One note has two slash-separated parts, and the other has three with a non-number first;
        // both make the HourlyBasket constructor throw.
        for (String text : new String[] {"125.50/7", "12x/7/12"}) {
            DataMap room = new DataMap();
            room.put("godzina", 10);
            room.put("tekst", text);
            assertThrows(DataException.class, () -> new HourlyBasket(null, room));
        }
    }
}
