/*
 * Static factories that pick an importer implementation. createForType maps the Premium write
 * modes to PremiumImporter, maps the OneToOne variants to PremiumOneToOneImporter, and returns a
 * NullReceiptImporter for any other mode. The three ImportSession factories differ only in the
 * ImportMode they pass. Each of them hands back the given connection closed, because the
 * ImportSession constructor closes it.
 */
package unnamed;

public class ImportFactory {


	/**
	 * registerNumber reaches only PremiumImporter; the OneToOne importer is built without it.
	 */
	public static ReceiptImporter createForType(DocumentWriteMode documentMode, int registerNumber, DocumentSettings settings, AppLogger logger) {
		switch (documentMode) {
		case Premium_No_Write_Receipt:
		case Premium_Write_Receipt:
		case Premium_Write_Receipt_WithCustomer:
			return new PremiumImporter(documentMode, registerNumber, settings, logger);
		case Premium_OneToOne_No_Write_Receipt:
		case Premium_OneToOne_Write_Receipt:
		case Premium_OneToOne_Write_Receipt_WithCustomer:
			return new PremiumOneToOneImporter(documentMode, settings, logger);		
		default: 
			return new NullReceiptImporter();
		}
	}
	
	public static CashDeskEvents createSessionImporter(
			int registerNumber, 
			DateValue date, 
			boolean isNewDoc, 
			AppLogger logger,
			DbConnection dbConnection, String sessionName) throws CashDeskException {
		return new CashDeskSession(date, registerNumber, isNewDoc, logger, dbConnection, sessionName); 
	}	
	
	public static DocumentImporter createNoneImporter(
		boolean verifyDocs,		
		int registerNumber, 
		DateValue date, 
		boolean seriesImport, 
		AppLogger logger,
		DbConnection dbConnection, String sessionName
		) throws ImportException {
		return new ImportSession(ImportMode.None, date, verifyDocs, registerNumber, seriesImport, logger, dbConnection, sessionName); 
	}

	public static DocumentImporter createAllImporter(
			boolean verifyDocs,
			int registerNumber, 
			DateValue date, 			
			boolean seriesImport, 
			AppLogger logger,
			DbConnection dbConnection, String sessionName
			) throws ImportException {
		return new ImportSession(ImportMode.All, date, verifyDocs, registerNumber, seriesImport, logger, dbConnection, sessionName); 
	}	
	
	public static DocumentImporter createCustomerImporter(
			boolean verifyDocs,
			int registerNumber, 
			DateValue date, 
			boolean seriesImport,
			AppLogger logger,
			DbConnection dbConnection, String sessionName
			) throws ImportException {
		return new ImportSession(ImportMode.WithCustomer, date, verifyDocs, registerNumber, seriesImport, logger, dbConnection, sessionName); 
	}		

}
