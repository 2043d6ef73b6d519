package pl.com.galnolix.businfo;

/** Interfejs do obiektu pobierającego informacje z Ceidg.
 *
 */
public interface CeidgLookup {

  /** Wyszukuje firmę o podanym numerze NIP
   *
   * @param Nip Numer NIP szukanej firmy
   * @return null: nie znaleziono firmy, w przeciwnym razie informacje na temat firmy
   * @throws CeidgException
   */
  public CompanyInfo findCompany(String Nip) throws CeidgException;
}
