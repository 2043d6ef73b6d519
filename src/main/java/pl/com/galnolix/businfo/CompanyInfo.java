/*
 * Carries company details as a mutable bean: every field starts as false or null, and each is
 * filled and read only through its paired setter and getter, which store the value as given
 * without checks.
 */
package pl.com.galnolix.businfo;

/** Ogólne informacje o firmie pobrane z Ceidg
 */
public class CompanyInfo implements BusinessInfoMarker {

  /**
   * Defaults to false, so a record whose setActive is never called reads as inactive.
   */
  private boolean active;
  /**
   * Held as text, so any separators or leading zeros stay exactly as set.
   */
  private String nip;
  private String nameFirm;
  private String nameFirst;
  private String nameLast;
  private String addrCity;
  private String addrWojewodztwo;
  /**
   * Building and apartment numbers are strings, so values with letters or slashes fit; either
   * stays null until set.
   */
  private String buildingNo;
  private String apartmentNo;

  /** Czy firma prowadzi działalność */
  public boolean isActive () {
    return active;
  }

  public void setActive (boolean active) {
    this.active = active;
  }

  public String getNip () {
    return nip;
  }

  public void setNip (String nip) {
    this.nip = nip;
  }

  public String getNameFirm () {
    return nameFirm;
  }

  public void setNameFirm (String nameFirm) {
    this.nameFirm = nameFirm;
  }

  public String getNameFirst () {
    return nameFirst;
  }

  public void setNameFirst (String nameFirst) {
    this.nameFirst = nameFirst;
  }

  public String getNameLast () {
    return nameLast;
  }

  public void setNameLast (String nameLast) {
    this.nameLast = nameLast;
  }

  public String getAddrCity () {
    return addrCity;
  }

  public void setAddrCity (String addrCity) {
    this.addrCity = addrCity;
  }

  public String getAddrWojewodztwo () {
    return addrWojewodztwo;
  }

  public void setAddrWojewodztwo (String addrWojewodztwo) {
    this.addrWojewodztwo = addrWojewodztwo;
  }

  public String getBuildingNo () {
    return buildingNo;
  }

  public void setBuildingNo (String buildingNo) {
    this.buildingNo = buildingNo;
  }

  public String getApartmentNo () {
    return apartmentNo;
  }

  public void setApartmentNo (String apartmentNo) {
    this.apartmentNo = apartmentNo;
  }
}
