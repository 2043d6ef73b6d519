/*
 * Stand-in for the label printer that unnamed.PrinterClient talks to. Not the real device: a small
 * TCP server on 127.0.0.1 speaking its protocol, one JSON object per line in cp1250 both ways.
 *
 *   java -cp "$CP" stubs/LabelPrinter.java <port>      (port 0: any free port)
 *
 * It prints every line it receives, and the labels it prints, to its own output; the first line
 * it prints is "LabelPrinter on 127.0.0.1:<port>". Commands and answers:
 *   {"info":""}                         -> {"info":[{"blad","ostrzezenie","zajety","wersja"}]}:
 *                                          blad = last error (a good label clears it), zajety =
 *                                          labels waiting
 *   {"params":{"ilosc"},"fields":{...}} -> {"status":"ok"} and the label waits ilosc times, or
 *                                          err#01 (ilosc not a positive number), err#04 (no name,
 *                                          barcode not matching its type letter, price not 0,00)
 *   {"order":"drukuj"}                  -> prints the waiting labels, {"status":"ok","wydrukowano":n}
 *   anything else                       -> err#02 (not JSON), err#03 (unknown command or order)
 */
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LabelPrinter {

  private static final Charset CP1250 = Charset.forName("windows-1250");
  private static final ObjectMapper JSON = new ObjectMapper();
  private static final Map<String, Integer> BARCODE_LENGTHS = Map.of("A", 13, "B", 8, "C", 12, "D", 6);
  private static final String[] PRICES = {"cena_det", "cena_hurt", "cena_noc", "cena_dod", "cena_zak",
      "cena_za_", "cena_za_hurt", "cena_za_noc", "cena_w_euro", "kurs_euro"};

  private final List<String> waiting = new ArrayList<>();
  private String lastError = "";

  public static void main(String[] args) throws IOException {
    ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
    System.out.println("LabelPrinter on 127.0.0.1:" + server.getLocalPort());
    LabelPrinter printer = new LabelPrinter();
    while (true) {
      try (Socket socket = server.accept()) {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), CP1250));
        OutputStream out = socket.getOutputStream();
        for (String line = in.readLine(); line != null; line = in.readLine()) {
          System.out.println("<- " + line);
          String reply = printer.answer(line);
          System.out.println("-> " + reply);
          out.write((reply + "\n").getBytes(CP1250));
          out.flush();
        }
      } catch (IOException ex) {
        System.out.println("connection: " + ex.getMessage());
      }
    }
  }

  synchronized String answer(String line) throws IOException {
    JsonNode request;
    try {
      request = JSON.readTree(line);
    } catch (IOException ex) {
      return status("err#02", "Nierozpoznany komunikat JSON");
    }
    if (request == null || !request.isObject()) {
      return status("err#02", "Nierozpoznany komunikat JSON");
    }
    if (request.has("info")) {
      ObjectNode info = JSON.createObjectNode();
      info.put("blad", lastError);
      info.put("ostrzezenie", "");
      info.put("zajety", waiting.isEmpty() ? "" : "Etykiet w kolejce: " + waiting.size());
      info.put("wersja", "LabelPrinter 1.0");
      ObjectNode reply = JSON.createObjectNode();
      reply.putArray("info").add(info);
      return JSON.writeValueAsString(reply);
    }
    if (request.has("params") && request.has("fields")) {
      return label(request.get("params"), request.get("fields"));
    }
    if (request.has("order") && request.get("order").asText().equals("drukuj")) {
      for (String label : waiting) {
        System.out.println("DRUK " + label);
      }
      ObjectNode reply = JSON.createObjectNode();
      reply.put("status", "ok");
      reply.put("wydrukowano", waiting.size());
      waiting.clear();
      return JSON.writeValueAsString(reply);
    }
    return status("err#03", "Nierozpoznane polecenie");
  }

  private String label(JsonNode params, JsonNode fields) throws IOException {
    int copies;
    try {
      copies = Integer.parseInt(params.path("ilosc").asText());
    } catch (NumberFormatException ex) {
      copies = 0;
    }
    if (copies <= 0) {
      return status("err#01", "Błędna liczba etykiet: " + params.path("ilosc").asText());
    }
    String name = fields.path("nazwa").asText();
    String barcode = fields.path("kod_kresk").asText();
    if (name.isEmpty()) {
      return status("err#04", "Etykieta bez nazwy towaru");
    }
    Integer length = barcode.isEmpty() ? null : BARCODE_LENGTHS.get(barcode.substring(0, 1));
    boolean noBarcode = barcode.equals("0");
    if (!noBarcode && (length == null || !barcode.substring(1).matches("[0-9]{" + length + "}"))) {
      return status("err#04", "Błędny kod kreskowy: " + barcode);
    }
    for (String price : PRICES) {
      if (!fields.path(price).asText().matches("-?[0-9]+,[0-9]{2}")) {
        return status("err#04", "Błędna cena " + price + ": " + fields.path(price).asText());
      }
    }
    String text = name + " | " + (noBarcode ? "bez kodu" : barcode.substring(1)) + " | "
        + fields.path("cena_det").asText() + " zł/" + fields.path("jm").asText();
    for (int i = 0; i < copies; i++) {
      waiting.add(text);
    }
    return status("ok", "");
  }

  private String status(String status, String error) throws IOException {
    lastError = error;
    ObjectNode reply = JSON.createObjectNode();
    reply.put("status", status);
    return JSON.writeValueAsString(reply);
  }
}
