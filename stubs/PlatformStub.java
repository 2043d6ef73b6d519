/*
 * Stand-in for the remote M/platform promotion web service (the service PosApiClient talks to).
 * Run with the project classpath (Jackson): java -cp $CP stubs/PlatformStub.java PORT DATADIR
 * Listens on 127.0.0.1. Every answer is computed from the request and the data folder:
 *   DATADIR/shops/<radId>.json    {"description": "...", "promotions": [ ...Promotion records... ]}
 *                                 a device (radId) without a file is unknown: its calls get {"error":2}
 *   DATADIR/firmware/pcmplatform.jar   the firmware on offer (optional)
 *   DATADIR/received/<kind>.jsonl what the service received, one JSON object a line:
 *                                 diagnostics, receipts, usage, promos_response, confirmed
 * A gzGetPromotions event is handed to a device while its promotion file (by content) has not been
 * confirmed; an UpgradeFirmwareEvent3 while the firmware jar (by content) has not been confirmed.
 */
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.Set;

public class PlatformStub
{
   private static final ObjectMapper JSON = new ObjectMapper();

   private final Path dir;
   private final Set<String> confirmed = new HashSet<>();

   PlatformStub(Path dir) throws IOException
   {
      this.dir = dir;
      Files.createDirectories(dir.resolve("received"));
      Path file = dir.resolve("received/confirmed.jsonl");
      if (Files.exists(file))
      {
         for (String line : Files.readAllLines(file))
         {
            confirmed.add(JSON.readTree(line).path("eventId").asText());
         }
      }
   }

   public static void main(String[] args) throws IOException
   {
      PlatformStub stub = new PlatformStub(Path.of(args[1]));
      HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
      server.createContext("/", stub::handle);
      server.start();
      System.out.println("M/platform stand-in on 127.0.0.1:" + args[0] + ", data " + args[1]);
   }

   private void handle(HttpExchange ex) throws IOException
   {
      String reply;
      try
      {
         JsonNode body = JSON.readTree(ex.getRequestBody().readAllBytes());
         reply = answer(ex.getRequestURI().getPath(), body);
      }
      catch (Exception e)
      {
         reply = "{\"error\":1}";
      }
      byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
      ex.getResponseHeaders().set("Content-Type", "application/json");
      ex.sendResponseHeaders(200, bytes.length);
      try (OutputStream out = ex.getResponseBody())
      {
         out.write(bytes);
      }
   }

   /** The path may carry the client's base path in front of the service path. */
   synchronized String answer(String path, JsonNode body) throws Exception
   {
      ObjectNode out = JSON.createObjectNode();
      if (path.endsWith("/pcmp/get_events/"))
      {
         ArrayNode events = out.putArray("events");
         Path jar = dir.resolve("firmware/pcmplatform.jar");
         if (Files.exists(jar))
         {
            addEvent(events, "firmware:" + body.path("pcmpuid").asText() + ":" + hash(Files.readAllBytes(jar)), "UpgradeFirmwareEvent3");
         }
      }
      else if (path.endsWith("/pcmp/firmware/"))
      {
         Path jar = dir.resolve("firmware/pcmplatform.jar");
         if (!Files.exists(jar))
         {
            return error(4);
         }
         out.put("firmware_bin", Base64.getEncoder().encodeToString(Files.readAllBytes(jar)));
      }
      else if (path.endsWith("/devices/get_events/"))
      {
         String radId = body.path("radId").asText();
         Path shop = shopFile(radId);
         if (shop == null)
         {
            return error(2);
         }
         addEvent(out.putArray("events"), "promos:" + radId + ":" + hash(Files.readAllBytes(shop)), "gzGetPromotions");
      }
      else if (path.endsWith("/promos/get_promos/"))
      {
         Path shop = shopFile(body.path("radId").asText());
         if (shop == null)
         {
            return error(2);
         }
         JsonNode data = JSON.readTree(shop.toFile());
         out.put("description", data.path("description").asText(""));
         out.set("promotions", data.path("promotions"));
      }
      else if (path.endsWith("/confirm_events"))
      {
         for (JsonNode event : body.path("events"))
         {
            String eventId = event.path("eventId").asText();
            if (confirmed.add(eventId))
            {
               keep("confirmed", JSON.createObjectNode().put("eventId", eventId));
            }
         }
      }
      else if (path.endsWith("/pcmp/diagnostics/"))
      {
         if (!body.has("pcmpId") || !body.path("shops").isArray())
         {
            return error(3);
         }
         keep("diagnostics", body);
      }
      else if (path.endsWith("/promos/promos_response/"))
      {
         Path shop = shopFile(body.path("radId").asText());
         if (shop == null)
         {
            return error(2);
         }
         keep("promos_response", body);
      }
      else if (path.endsWith("/receipts/send_receipt"))
      {
         JsonNode items = body.path("items");
         for (JsonNode item : items)
         {
            BigDecimal value = new BigDecimal(item.path("price").asText())
               .multiply(new BigDecimal(item.path("quantity").asText())).setScale(2, RoundingMode.HALF_UP);
            if (item.path("position").asInt() > item.path("totalPositions").asInt()
               || item.path("totalPositions").asInt() != items.size()
               || value.compareTo(new BigDecimal(item.path("value").asText())) != 0)
            {
               return error(3);
            }
         }
         keep("receipts", body);
         return "{\"requestAccepted\":true}";
      }
      else if (path.endsWith("/promos/send_usage"))
      {
         for (JsonNode usage : body.path("promotionsUsage"))
         {
            if (!knownPromotion(usage.path("promotionId").asText()) || usage.path("usageCounter").asInt() <= 0)
            {
               return error(5);
            }
         }
         keep("usage", body);
      }
      else
      {
         return error(404);
      }
      return JSON.writeValueAsString(out);
   }

   private void addEvent(ArrayNode events, String eventId, String type)
   {
      if (!confirmed.contains(eventId))
      {
         events.addObject().put("eventId", eventId).put("type", type);
      }
   }

   private Path shopFile(String radId)
   {
      Path file = dir.resolve("shops").resolve(radId + ".json");
      return !radId.isEmpty() && Files.exists(file) ? file : null;
   }

   private boolean knownPromotion(String promotionId) throws IOException
   {
      Path shops = dir.resolve("shops");
      if (!Files.isDirectory(shops))
      {
         return false;
      }
      try (var files = Files.list(shops))
      {
         for (Path file : (Iterable<Path>) files::iterator)
         {
            for (JsonNode promo : JSON.readTree(file.toFile()).path("promotions"))
            {
               if (promo.path("promotionId").asText().equals(promotionId))
               {
                  return true;
               }
            }
         }
      }
      return false;
   }

   private void keep(String kind, JsonNode body) throws IOException
   {
      Files.writeString(dir.resolve("received/" + kind + ".jsonl"), JSON.writeValueAsString(body) + "\n",
         StandardOpenOption.CREATE, StandardOpenOption.APPEND);
   }

   private static String hash(byte[] data) throws Exception
   {
      return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(data), 0, 6);
   }

   private static String error(int code)
   {
      return "{\"error\":" + code + "}";
   }
}
