package unnamed;

/**
 * Druga nazwa PromoResponseRequest, uzywana przez petle M/platform.
 */
public class PromoResponse extends PromoResponseRequest {
   public PromoResponse(String radId) {
      super(radId);
   }
}
