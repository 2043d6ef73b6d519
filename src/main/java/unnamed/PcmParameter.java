package unnamed;

/**
 * Parametry systemowe PC-Market: kazdy to para (modul, klucz) w tabeli ParamSystemowy.
 */
public enum PcmParameter {
   mplatformPierwszyStart("MPlatform", "PierwszyStartDokId"),
   mplatformLastUpdate("MPlatform", "LastUpdate"),
   mplatformLastErrorMsg("MPlatform", "LastErrorMsg");

   private final String module;
   private final String key;

   PcmParameter(String module, String key) {
      this.module = module;
      this.key = key;
   }

   public String getModule() {
      return this.module;
   }

   public String getKey() {
      return this.key;
   }
}
