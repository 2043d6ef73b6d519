/*
 * Supplies POS and shop lists, shop groups and statuses, and the server time and configuration
 * that StoreChainStatusResource reads; copy lets each copied resource hold its own source.
 */
package unnamed;

import java.util.ArrayList;

public interface ShopDataSource {
    ShopDataSource copy();

    ArrayList getPosList(ChangeDate changeDate, boolean skipStore) throws DbException, DateTimeException;

    Cursor getShopList(ChangeDate changeDate, boolean skipStore) throws DbException;

    DataNode getServerTime() throws DbException;

    DataNode getServerConfig();

    ArrayList getShopGroups() throws DbException;

    ArrayList getShopStatuses(ChangeDate localLastUpdate, boolean skipStore) throws DbException;

}
