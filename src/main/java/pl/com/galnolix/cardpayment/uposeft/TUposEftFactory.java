/*
 * Builds card payment services that wrap either the simulated terminal or TUposEft in the same
 * TCardPaymentServiceUpos, so callers get one service type with the given printer, print container
 * and configuration.
 */
package pl.com.galnolix.cardpayment.uposeft;

import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.cardpayment.ICardPaymentPrintContainer;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.cardpayment.ICardPaymentService;

import unnamed.ConfigReader;
import unnamed.AppLogger;

public class TUposEftFactory {
	
	public static ICardPaymentService createServiceUposEftDemo(final ConfigReader config, final ICardPaymentPrinter printer, final ICardPaymentPrintContainer printContainer) {
		TUposEftDemo upos = new TUposEftDemo();
		return new TCardPaymentServiceUpos(upos,printer, printContainer ,config);
	}	
	
	/**
	 * Reads the library path from the configuration key DllPath, defaulting to empty, and passes
	 * it with the logger to TUposEft; the demo variant takes no logger.
	 */
	public static ICardPaymentService createServiceUposEft(final ConfigReader config, final ICardPaymentPrinter printer, final ICardPaymentPrintContainer printContainer, AppLogger logger) throws ECardPaymentException {
		String dllPath	= config.readStringOrDefault("DllPath","");
		TUposEft upos = new TUposEft(dllPath, logger);
		return new TCardPaymentServiceUpos(upos, printer, printContainer, config);
	}	
}
