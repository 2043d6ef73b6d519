/*
 * Runs the product master against a fresh schema over one connection, which is closed in finally.
 * Three products are saved, the third one inactive, and an extra code row is inserted for one of
 * them. The test then checks loads by id and by main code, id lookup by extra code, detection of
 * unknown codes, an update followed by a reload, and generation of the next free code.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import org.junit.jupiter.api.Test;

class ProductTest {

    /**
     * Builds an unsaved active product with VAT rate 23 and a retail price of 4.99; tests override
     * single fields before saving.
     */
    private static Product newProduct(String name, String code) {
        Product p = new Product(false);
        p.setName(name);
        p.setCode(code);
        p.setActive(1);
        p.setRate(23);
        p.setDetailPrice(DecimalValues.parse("4.99"));
        return p;
    }

    @Test
    void productMaster() {
        DbTestSupport.createSchema();
        DbConnection conn = DbTestSupport.open();
        try {
            Product milk = newProduct("Mleko 2%", "5901234123457");
            // Saving a new product assigns its id, which the assertions below check to be set and
            // distinct.
            milk.save(true, conn, true);
            Product bread = newProduct("Chleb", "20000124");
            bread.save(true, conn, true);
            Product old = newProduct("Stary", "20000131");
            old.setActive(0);
            old.save(true, conn, true);
            assertNotNull(milk.getId());
            assertNotEquals(milk.getId(), bread.getId());
            // Gives bread the extra code 2000014 in KodDod; findIdByCode resolves it below, while
            // loadByCode is called with the main code.
            DbQuery.execute(conn, "insert into KodDod (Kod, TowId) values (:kod, :towid)",
                    Arrays.asList(DbQuery.param("kod", "2000014"), DbQuery.param("towid", bread.getId())), "", true);

            Product byId = Product.loadById(conn, milk.getId(), false, true);
            assertEquals("Mleko 2%", byId.getName());
            // compareTo is used rather than equals because BigDecimal equals also compares the
            // scale.
            assertEquals(0, DecimalValues.parse("4.99").compareTo(byId.getDetailPrice()));
            assertEquals(bread.getId(), Product.loadByCode(conn, "20000124", false, true).getId());
            assertEquals(bread.getId(), Product.findIdByCode(conn, "2000014", true));
            assertNull(Product.loadByCode(conn, "123", false, true));
            assertNull(Product.findIdByCode(conn, "123", true));

            // The milk code and bread's extra code are known. The inactive product's code is
            // reported as unknown together with 123, so only active products count here.
            Set unknown = Product.findUnknownCodes(conn, new HashSet<String>(Arrays.asList("5901234123457", "2000014", "20000131", "123")), true);
            assertEquals(new HashSet<String>(Arrays.asList("20000131", "123")), unknown);

            byId.setName("Mleko 3,2%");
            byId.setDetailPrice(DecimalValues.parse("5.49"));
            byId.save(true, conn, true);
            Product reloaded = new Product(false);
            reloaded.load(milk.getId(), conn, true);
            assertEquals("Mleko 3,2%", reloaded.getName());
            assertEquals("5901234123457", reloaded.getCode());
            assertEquals(0, DecimalValues.parse("5.49").compareTo(reloaded.getDetailPrice()));
            // Saving an existing product must fill Zmiana on its row.
            assertEquals(1, DbQuery.queryOne(conn, "select count(*) as n from Towar where Zmiana is not null and TowId = :id",
                    DbQuery.singleParam("id", milk.getId()), null, true).getInt("n"));

            // numbers 12 and 13 (20000124, 20000131) are taken, so the next EAN-8 number is 14
            String code = Product.generateCode(conn, new CodeRequest(BarcodeType2.Ean8, "20", 0, false));
            // The eighth character is the EAN-8 check digit and is not asserted.
            assertEquals(8, code.length());
            assertEquals("2000014", code.substring(0, 7));
            // A numeric request starting at 99999999 yields an empty string rather than a code.
            assertEquals("", Product.generateCode(conn, new CodeRequest(BarcodeType2.Numeric, "", 99999999, false)));
        }
        finally {
            conn.close();
        }
    }
}
