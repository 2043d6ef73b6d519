/*
 * Checks the message layer without a database. It parses an API reply into a promotion, writes a
 * promotion-usage request as a single-line record with a fixed key order, reads JSON objects one
 * at a time from a stream, and runs a printer exchange over a local socket. In that exchange a
 * thread plays the device: it reads each newline-ended request, decodes it as windows-1250 and
 * answers with one windows-1250 line, so the client's encoding and its one-reply-per-request
 * reading are both tested.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class MessageTest {

    @Test
    void promotionReadFromApiReply() {
        // The body carries two eans entries with the same ean; the promotion keeps one, whose
        // discount is 5, the later value. rowId is larger than an int can hold, and limit arrives
        // as the string "3" but is read as the int 3.
        String body = "{\"promotionId\":\"P1\",\"rowId\":5000000000,\"type\":\"PR\",\"status\":\"A\",\"positionDescription\":\"d\","
                + "\"advertisement\":\"a\",\"dateFrom\":\"2024.01.01\",\"dateTo\":\"2024.01.31\",\"limit\":\"3\",\"eans\":["
                + "{\"isDiscounted\":true,\"ean\":\"590\",\"amountForDiscount\":\"1.00\",\"discount\":\"2\"},"
                + "{\"isDiscounted\":true,\"ean\":\"590\",\"amountForDiscount\":\"1.00\",\"discount\":\"5\"}]}";
        ApiResponse response = new ApiResponse(new HttpResponse(200, body));
        Promotion promotion = new Promotion(response.data);
        assertEquals(3, promotion.getLimit());
        // promotionName is absent from the body: the getter gives null, while data.getString on
        // the same key throws DataException.
        assertNull(promotion.getPromotionName());
        assertEquals(1, promotion.getEans().size());
        // format("0") renders the discount with no decimal places, so a discount of 5 prints as
        // "5".
        assertEquals("5", ((EanDiscount) promotion.getEans().get(0)).getDiscount().format("0"));
        assertThrows(DataException.class, () -> response.data.getString("promotionName"));
        // Text that is not JSON is rejected at construction, not on first access.
        assertThrows(DataException.class, () -> new Message("not json"));
    }

    @Test
    void usageRequestWrittenAsOneLineInOrder() {
        PromoUsageRequest request = new PromoUsageRequest("R1", "N1", DateTimeFactory.of(2024, 1, 31, 14, 5));
        request.addUsage("P1", 2);
        // The expected text fixes the key order, the quoting of usageCounter as a string, dots in
        // the date, seconds in the time, eventId as the text "null", and mcuid repeating radId.
        assertEquals("{\"radId\":\"R1\",\"promotionsUsage\":[{\"promotionId\":\"P1\",\"usageCounter\":\"2\"}],"
                + "\"receiptNumber\":\"N1\",\"receiptDate\":\"2024.01.31\",\"receiptTime\":\"14:05:00\",\"eventId\":\"null\","
                + "\"action\":\"POST\",\"serviceProvider\":\"MP\",\"requestName\":\"GzSendReceiptPromotionsUsage\",\"mcuid\":\"R1\"}",
                request.toRecord().toString());
    }

    @Test
    void readerTakesExactlyOneObjectAndKeepsHighChars() throws Exception {
        Message sent = new Message();
        // The value holds characters above 0x7F together with braces; toString must write them
        // unescaped, and braces inside a string must not affect the structure.
        sent.putString("nazwa", "\u009c\u0085 {x}");
        Message events = new Message();
        events.put("events", new Message[] {sent});
        assertEquals("{\"events\":[{\"nazwa\":\"\u009c\u0085 {x}\"}]}", events.toString());

        // A leading newline, then an object whose string contains an escaped quote followed by a
        // closing brace, then a second object. The reader must end the first object at its real
        // closing brace, not at the one inside the string.
        String wire = "\n{\"info\":[{\"blad\":\"\",\"s\":\"a\\\"}\"}]}\n{\"status\":\"ok\"}";
        // ISO-8859-1 maps each character to one byte, so every character in wire becomes exactly
        // one byte.
        ByteArrayInputStream in = new ByteArrayInputStream(wire.getBytes(StandardCharsets.ISO_8859_1));
        assertEquals("a\"}", new Message(new MessageReader(in)).getArray("info").getMessage(0).getString("s"));
        assertEquals("ok", new Message(new MessageReader(in)).getString("status"));
        // Both objects have been consumed, so a third read reaches the end of the stream and
        // throws EOFException.
        assertThrows(EOFException.class, () -> new Message(new MessageReader(in)));
    }

    @Test
    void printerExchangeSendsCp1250BytesAndReadsOneReplyPerRequest() throws Exception {
        Charset cp1250 = Charset.forName("windows-1250");
        List<String> received = new ArrayList<>();
        // Port 0 lets the system pick a free port; the client connects to it through getLocalPort.
        try (ServerSocket server = new ServerSocket(0)) {
            Thread printer = new Thread(() -> {
                try (Socket s = server.accept(); InputStream in = s.getInputStream(); OutputStream out = s.getOutputStream()) {
                    String[] replies = {"{\"info\":[{\"blad\":\"\",\"ostrzezenie\":\"\",\"zajety\":\"\",\"wersja\":\"gęś\"}]}\n",
                            "{\"status\":\"OK\"}\n"};
                    for (String reply : replies) {
                        StringBuilder line = new StringBuilder();
                        // Collects bytes up to the newline; casting each byte to char keeps the
                        // raw bytes as ISO-8859-1 characters, and the next step re-encodes and
                        // decodes them as windows-1250.
                        for (int b = in.read(); b != '\n'; b = in.read()) {
                            line.append((char) b);
                        }
                        received.add(new String(line.toString().getBytes(StandardCharsets.ISO_8859_1), cp1250));
                        out.write(reply.getBytes(cp1250));
                    }
                } catch (Exception e) {
                    // A failure inside the thread is recorded in received, so it surfaces in the
                    // assertions below instead of being lost with the thread.
                    received.add(e.toString());
                }
            });
            printer.start();
            PrinterClient client = PrinterClient.connect("127.0.0.1", server.getLocalPort(), null, "");
            DeviceInfo info = client.getInfo();
            LabelData label = new LabelData();
            label.setName("Żółć gęślą");
            LabelResponse response = client.printLabel(label, 3);
            client.close();
            // Waits at most five seconds for the thread, so that received is complete before it is
            // checked.
            printer.join(5000);

            assertTrue(info.hasNoProblems());
            // The version text with Polish letters survives only if the client decodes the reply
            // as windows-1250.
            assertTrue(info.toString().endsWith("wersja:gęś"));
            assertEquals("status:OK", response.toString());
            // The first request is getInfo; the second is the label print, with quantity 3 in
            // params and the name in fields.
            assertEquals("{\"info\":\"\"}", received.get(0));
            assertTrue(received.get(1).startsWith("{\"params\":{\"ilosc\":\"3\"},\"fields\":{\"nazwa\":\"Żółć gęślą\""), received.get(1));
        }
    }
}
