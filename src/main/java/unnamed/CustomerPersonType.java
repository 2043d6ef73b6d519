/*
 * Maps one row that links a customer id to a person type id, kept as two integer fields read and
 * written through the getters and setters. loadForCustomer reads every row of one customer through
 * the inherited load with a constructor reference. matches compares two records by both ids, and
 * delete removes the row of one id pair.
 */
package unnamed;

import java.util.List;

/**
 * A person type given to a customer (KontrTypOsoby row).
 */
class CustomerPersonType extends TableRecord {

    CustomerPersonType() {
        this(new DataMap());
    }

    private CustomerPersonType(DataNode row) {
        super("KontrTypOsoby", null, "KontrId", "TypOsobyId");
        this.addIntegerField("KontrId", row);
        this.addIntegerField("TypOsobyId", row);
    }

    /**
     * This program keeps customers' person types.
     */
    static boolean isSupported() {
        return true;
    }

    static List<CustomerPersonType> loadForCustomer(DbConnection conn, int customerId) throws DbException {
        return load(conn, "KontrTypOsoby", CustomerPersonType::new, false, "KontrId", customerId);
    }

    static boolean matches(CustomerPersonType a, CustomerPersonType b) {
        // Integer.equals compares values, so two separately loaded records holding ids 5 and 7
        // match, even above the range where == on boxed values could fail.
        return a.getCustomerId().equals(b.getCustomerId()) && a.getPersonTypeId().equals(b.getPersonTypeId());
    }

    static void delete(DbConnection conn, int customerId, int personTypeId, boolean autoCommit) throws DbException {
        delete(conn, "KontrTypOsoby", autoCommit, "KontrId", customerId, "TypOsobyId", personTypeId);
    }

    Integer getCustomerId() {
        return this.getInteger("KontrId");
    }

    void setCustomerId(Integer customerId) {
        this.setInteger("KontrId", customerId);
    }

    Integer getPersonTypeId() {
        return this.getInteger("TypOsobyId");
    }

    void setPersonTypeId(Integer personTypeId) {
        this.setInteger("TypOsobyId", personTypeId);
    }
}
