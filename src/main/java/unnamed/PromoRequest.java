package unnamed;

/**
 * Druga nazwa PromosRequest, uzywana przez petle M/platform.
 */
public class PromoRequest extends PromosRequest {
   public PromoRequest(String radId) {
      super(radId);
   }
}
