package pl.com.galnolix.cardpayment.uposeft;

import unnamed.ShopInfo;

/**
 * Dane wejściowe sprzedaży lub zwrotu; kwota w groszach
 */
interface ISaleInput {
	int getAmountTransaction();
	int getPOSNumber();
	int getPOSTransactionNumber();
	String getCashierName();
	ShopInfo getShopInfo();
}
