/*
 * Copies the address and description columns of one shop row into fields when it is built, reading
 * each named column through DataReader.readString. After that the object no longer refers to the
 * row: the setters change only these fields, and nothing here writes them back. The role is read
 * once and is final, so it has a getter but no setter, unlike every other field.
 */
package unnamed;

/**
 * A shop's address and description; every text is "" when the shop row has none.
 */
public class ConfigSettings {
    private String street;
    private String city;
    private String postalCode;
    private String warehouseName;
    private String shopName;
    private String phone;
    private String email;
    private String description;
    private String region;
    private final String role;

    /**
     * Each field comes from one column with a Polish name: Ulica street, Miasto city, KodPocztowy
     * postal code, Magazyn warehouse, Nazwa name, Telefon phone, Email, Opis description, Region,
     * Rola role.
     */
    ConfigSettings(DataNode row) {
        street = DataReader.readString(row, "Ulica");
        city = DataReader.readString(row, "Miasto");
        postalCode = DataReader.readString(row, "KodPocztowy");
        warehouseName = DataReader.readString(row, "Magazyn");
        shopName = DataReader.readString(row, "Nazwa");
        phone = DataReader.readString(row, "Telefon");
        email = DataReader.readString(row, "Email");
        description = DataReader.readString(row, "Opis");
        region = DataReader.readString(row, "Region");
        role = DataReader.readString(row, "Rola");
    }

    public String getStreet() { return street; }
    public void setStreet(String street) { this.street = street; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getPostalCode() { return postalCode; }
    public void setPostalCode(String postalCode) { this.postalCode = postalCode; }
    public String getWarehouseName() { return warehouseName; }
    public void setWarehouseName(String warehouseName) { this.warehouseName = warehouseName; }
    public String getShopName() { return shopName; }
    public void setShopName(String shopName) { this.shopName = shopName; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getRegion() { return region; }
    public void setRegion(String region) { this.region = region; }
    public String getRole() { return role; }
}
