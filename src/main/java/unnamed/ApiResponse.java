/*
 * Parses an HTTP response body into a Message and keeps the response status code.
 */
package unnamed;

public class ApiResponse {
   public final Message data;
   public final int status;

   public ApiResponse(HttpResponse response) {
      this.data = new Message(response.body);
      this.status = response.status;
   }
}
