/*
 * Carries a service error code and descriptive details alongside the standard exception message;
 * PosApiClient passes the raw response body as that message.
 */
package unnamed;

public class ServiceException extends Exception {
   public int code = 0;
   public String details;

   public ServiceException(int code, String details, String message) {
      super(message);
      this.code = code;
      this.details = details;
   }

   public int getCode() {
      return this.code;
   }
}
