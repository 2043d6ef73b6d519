/*
 * Tracks per-currency totals for a cash desk session. The constructor fills current from item
 * nodes and clones each entry into snapshot. accumulate adds receipt currency lines to current,
 * net of change and optionally negated. writeSummary saves each stock and writes it to document
 * notes and to the register's status store. saveSnapshot and restoreSnapshot copy clones between
 * the two maps, so the maps never share stock objects.
 */
package unnamed;

import java.util.HashMap;
import java.util.Iterator;

class ProductStockCache {
	
	private HashMap snapshot;
	
	private HashMap current;
	final CashDeskSession owner;

	ProductStockCache(CashDeskSession owner, DataArray items) {
		this.owner = owner;
		this.current = new HashMap();
		this.snapshot = new HashMap();
		for (int i=0; i<items.size(); i++) {
			// get next item
			DataNode itemDn = (DataNode)items.get(i);			
			// create and save currency stock
			CurrencyStock stock = new CurrencyStock(itemDn);
			current.put(stock.getId(), stock);
		}
		for (Iterator it=current.values().iterator(); it.hasNext();) {
			CurrencyStock stock = (CurrencyStock)it.next();
			snapshot.put(stock.getId(), (CurrencyStock)stock.clone());
		}
	}
	
	/**
	 * Lines marked IsDefault are skipped. Net is Total minus Change, and likewise in currency:
	 * Total 50 with Change 10 adds 40, or -40 when negate is set. An unknown currency id creates a
	 * new stock, and a known one adds the amounts and takes the line's rate as the latest.
	 */
	public void accumulate(DataArray items, boolean negate) throws DataException {
		for (int i=0; i<items.size(); i++) {
			DataNode itemDn = (DataNode)items.get(i);
			if (itemDn.isTrue("IsDefault")) {
				continue;
			}
			// calculate total minus change
			DecimalValue vc_net = MoneyFactory.of(itemDn.getDecimal("Total"));
			DecimalValue vc_group_change_net		= MoneyFactory.of(itemDn.getDecimal("Change"));				
			vc_net = vc_net.subtract(vc_group_change_net);
			// calculate total in currency
			DecimalValue vc_items_total_in_currency 		= MoneyFactory.of(itemDn.getDecimal("TotalInCurrency"));
			DecimalValue vc_group_change_in_currency		= MoneyFactory.of(itemDn.getDecimal("ChangeInCurrency"));				
			vc_items_total_in_currency = vc_items_total_in_currency.subtract(vc_group_change_in_currency);
			// check sign
			if (negate) {
				vc_net = vc_net.negate();
				vc_items_total_in_currency = vc_items_total_in_currency.negate();
			}
			// get currency rate
			DecimalValue vc_rate = MoneyFactory.of(itemDn.getDecimal("CurrencyRate"));
			// update stocks
			int currencyId = MoneyFactory.of(itemDn.getText("CurrencyExtId")).toInt();
			CurrencyStock stock = (CurrencyStock)current.get(currencyId);
			if (stock == null) {
				stock = new CurrencyStock();
				stock.setId(currencyId);
				stock.setRate(vc_rate);
				stock.setTotalInCurrency(vc_items_total_in_currency);
				stock.setTotal(vc_net);
				current.put(currencyId, stock);				
			} else {
				stock.addTotalInCurrency(vc_items_total_in_currency);
				stock.addTotal(vc_net);
				stock.setRate(vc_rate);
			}
		}
	}
	
	/**
	 * All seven note slots 64 to 70 are deleted first, so slots left over from a longer earlier
	 * list do not survive.
	 */
	public void writeSummary(DbConnection dp) throws DbException {
		int docId = owner.deskState.getDocId();
		// clear currency info
		for (int i=64; i<71; i++) {
			DocNoteWriter.delete(dp, docId, i, false);
		}
		// write currencies
		int i=64;
		DecimalValue value2Dec = MoneyFactory.ZERO_AMOUNT;
		for (Iterator iter = current.values().iterator(); iter.hasNext();) {
			CurrencyStock stock = (CurrencyStock)iter.next();
			stock.setDocId(docId);
			stock.save(dp, owner.logger);
			// Each note holds "rate;total;", both written as unscaled digits at the scale of
			// ZERO_AMOUNT.
			DocNoteWriter.write(
				docId,
				i,				
				"" + stock.getRate().scaleTo(value2Dec).toBigDecimal().unscaledValue() + ";" + stock.getTotal().scaleTo(value2Dec).toBigDecimal().unscaledValue() + ";",
				dp,
				false
			);
			
			// At most seven stocks are saved and written, and HashMap order decides which ones.
			i++; if (i>70) break;
		}		
		writeBalances(dp);
	}	
	
	private void writeBalances(DbConnection dp) throws DbException {
		try {
			for (Iterator iter = current.values().iterator(); iter.hasNext();) {
				CurrencyStock stock = (CurrencyStock)iter.next();
				String name = CurrencyNames.read(stock.getId(), dp, false);
				// Currencies with no stored name get no balance entry.
				if (name.equals("")) {
					continue;
				}
				DataMap balanceDm = new DataMap();
				balanceDm.put("nazwa", name);
				balanceDm.put("kurs", stock.getRate().scaleTo(MoneyFactory.ZERO_AMOUNT).scaleTo(MoneyFactory.ZERO_AMOUNT).format("0.00"));
				balanceDm.put("stan", stock.getTotal().scaleTo(MoneyFactory.ZERO_AMOUNT).format("0.00"));
				balanceDm.put("bilans", stock.getBalance().scaleTo(MoneyFactory.ZERO_AMOUNT).format("0.00"));
				CashRegisterStatusStore.store(
						owner.registerInfo.getCashRegisterId(),					
						"" + stock.getId(),
						balanceDm,
						dp,
						"",
						false
					);  	  			
			}      
		} catch (DataException e) {
			// A DataException is rethrown as DbException, so writeSummary declares a single
			// exception type.
			throw new DbException(e.getMessage(), e);
		}		
	}

	public void saveSnapshot() {
		this.snapshot.clear();
		for (Iterator at = this.current.values().iterator(); at.hasNext();) {
			CurrencyStock ps = (CurrencyStock)at.next();
			snapshot.put(ps.getId(), (CurrencyStock)ps.clone());
		}
	}

	public void restoreSnapshot() {
		this.current.clear();
		for (Iterator at = this.snapshot.values().iterator(); at.hasNext();) {
			CurrencyStock ps = (CurrencyStock)at.next();
			current.put(ps.getId(), (CurrencyStock)ps.clone());
		}		
	}

}
