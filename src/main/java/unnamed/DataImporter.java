/*
 * Loads POS positions, shop groups and item records from three DbCursor results into a
 * PosRegistry, GroupList and ItemMap, which callers read through the getters. importData is the
 * first load: it adds positions, builds the groups and items, then enables each item whose
 * warehouse id matches some position's shop id. importUpdates reads the same kinds of cursors
 * later. In that case positions are merged, group rows only set the group restart flag, and
 * existing items get changed settings copied in. applyToPositions applies PosResult values to the
 * entries of AppContext.getImporter()'s registry and marks them changed.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class  DataImporter {

	private PosRegistry posRegistry = null; //lista PosEntry
	


	/**
	 * Item records keyed by the string form of each record's key.
	 */
	private ItemMap itemMap = null;
	
	private GroupList groupList = null;
	

	public DataImporter(){
			posRegistry = new PosRegistry();
			itemMap = new ItemMap();
			groupList = new GroupList();
	}


	public ItemMap getItemMap(){
		return itemMap;
	}

	public PosRegistry getPosRegistry(){
		return posRegistry;
	}

	public GroupList getGroupList(){
		return groupList;
	}

	/**
	 * Cursors are read in the order positions, groups, items, and a null cursor skips its part.
	 * The enabling pass below runs over whatever items the map holds, even when the items cursor
	 * was null.
	 */
	public void importData(final DbCursor filteredPosCursor, final DbCursor importedGroups, final DbCursor importedItems) throws DataException{
		try{
		if (filteredPosCursor != null)
		  importPositions(filteredPosCursor);

		if (importedGroups != null)
		  importGroups(importedGroups);

		if (importedItems != null)
		  importItems(importedItems);
		}finally{
			// A read that throws leaves the later cursors unread; they are closed here as well.
			if (importedGroups != null) importedGroups.close();
			if (importedItems != null) importedItems.close();
		}
		
		// An item is enabled once some registered position has a shop id equal to the item's
		// getWarehouseId(). Items with a null getWarehouseId() are left as they are.
		for(ConfigSource cps : itemMap.getMap().values()) {
			if(cps.getWarehouseId() == null) continue;
			for(PosState ps : posRegistry.getAll()) {
				//oznacz sklep jako aktywny, jeśli przypisana jest do niego co najmniej jedna kasa
				if(cps.getWarehouseId().intValue() == ps.getAdvance().getShopId().intValue()) {
					cps.setEnabled(true);
					break;
				}
			}	
		}
	}
	
	/**
	 * Unlike importData, this adds no items and runs no enabling pass; the group rows only feed
	 * checkGroups.
	 */
	public void importUpdates(final DbCursor filteredPosCursor, final DbCursor importedGroups, final DbCursor importedItems) throws DataException{
		try{
		if (filteredPosCursor != null)
			importPositions(filteredPosCursor);
		if (importedGroups != null)
			  checkGroups(importedGroups);
		if (importedItems != null)
			  updateItems(importedItems);
		}finally{
			// A read that throws leaves the later cursors unread; they are closed here as well.
			if (importedGroups != null) importedGroups.close();
			if (importedItems != null) importedItems.close();
		}
		
	}

	/**
	 * Rows without a PosNumber column, or with a null value in it, are skipped. A new number adds
	 * a PosEntry of type Pos. A known number merges name, shop id and date into the stored entry.
	 * The cursor is closed in the finally block even when a read throws.
	 */
	private void importPositions(final DbCursor filteredPosCursor) throws DataException{
		try{
			while(filteredPosCursor.next()){
            DataNode dataNode = filteredPosCursor.getRow();
            if (dataNode.hasColumn("PosNumber") == false) continue;
            if (dataNode.getObject("PosNumber") == null) continue;
            final int posId = dataNode.getInt("PosNumber");
            PosEntry currentPos;
            currentPos = (PosEntry)posRegistry.get(Integer.valueOf(posId));
            if (currentPos == null){
            	//dodanie
            	currentPos = new PosEntry();
            	currentPos.advance = new AdvanceInfo(dataNode.getNode("PosAdvance"));
            	currentPos.number = posId;
            	currentPos.type = PosType.Pos;
            	posRegistry.add(currentPos);
            }else{
            	//uaktualnienie bufora
            		AdvanceInfo newAdvance = new AdvanceInfo(dataNode.getNode("PosAdvance"));
            		// A name is taken when the stored one is null, or when both are set and they
            		// differ; a null incoming name never clears the stored one.
            		if (currentPos.advance.getName() == null && newAdvance.getName() != null){
            			currentPos.advance.setName(new String(newAdvance.getName()));
            		}else if (newAdvance.getName() != null && 
            		         currentPos.getAdvance().getName() != null && 
            				 newAdvance.getName().equals(currentPos.getAdvance().getName()) == false){
            			currentPos.advance.setName(new String(newAdvance.getName()));
            		}
            		// A changed shop id is not stored. It only sets the position restart flag,
            		// which RefreshWorker later turns into a status bar notice. Both shop ids must
            		// be non-null for the comparison.
            		if (currentPos.getAdvance().getShopId().intValue() != newAdvance.getShopId().intValue()){
    					//konieczny restart programu 
    					RestartFlags.setPosRestart(true);
    				}

            		DateTime advanceDate = newAdvance.getDate();
            		// A different date replaces the stored one without marking the position. Only
            		// the case where no date was stored before marks it changed for the next
            		// RefreshWorker pass.
            		if (currentPos.advance.getDate() != null && advanceDate != null && currentPos.advance.getDate().compareTo(advanceDate) != 0) {
            			currentPos.advance.setDate(DateTimeFactory.copy(advanceDate));
            		}else if (currentPos.advance.getDate() == null && advanceDate != null ){
            			currentPos.advance.setDate(DateTimeFactory.copy(advanceDate));
            			posRegistry.markChanged(Integer.valueOf(posId));
            		}
            	
            }
           
				
				
				
			}
		}finally{
			filteredPosCursor.close();
		}
	}

	/**
	 * Rows are split by parnazwa. A parnazwa starting with SCOUNT, in any case, adds the text
	 * after its sixth character to nama. Otherwise, a parwartosc starting with S gives a shop id
	 * from the digits after the S, added under the name after parnazwa's sixth character. Example:
	 * "SCOUNTNorth" adds "North" to nama; "SGRP01North" with "S15" adds 15 to grupy["North"].
	 */
	private void importGroups(final DbCursor importedGroups){
		try{
		    HashSet<String> nama = new HashSet<String>();
			HashMap<String, ArrayList<Integer> > grupy = new HashMap<String, ArrayList<Integer> >();
			while(importedGroups.next()){
                DataNode dataNode = importedGroups.getRow();
                String parnazwa = dataNode.getString("parnazwa");
                String parwartosc = dataNode.getString("parwartosc");
                // Both strings must be non-null, parnazwa must be at least six characters long and
                // parwartosc must not be empty, or substring throws. The text after the S must
                // parse as an integer.
                if (parnazwa.substring(0,6).equalsIgnoreCase("SCOUNT")){
                    String nazwa = parnazwa.substring(6,parnazwa.length());
                    nama.add(nazwa);
                    continue;
                }
                if (parwartosc.substring(0,1).equalsIgnoreCase("S")){
                    Integer idSklepu = Integer.valueOf(parwartosc.substring(1,parwartosc.length()));
                    String nazwa = parnazwa.substring(6,parnazwa.length());
                    if (grupy.containsKey(nazwa)){
                        ArrayList<Integer> lId = grupy.get(nazwa);
                        lId.add(idSklepu);
                        grupy.put(nazwa, lId);
                    }else{
                        ArrayList<Integer> lId = new ArrayList<Integer>();
                        lId.add(idSklepu);
                        grupy.put(nazwa, lId);
                    }
                }
			}
			
			// Groups that have shop ids are added first, in HashMap iteration order.
			for (Map.Entry<String, ArrayList<Integer> > s : grupy.entrySet()){
				 ArrayList<Integer> magazynId = s.getValue();
			     String nazwa = s.getKey();
			     groupList.add(new ShopGroup(nazwa, magazynId));
			}
			
			// Then each SCOUNT name that groupList.contains reports as absent gets a ShopGroup
			// with no shop ids.
			for(String n:nama){
			    if (groupList.contains(n) == false){
			        groupList.add(new ShopGroup(n));
			    }

			}
			
		}finally{
		   importedGroups.close(); 
		}	
	}
	/**
	 * Each row becomes an ItemRecord stored under its key's string form. The cursor is closed even
	 * when a row fails.
	 */
	private void importItems(final DbCursor importedItems){
		try{
			while(importedItems.next()){
			   DataNode dataNode = importedItems.getRow();
			   ItemRecord item = new ItemRecord(dataNode);
			   itemMap.put(item.getKey().toString(), item);
			}
		}finally{
			importedItems.close(); 
		}
	}
	
	/**
	 * Parses rows the same way as importGroups, but only the SCOUNT names decide the result. The
	 * group restart flag is set when any group already in groupList has a name missing from those
	 * names. New names and changed shop ids do not set it.
	 */
	private void checkGroups(final DbCursor importedGroups){
		try{
		    HashSet<String> nama = new HashSet<String>();
			HashMap<String, ArrayList<Integer> > grupy = new HashMap<String, ArrayList<Integer> >();
			while(importedGroups.next()){
                DataNode dataNode = importedGroups.getRow();
                String parnazwa = dataNode.getString("parnazwa");
                String parwartosc = dataNode.getString("parwartosc");
                if (parnazwa.substring(0,6).equalsIgnoreCase("SCOUNT")){
                    String nazwa = parnazwa.substring(6,parnazwa.length());
                    nama.add(nazwa);
                    continue;
                }
                if (parwartosc.substring(0,1).equalsIgnoreCase("S")){
                    Integer idSklepu = Integer.valueOf(parwartosc.substring(1,parwartosc.length()));
                    String nazwa = parnazwa.substring(6,parnazwa.length());
                    if (grupy.containsKey(nazwa)){
                        ArrayList<Integer> lId = grupy.get(nazwa);
                        lId.add(idSklepu);
                        grupy.put(nazwa, lId);
                    }else{
                        ArrayList<Integer> lId = new ArrayList<Integer>();
                        lId.add(idSklepu);
                        grupy.put(nazwa, lId);
                    }
                }
			}
			
			for (int i = 0 ; i < groupList.size(); i++) {
				//jesli nie ma nazwy grupy w zaimportowanej liście, to należy zaznaczyć flagę restart dla grup!
				if (nama.contains(groupList.get(i).getName()) == false) {
					RestartFlags.setGroupRestart(true);
				}
			}
		
			
		}finally{
		   importedGroups.close(); 
		}	
	}
	/**
	 * For each row whose key is already in itemMap, nine settings fields are copied from the new
	 * record when equals reports a difference. These are street, city, postal code, warehouse
	 * name, shop name, phone, email, description and region. Rows with unknown keys are ignored.
	 * The stored values must be non-null, because equals is called on them.
	 */
	private void updateItems(final DbCursor importedItems){
		try{
			while(importedItems.next()){
			   DataNode dataNode = importedItems.getRow();
			   ItemRecord item = new ItemRecord(dataNode);
			   ConfigSource configItem = itemMap.get(item.getKey().toString());
			   if (configItem != null) {
				   //jeśli wartości się różnią to uaktualnij dane
				   if (configItem.getSettings().getStreet().equals(item.getSettings().getStreet()) == false){
					   configItem.getSettings().setStreet(item.getSettings().getStreet());
				   }
				   if (configItem.getSettings().getCity().equals(item.getSettings().getCity()) == false){
					   configItem.getSettings().setCity(item.getSettings().getCity());
				   }
				   if (configItem.getSettings().getPostalCode().equals(item.getSettings().getPostalCode()) ==  false) {
					   configItem.getSettings().setPostalCode(item.getSettings().getPostalCode());
				   }
				   if (configItem.getSettings().getWarehouseName().equals(item.getSettings().getWarehouseName()) ==  false) {
					   configItem.getSettings().setWarehouseName(item.getSettings().getWarehouseName());
				   }
				   if (configItem.getSettings().getShopName().equals(item.getSettings().getShopName()) ==  false) {
					   configItem.getSettings().setShopName(item.getSettings().getShopName());
				   }
				   if (configItem.getSettings().getPhone().equals(item.getSettings().getPhone()) ==  false) {
					   configItem.getSettings().setPhone(item.getSettings().getPhone());
				   }
				   if (configItem.getSettings().getEmail().equals(item.getSettings().getEmail()) ==  false) {
					   configItem.getSettings().setEmail(item.getSettings().getEmail());
				   }
				   if (configItem.getSettings().getDescription().equals(item.getSettings().getDescription()) ==  false) {
					   configItem.getSettings().setDescription(item.getSettings().getDescription());
				   }
				   if (configItem.getSettings().getRegion().equals(item.getSettings().getRegion()) ==  false) {
					   configItem.getSettings().setRegion(item.getSettings().getRegion());
				   }
				   
				   
			   }
			}
		}finally{
			importedItems.close(); 
		}
	}

	/**
	 * For each result, the registered position with the same number receives applyResult with the
	 * session limit, lag and clock difference. It is then marked changed under its advance's POS
	 * number, so the next RefreshWorker pass redraws it. Every result's number must be registered,
	 * because the lookup result is used directly.
	 */
	public void applyToPositions(ArrayList<PosResult> posResults, int sessionTimeLimit, int minutesLag, int maxClockDiff){
		for(PosResult posResult : posResults) {
			//zsynchronizuj pozycje z bazowej listy
			PosEntry found = (PosEntry) AppContext.getImporter().getPosRegistry().get(Integer.valueOf(posResult.posNumber));
			found.applyResult(posResult, sessionTimeLimit, minutesLag, maxClockDiff);

		Integer posNumber = found.getAdvance().getPosNumber();

		AppContext.getImporter().getPosRegistry().markChanged(posNumber);
		
		}
	}
}
