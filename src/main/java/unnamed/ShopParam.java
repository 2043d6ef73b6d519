/*
 * Maps rows of the ParamSklepu table to objects and back through DbQuery with named parameters.
 * loadMap reads every parameter of one shop and type, save inserts one row and can first delete
 * the row with the same type, shop and name, and deletePrefix removes the rows whose name starts
 * with a prefix.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Parametr sklepu (typ, SklepId, nazwa, wartosc) w tabeli ParamSklepu; typ 1120 to opis promocji M/platform.
 */
public class ShopParam {
   private Integer type;
   private Integer shopId;
   private String name;
   private String value;

   /** Klucz mapy: "typ:SklepId:nazwa". */
   public static HashMap loadMap(DbConnection con, int shopId, int type, boolean autoCommit) {
      // The map key is built from the method arguments plus the row's name, so type 1120, shop 5
      // and name X give "1120:5:X"; a later row with the same name replaces the earlier entry.
      ArrayList params = new ArrayList();
      params.add(DbQuery.param("dSklepId", shopId));
      params.add(DbQuery.param("dTyp", type));
      HashMap map = new HashMap();
      for (DataNode row : DbRows.list(con, "SELECT * FROM ParamSklepu WHERE SklepId = :dSklepId AND Typ = :dTyp", params, autoCommit)) {
         ShopParam param = new ShopParam();
         param.setType(row.getInteger("Typ"));
         param.setShopId(row.getInteger("SklepId"));
         param.setName(row.getString("Nazwa"));
         param.setValue(row.getString("Wartosc"));
         map.put(type + ":" + shopId + ":" + param.getName(), param);
      }
      return map;
   }

   public static void deletePrefix(DbConnection con, int type, int shopId, String prefix, boolean autoCommit) {
      ArrayList params = new ArrayList();
      params.add(DbQuery.param("dTyp", type));
      params.add(DbQuery.param("dSklepId", shopId));
      // Appending "%" makes LIKE match every name starting with the prefix; a "%" or "_" inside
      // the prefix also acts as a LIKE wildcard.
      params.add(DbQuery.param("dPrefiks", prefix + "%"));
      DbQuery.execute(con, "DELETE FROM ParamSklepu WHERE Typ = :dTyp AND SklepId = :dSklepId AND Nazwa LIKE :dPrefiks", params, "", autoCommit);
   }

   public String getName() {
      return this.name;
   }

   public String getValue() {
      return this.value;
   }

   public void setType(Integer type) {
      this.type = type;
   }

   public void setShopId(Integer shopId) {
      this.shopId = shopId;
   }

   public void setName(String name) {
      this.name = name;
   }

   public void setValue(String value) {
      this.value = value;
   }

   /** replace: zastepuje istniejacy wpis o tym samym typie, sklepie i nazwie. */
   public void save(boolean replace, DbConnection con, boolean autoCommit) {
      ArrayList params = new ArrayList();
      params.add(DbQuery.param("dTyp", this.type));
      params.add(DbQuery.param("dSklepId", this.shopId));
      params.add(DbQuery.param("dNazwa", this.name));
      // The delete always runs with autoCommit false, and only the insert gets the caller's flag.
      if (replace) {
         DbQuery.execute(con, "DELETE FROM ParamSklepu WHERE Typ = :dTyp AND SklepId = :dSklepId AND Nazwa = :dNazwa", params, "", false);
      }
      // The value parameter is added only after the delete, because the delete statement does not
      // use it.
      params.add(DbQuery.param("dWartosc", this.value));
      DbQuery.execute(con, "INSERT INTO ParamSklepu (Typ, SklepId, Nazwa, Wartosc) VALUES (:dTyp, :dSklepId, :dNazwa, :dWartosc)", params, "", autoCommit);
   }

   public void insert(DbConnection con) {
      // Inserts without deleting first and passes false for autoCommit.
      save(false, con, false);
   }
}
