/*
 * Immutable pair of an event's id and type, both set once by the constructor and only read
 * afterwards.
 */
package unnamed;

/**
 * Zdarzenie odebrane z serwisu M/platform.
 */
public class ServiceEvent {
   private final String eventId;
   private final String type;

   public ServiceEvent(String eventId, String type) {
      this.eventId = eventId;
      this.type = type;
   }

   public String getEventId() {
      return this.eventId;
   }

   public String getType() {
      return this.type;
   }
}
