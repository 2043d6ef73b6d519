/*
 * Turns a get_events reply into a raw ArrayList of ServiceEvent, one for each array element in
 * order, built from its eventId and type.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Odczytuje liste "events" z odpowiedzi get_events.
 */
public class PcmpEventParser {
   private final Message message;

   public PcmpEventParser(Message message) {
      this.message = message;
   }

   public ArrayList parse() {
      ArrayList events = new ArrayList();
      // A reply without "events" yields an empty list instead of the DataException that getList
      // would throw.
      if (!this.message.has("events")) {
         return events;
      }
      MessageList list = this.message.getList("events");
      for (int i = 0; i < list.size(); ++i) {
         Message event = list.get(i);
         events.add(new ServiceEvent(event.getString("eventId"), event.getString("type")));
      }
      return events;
   }
}
