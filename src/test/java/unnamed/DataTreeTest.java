/*
 * Exercises the case-insensitive data tree built by JsonUtils: parsing and printing JSON, strict
 * getters that throw DataException, lenient DataReader reads that fall back to defaults, and
 * VatSummary summing request rows. Each test builds its own maps from JSON text or by put, so the
 * tests share no state.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.Date;

import org.junit.jupiter.api.Test;

class DataTreeTest {

    @Test
    void requestTreeReadAndWrittenByKeyIgnoringCase() {
        // The two rows spell every key differently, so the summary can only pair them if lookups
        // ignore case; Note is an explicit JSON null.
        DataMap request = (DataMap) JsonUtils.fromJson("{\"Function\":\"vat\",\"Params\":{\"Rows\":["
                + "{\"DokId\":7,\"Stawka\":23,\"Netto\":10.00,\"Podatek\":2.30,\"Nettodet\":10,\"Podatekdet\":2.30},"
                + "{\"dokid\":7,\"STAWKA\":23,\"netto\":5.50,\"podatek\":1.27,\"nettoDet\":5.5,\"podatekdet\":1.27}],\"Note\":null}}");
        DataNode params = request.getNode("params");
        // VatSummary writes "podatekDet" and reads it back as "Podatekdet" when it sums a rate.
        DataNode line = new VatSummary(params.getArray("ROWS")).getEntries()[0];
        // Both rows have rate 23, so the first entry holds their sums: 10.00 + 5.50 = 15.50 and
        // 2.30 + 1.27 = 3.57.
        assertEquals(new BigDecimal("15.50"), line.getDecimal("netto"));
        assertEquals(new BigDecimal("3.57"), line.getDecimal("PODATEKDET"));
        // Keys keep the spelling of the first row, except the one VatSummary writes itself;
        // Nettodet adds 10 + 5.5 into 15.5.
        assertEquals("{\"DokId\":7,\"Stawka\":23,\"Netto\":15.50,\"Podatek\":3.57,\"Nettodet\":15.5,\"podatekDet\":3.57}",
                JsonUtils.toJson(line));

        // A key holding JSON null gives null, while an absent key throws, so the strict getters
        // tell the two apart.
        assertNull(params.getString("note"));
        assertThrows(DataException.class, () -> params.getString("Missing"));
        // The strict getters do not convert a text value to a number.
        assertThrows(DataException.class, () -> request.getInt("Function"));
        // DataReader turns missing keys, nulls and wrong types into empty text, zero or an empty
        // array instead of throwing.
        assertEquals("", DataReader.readString(params, "Missing"));
        assertEquals("", DataReader.readString(params, "Note"));
        assertEquals(0, DataReader.readInt(request, "Function"));
        assertEquals(0, DataReader.readArray(params, "Note").size());

        // This row has only DokId and Netto and lacks the other fields VatSummary reads, so
        // building the summary fails.
        DataMap broken = (DataMap) JsonUtils.fromJson("{\"Rows\":[{\"DokId\":7,\"Netto\":1}]}");
        assertThrows(DataException.class, () -> new VatSummary(broken.getArray("Rows")));
    }

    @Test
    void jsonRoundTripOfNestedMapsArraysDatesDecimals() {
        // The timestamp carries minutes, so the round trip must keep the time of day and not only
        // the day.
        Date sent = DateTimeFactory.of(2024, 1, 31, 14, 5).toDate();
        DataMap reply = new DataMap();
        reply.put("Result", true);
        DataMap ret = new DataMap();
        ret.put("Sent", sent);
        ret.put("Day", DateTimeFactory.of(2024, 2, 1));
        ret.put("Price", new BigDecimal("12.50"));
        // Three decimal places let the getNumeric check show that trailing zeros survive the JSON
        // text.
        ret.put("Total", DecimalValues.parse("100.000"));
        // 255 is negative as a Java byte, so this checks that bytes outside the signed range come
        // back exactly.
        ret.put("Raw", new byte[] {1, 2, (byte) 255});
        JsonArray ids = new JsonArray(ParamType.INTEGER);
        ids.add(1);
        ids.add(2);
        ret.put("Ids", ids);
        DataMap row = new DataMap();
        // Non-ASCII letters and a control character test escaping on output and decoding on input.
        row.put("Kod", "ąę\u0085");
        // The second row is an empty map, and the array must still come back with two elements.
        ret.put("Rows", JsonUtils.toCursor(new DataNode[] {row, new DataMap()}));
        reply.put("Return", ret);

        String text = JsonUtils.toJson(reply);
        DataNode back = ((DataNode) JsonUtils.fromJson(text)).getNode("return");
        assertEquals(sent, back.getDate("sent"));
        assertEquals(0, DateTimeFactory.of(back.getDate("Day")).compareTo(DateTimeFactory.of(2024, 2, 1)));
        assertEquals(new BigDecimal("12.50"), back.getDecimal("price"));
        assertEquals("100.000", back.getNumeric("Total"));
        assertArrayEquals(new byte[] {1, 2, (byte) 255}, back.getBytes("raw"));
        assertEquals(2, back.getArray("ids").size());
        assertEquals(2, back.getArray("ids").get(1));
        // getList reads the same array as a node whose keys are the element indexes as text, so
        // "1" is the second element.
        assertEquals(2, back.getList("Ids").getInt("1"));
        assertEquals("ąę\u0085", ((DataNode) back.getArray("Rows").get(0)).getString("kod"));
        assertEquals(2, back.getArray("Rows").size());
        // Printing the parsed tree again gives identical text, so the output does not depend on
        // whether a value was built by put or parsed.
        assertEquals(text, JsonUtils.toJson(JsonUtils.fromJson(text)));
    }

    @Test
    void keysIgnoreCaseKeepFirstSpellingAndOrder() {
        DataMap map = new DataMap();
        map.put("Beta", 1);
        map.put("alpha", 2);
        // BETA matches Beta ignoring case, so the value becomes 3 while the stored spelling and
        // position stay those of the first put, as the JSON output shows.
        map.put("BETA", 3);
        assertTrue(map.has("beta") && map.contains("ALPHA") && !map.has("gamma"));
        assertEquals(3, map.get("Beta"));
        assertEquals("{\"Beta\":3,\"alpha\":2}", JsonUtils.toJson(map));
        // The copy is independent: changing it leaves the original's value 2 in place.
        DataMap copy = JsonUtils.toDataMap(map);
        copy.put("alpha", 9);
        assertEquals(2, map.getInt("ALPHA"));
    }

    @Test
    void strictGettersConvertNumbersAndRejectOtherTypes() {
        DataMap map = (DataMap) JsonUtils.fromJson("{\"Big\":5000000000,\"Whole\":7.0,\"Part\":7.5,\"Flag\":1,\"On\":true,"
                + "\"Text\":\"7\",\"Day\":\"2024-01-31\",\"Bad\":\"31.01.2024\",\"Null\":null}");
        // getInt accepts a Long added by put when its value fits in an int.
        map.put("Long", 7L);
        assertEquals(7, map.getInt("Long"));
        assertEquals(7, map.getInt("Whole"));
        // 5000000000 is above the int maximum of 2147483647, so it throws instead of wrapping; 7.0
        // passes because it has no fraction, while 7.5 fails.
        assertThrows(DataException.class, () -> map.getInt("Big"));
        assertThrows(DataException.class, () -> map.getInteger("Part"));
        assertThrows(DataException.class, () -> map.getInt("Text"));
        assertThrows(DataException.class, () -> map.getInt("Null"));
        // getInteger returns null for a JSON null where getInt throws.
        assertNull(map.getInteger("Null"));
        // The strict boolean getter reads the number 1 as true.
        assertTrue(map.getBoolean("Flag"));
        assertEquals("7.5", map.getText("Part"));
        assertThrows(DataException.class, () -> map.getNumeric("On"));
        assertThrows(DataException.class, () -> map.getNode("Text"));
        // Dash-separated year-month-day text parses as a date, while the dotted day-first form is
        // rejected.
        assertThrows(DataException.class, () -> map.getDate("Bad"));
        assertEquals(DateTimeFactory.of(2024, 1, 31).toDate(), map.getDate("day"));
        assertNull(map.getValue("Null"));
        assertNull(map.getValue("Missing"));
        // 7.0 compares equal to the integer 7, so JsonValue comparison is numeric.
        assertEquals(0, map.getValue("Whole").compareTo(new JsonValue(7)));
        // hasValue is false for an explicit null, and getValue returns null for both a null and a
        // missing key.
        assertFalse(map.hasValue("Null"));
    }

    @Test
    void lenientReadsGiveDefaults() {
        DataMap map = (DataMap) JsonUtils.fromJson("{\"Rate\":\"x\",\"Id\":12,\"Flag\":\"yes\",\"Date\":\"2024-01-31\"}");
        // Text that is not a number reads as zero, and "yes" is not taken as true; the
        // three-argument form returns its default for a missing key.
        assertTrue(DataReader.readDecimal(map, "Rate").isZero());
        assertFalse(DataReader.readBoolean(map, "Flag"));
        assertTrue(DataReader.readBoolean(map, "Missing", true));
        assertNull(DataReader.readDate(map, "Missing"));
        assertEquals(31, DataReader.readDate(map, "date").getDay());
        // getRef wraps the integer, giving 12 here and 0 when the key is missing.
        assertEquals(12, DataReader.getRef(map, "ID").getValue());
        assertEquals(0, DataReader.getRef(map, "Missing").getValue());
        assertNull(DataReader.getInteger(map, "Missing"));
        // extractField matches the field name ignoring case and allows spaces around the equals
        // sign; the value ends at the line break and is trimmed here before comparing.
        assertEquals("5260001246", DataReader.extractField("Kasjer=3;customernip = 5260001246\nX=1", "CustomerNip").trim());
        // A key that only ends with the field name does not match, so the result is empty text.
        assertEquals("", DataReader.extractField("NoCustomerNip=1", "CustomerNip"));
    }

    @Test
    void badJsonTextThrows() {
        // Unterminated input, text after the closing brace and empty input all throw
        // DataException.
        assertThrows(DataException.class, () -> JsonUtils.fromJson("{\"a\":1"));
        assertThrows(DataException.class, () -> JsonUtils.fromJson("{\"a\":1} x"));
        assertThrows(DataException.class, () -> JsonUtils.fromJson(""));
    }
}
