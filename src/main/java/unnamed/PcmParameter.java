/*
 * Each constant holds a fixed module and key, exposed by getModule and getKey. The pair, not the
 * constant's name or ordinal, identifies the parameter, so renaming a constant leaves its lookup
 * unchanged, while editing a string changes which setting it refers to.
 */
package unnamed;

/**
 * Parametry systemowe PC-Market: kazdy to para (modul, klucz) w tabeli ParamSystemowy.
 */
public enum PcmParameter {
   /**
    * Only these three constants use module "MPlatform". Their keys equal the name without its
    * "mplatform" prefix, except the first, whose key ends in "DokId".
    */
   mplatformPierwszyStart("MPlatform", "PierwszyStartDokId"),
   mplatformLastUpdate("MPlatform", "LastUpdate"),
   mplatformLastErrorMsg("MPlatform", "LastErrorMsg"),
   /**
    * From here on every constant uses module "PCM", and each key is the constant's name with the
    * "pcmpar" prefix dropped; for example, pcmparKomplety maps to ("PCM", "Komplety").
    */
   pcmparKoniecOkresuZamknietego("PCM", "KoniecOkresuZamknietego"),
   pcmparDomyslnaDataWaznosciKartyKontr("PCM", "DomyslnaDataWaznosciKartyKontr"),
   pcmparKilkaKontUJednegoStalegoKlienta("PCM", "KilkaKontUJednegoStalegoKlienta"),
   pcmparRecepturaAutoCenaEw("PCM", "RecepturaAutoCenaEw"),
   pcmparSprzedazRealizacjaZamCeneDetZawszeZKarty("PCM", "SprzedazRealizacjaZamCeneDetZawszeZKarty"),
   pcmparSprzedazOgraniczListeStatusuZamO("PCM", "SprzedazOgraniczListeStatusuZamO"),
   pcmparSprzedazMoznaPlacicZaDokMagazynowe("PCM", "SprzedazMoznaPlacicZaDokMagazynowe"),
   pcmparSzukanieKontrahentaPoNrNIPNaNowyDok("PCM", "SzukanieKontrahentaPoNrNIPNaNowyDok"),
   pcmparKontrolaPoprawnosciNIP("PCM", "KontrolaPoprawnosciNIP"),
   pcmparZakupyKontrolaCzynnyPodatnikNonUE("PCM", "ZakupyKontrolaCzynnyPodatnikNonUE"),
   pcmparZakupyKontrolaCzynnyPodatnikUE("PCM", "ZakupyKontrolaCzynnyPodatnikUE"),
   pcmparSprzBlokWystFaktDoParZNIPDlaParZNIp450("PCM", "SprzBlokWystFaktDoParZNIPDlaParZNIp450"),
   pcmparZakupyKontrolaCzynnyPodatnikVat("PCM", "ZakupyKontrolaCzynnyPodatnikVat"),
   pcmparSprzedazKontrolaCzynnyPodatnikNonUE("PCM", "SprzedazKontrolaCzynnyPodatnikNonUE"),
   pcmparSprzedazKontrolaCzynnyPodatnikUE("PCM", "SprzedazKontrolaCzynnyPodatnikUE"),
   pcmparSprzedazKontrolaCzynnyPodatnikVat("PCM", "SprzedazKontrolaCzynnyPodatnikVat"),
   pcmparSprzedazFVatNaOsobeFizyczna("PCM", "SprzedazFVatNaOsobeFizyczna"),
   pcmparImportKontr_CEIDG_Token("PCM", "ImportKontr_CEIDG_Token"),
   pcmparImportKontr_GUS_KluczUzytk("PCM", "ImportKontr_GUS_KluczUzytk"),
   pcmparKomplety("PCM", "Komplety"),
   pcmparPasswordCaseSensitive("PCM", "PasswordCaseSensitive"),
   pcmparNumerRejestrowyBDO("PCM", "NumerRejestrowyBDO"),
   pcmparDrukFirmaNumerRejestrowyBDO("PCM", "DrukFirmaNumerRejestrowyBDO"),
   pcmparSprawdzacUnikalnoscNIP("PCM", "SprawdzacUnikalnoscNIP"),
   pcmparArtykuly("PCM", "Artykuly"),
   pcmparSprzedazFaktDoParZNIPPrzed2020("PCM", "SprzedazFaktDoParZNIPPrzed2020"),
   pcmparSprzedazFOdbMPPTylkoGdySpelniaWarunki("PCM", "SprzedazFOdbMPPTylkoGdySpelniaWarunki"),
   pcmparSprzedazFaktDoParZNIP90Dni("PCM", "SprzedazFaktDoParZNIP90Dni");

   /**
    * Both fields are set once in the constructor, so each pair is constant for the life of the
    * program.
    */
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
