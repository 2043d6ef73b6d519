/*
 * Sends POS requests as JSON POSTs to fixed paths through one PosHttpClient built in the
 * constructor. Each public method logs, builds or takes a request body, and posts it with the
 * header from buildHeaders. It then wraps the reply in ApiResponse and runs checkResponse, which
 * turns an error field in the reply into a ServiceException. sendReceipt adds a stricter check on
 * the exact reply body.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

public class PosApiClient {
   private final String emptyPrefix = "";
   private final String emptySuffix = "";
   private final String emptyTag = "";
   private final PosHttpClient client;
   private AppLogger logger;

   public PosApiClient(String host, String path, String key, int port, int timeout, AppLogger logger, TlsConfig tlsConfig) throws ConnectionException {
      // Concatenating with an empty string turns a null host or path into the text null rather
      // than passing null on.
      this.client = new PosHttpClient(host + "", port, timeout, path + "", key, "", logger, tlsConfig);
      this.logger = logger;
   }

   public ApiResponse fetchPromos(PromosRequest request) throws ConnectionException, ServiceException {
      this.logger.log(Level.FINER, "Odczyt promocji");
      String path = "/promos/get_promos/";
      // The request record becomes the POST body. The same request, wrap and check sequence
      // repeats in every public method.
      HttpResponse response = this.client.request(path, request.toRecord(), this.buildHeaders(), new int[0], "POST", true);
      ApiResponse result = new ApiResponse(response);
      this.checkResponse(path, response, result);
      return result;
   }

   public ApiResponse sendPromoResponse(PromoResponseRequest request) throws ConnectionException, ServiceException {
      this.logger.log(Level.FINER, "Wysylanie potwierdzenia zapisania regul");
      String path = "/promos/promos_response/";
      HttpResponse response = this.client.request(path, request.toRecord(), this.buildHeaders(), new int[0], "POST", true);
      ApiResponse result = new ApiResponse(response);
      this.checkResponse(path, response, result);
      return result;
   }

   public ApiResponse fetchDeviceEvents(String radId) throws ConnectionException, ServiceException {
      this.logger.log(Level.FINER, "Odczyt zdarzen (devices)");
      String path = "/devices/get_events/";
      // The body carries only the radId field.
      Message body = new Message();
      body.put("radId", radId);
      HttpResponse response = this.client.request(path, body, this.buildHeaders(), new int[0], "POST", true);
      ApiResponse result = new ApiResponse(response);
      this.checkResponse(path, response, result);
      return result;
   }

   public ApiResponse fetchPcmpEvents(String pcmpUid) throws ConnectionException, ServiceException {
      this.logger.log(Level.FINER, "Odczyt zdarzen (PCMP)");
      String path = "/pcmp/get_events/";
      Message body = new Message();
      body.put("pcmpuid", pcmpUid);
      HttpResponse response = this.client.request(path, body, this.buildHeaders(), new int[0], "POST", true);
      ApiResponse result = new ApiResponse(response);
      this.checkResponse(path, response, result);
      return result;
   }

   public ApiResponse confirmDeviceEvents(List eventIds) throws ConnectionException, ServiceException {
      Message[] events = new Message[eventIds.size()];
      int index = 0;

      String eventId;
      Message event;
      // The loop's update clause stores each event after the body has built it, so events keeps
      // the list order. Every element must be a String, or the cast throws ClassCastException. An
      // empty list sends an empty events array.
      for(Iterator iterator = eventIds.iterator(); iterator.hasNext(); events[index++] = event) {
         eventId = (String)iterator.next();
         event = new Message();
         event.put("eventId", eventId);
      }

      this.logger.log(Level.FINER, "Potwierdzenie wykonania eventu (PCMP)");
      String path = "/devices/confirm_events";
      Message body = new Message();
      body.put("events", events);
      HttpResponse response = this.client.request(path, body, this.buildHeaders(), new int[0], "POST", true);
      ApiResponse result = new ApiResponse(response);
      this.checkResponse(path, response, result);
      return result;
   }

   public ApiResponse confirmPcmpEvents(List eventIds) throws ConnectionException, ServiceException {
      Message[] events = new Message[eventIds.size()];
      int index = 0;

      String eventId;
      Message event;
      // Builds the same eventId wrappers as confirmDeviceEvents; only the path differs.
      for(Iterator iterator = eventIds.iterator(); iterator.hasNext(); events[index++] = event) {
         eventId = (String)iterator.next();
         event = new Message();
         event.put("eventId", eventId);
      }

      this.logger.log(Level.FINER, "Potwierdzenie wykonania eventu (PCMP)");
      String path = "/pcmp/confirm_events";
      Message body = new Message();
      body.put("events", events);
      HttpResponse response = this.client.request(path, body, this.buildHeaders(), new int[0], "POST", true);
      ApiResponse result = new ApiResponse(response);
      this.checkResponse(path, response, result);
      return result;
   }

   public ApiResponse sendPromoUsage(PromoUsageRequest request) throws ConnectionException, ServiceException {
      this.logger.log(Level.FINER, "Wysylanie informacji o użyciu promocji");
      String path = "/promos/send_usage";
      HttpResponse response = this.client.request(path, request.toRecord(), this.buildHeaders(), new int[0], "POST", true);
      ApiResponse result = new ApiResponse(response);
      this.checkResponse(path, response, result);
      return result;
   }

   public ApiResponse sendReceipt(ReceiptRequest request) throws ConnectionException, ServiceException {
      // Request type 33 only selects a different pair of log messages; the path and body handling
      // are the same.
      if (request.getType() == 33) {
         this.logger.log(Level.FINER, "Rozpoczecie wysylania faktury VAT: ");
      } else {
         this.logger.log(Level.FINER, "Rozpoczecie wysylania paragonu: ");
      }

      String path = "/receipts/send_receipt";
      HttpResponse response = this.client.request(path, request.toRecord(), this.buildHeaders(), new int[0], "POST", true);
      ApiResponse result = new ApiResponse(response);
      // The error check runs first, so a reply with an error field surfaces its own code rather
      // than the generic mismatch below.
      this.checkResponse(path, response, result);
      // Only these two exact bodies are accepted, with the flag as a boolean or as a string. Any
      // other text, including extra whitespace or extra fields, throws ServiceException with code
      // 0.
      if (!response.body.equals("{\"requestAccepted\":true}") && !response.body.equals("{\"requestAccepted\":\"true\"}")) {
         this.logger.log(Level.SEVERE, "Odpowiedz serwisu po wyslaniu dokumentu paragonu nie zgodna z oczekiwana ");
         throw new ServiceException(0, "Odpowiedz " + path + " nie zgodna z oczekiwana ", response.body);
      } else {
         if (request.getType() == 33) {
            this.logger.log(Level.FINER, "Zakonczenie wysylania faktury VAT: ");
         } else {
            this.logger.log(Level.FINER, "Zakonczenie wysylania paragonu:");
         }

         return result;
      }
   }

   public ApiResponse fetchFirmware(String pcmpUid) throws ConnectionException, ServiceException {
      this.logger.log(Level.FINER, "Pobranie aktualizacji oproogramowania");
      String path = "/pcmp/firmware/";
      Message body = new Message();
      body.put("pcmpuid", pcmpUid);
      // Unlike every other call here, this one passes false as the final request argument.
      HttpResponse response = this.client.request(path, body, this.buildHeaders(), new int[0], "POST", false);
      ApiResponse result = new ApiResponse(response);
      this.checkResponse(path, response, result);
      return result;
   }

   public ApiResponse sendDiagnostics(DiagnosticsRequest request) throws ConnectionException, ServiceException {
      this.logger.log(Level.FINER, "Diagnostyka PCMP");
      String path = "/pcmp/diagnostics/";
      HttpResponse response = this.client.request(path, request.toRecord(), this.buildHeaders(), new int[0], "POST", true);
      ApiResponse result = new ApiResponse(response);
      this.checkResponse(path, response, result);
      return result;
   }

   private HttpHeader[] buildHeaders() {
      // A new one-element array is built on each call, so requests share no header state.
      HttpHeader[] headers = new HttpHeader[1];
      headers[0] = new HttpHeader("content-type", "application/json");
      return headers;
   }

   private void checkResponse(String path, HttpResponse response, ApiResponse result) throws ServiceException {
      // The error key alone decides failure, whatever the HTTP status, and its value becomes the
      // exception code. The raw body is passed as the exception message and the text as details.
      if (result.data.has("error")) {
         int code = result.data.getInt("error");
         throw new ServiceException(code, "Wywolanie rozkazu " + path + " zwrocilo kod błedu: ", response.body);
      }
   }
}
