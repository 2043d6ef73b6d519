/*
 * Builds, once at class load, a lookup table that turns each RequestType constant into a fixed
 * case number from 1 to 169, so code can branch on requestTypeOrdinals[type.ordinal()] with
 * numbers that stay the same however the enum's constants are ordered. The static initializer
 * sizes the array from the enum, then fills one slot per constant, each inside its own try block
 * that swallows NoSuchFieldError. The only state is the shared static array. It is complete before
 * other code can read it, because the JVM runs a class's static initializer once and makes other
 * threads wait until it finishes.
 */
package unnamed;

// Switch case indices for RequestType constants, indexed by ordinal.
class RequestTypeSwitchMap
    {
    /**
     * Despite its name, each slot holds a case number rather than an ordinal: the index is a
     * constant's ordinal and the value is the number assigned below. A slot left at 0 means the
     * constant at that ordinal has no block in this initializer, and since assigned numbers start
     * at 1, 0 never collides with a real case. The final modifier fixes only the array reference,
     * which is why the static block can write the slots. A lookup is one ordinal() call and one
     * array read.
     */
    static final int[] requestTypeOrdinals;
    static {
        // Calling values() first makes the JVM initialize RequestType, so its constants exist
        // before any block below reads them. Using values().length makes the array exactly as long
        // as the enum actually loaded, so every ordinal() result is a valid index and no store
        // below can go out of bounds. Java zero-fills a new int array, which is what gives
        // unlisted constants their 0. Example: an enum of 200 constants yields slots 0 to 199, and
        // any of them without a block reads 0.
        requestTypeOrdinals = new int[RequestType.values().length];
        
        // Each mapping sits in its own try block because the JVM resolves the reference to
        // RequestType.dataExchangeObject at run time, and if the loaded RequestType has no such
        // constant, resolution throws NoSuchFieldError. Catching it here skips just this one
        // entry. If the error escaped, the static initializer would end abruptly, the class would
        // be marked as failed, and every later use of RequestTypeSwitchMap would throw
        // NoClassDefFoundError.
        try {
            // The slot is chosen by the constant's ordinal, not by where this block sits, so the
            // case number follows the constant. Example: if dataExchangeObject were the fifth
            // constant declared in RequestType, its ordinal would be 4 and this line would set
            // slot 4 to 1.
            requestTypeOrdinals[RequestType.dataExchangeObject.ordinal()] = 1;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        // A failure in one block never disturbs another. If readProductStock were absent from the
        // loaded enum, the lookup would throw before any store, earlier slots would keep their
        // values, and execution would continue with the next block. No slot is left empty for the
        // missing constant, because it has no ordinal in that enum at all.
        try {
            requestTypeOrdinals[RequestType.readProductStock.ordinal()] = 2;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            // Reordering RequestType changes ordinals but not the numbers stored here. Example: if
            // readAllProductStock moved from ordinal 2 to ordinal 40, the 3 would move from slot 2
            // to slot 40, and a lookup through readAllProductStock.ordinal() would still return 3.
            requestTypeOrdinals[RequestType.readAllProductStock.ordinal()] = 3;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            // The numbers are tied to the order of these blocks, not to the enum. Inserting a new
            // block here and renumbering the rest would shift every later value by one, so echo
            // would read 5 instead of 4, and any switch built on these numbers would have to
            // change in step.
            requestTypeOrdinals[RequestType.echo.ordinal()] = 4;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.readMW.ordinal()] = 5;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.notifySavedDocument.ordinal()] = 6;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            // Only NoSuchFieldError is caught. Any other error raised while the initializer runs
            // leaves the static block, and the class fails to load.
            requestTypeOrdinals[RequestType.saveDocument.ordinal()] = 7;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.readBarcodeFormats.ordinal()] = 8;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.readCategories.ordinal()] = 9;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.readCurrencies.ordinal()] = 10;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.readCurrencyRates.ordinal()] = 11;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.readCustomersByTime.ordinal()] = 12;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.readCustomersByTimePaczka.ordinal()] = 13;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.readCustomerCardFormats.ordinal()] = 14;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.readDiscountLevel.ordinal()] = 15;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.readDocNumberFormats.ordinal()] = 16;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.readOperators.ordinal()] = 17;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.readProfiles.ordinal()] = 18;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.readPaymentForms.ordinal()] = 19;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.readPricePlanProducts.ordinal()] = 20;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.readProductGroups.ordinal()] = 21;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.readShopInfo.ordinal()] = 22;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.readCompanyInfo.ordinal()] = 23;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.isAllDocsOneCommentList.ordinal()] = 24;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.readCommentForDoc.ordinal()] = 25;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            // The lookup and the store happen in one statement, so a NoSuchFieldError is raised
            // before the array is touched, and a failed block never writes its slot.
            requestTypeOrdinals[RequestType.readDataForGastroSet.ordinal()] = 26;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.readCommentsForPayIn.ordinal()] = 27;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.readCommentsForPayOut.ordinal()] = 28;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.readCommentsForInvoiceForReceipt.ordinal()] = 29;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.readCommentsForReceiptRefund.ordinal()] = 30;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.readCommentsForInternalDeliveryCorrection.ordinal()] = 31;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.readCommentsForDomesticRelease.ordinal()] = 32;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.readUnitNames.ordinal()] = 33;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.readVatRates.ordinal()] = 34;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            // Only this block's literal decides the number a constant receives. Its position in
            // RequestType and the length of the enum have no effect. Example: if the enum gained
            // ten new constants ahead of getInfoAllocateProductGroupOnPos, its ordinal would rise
            // by ten while the stored value stayed 35.
            requestTypeOrdinals[RequestType.getInfoAllocateProductGroupOnPos.ordinal()] = 35;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.readFormulaPatterns.ordinal()] = 36;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.readProductShiftPatterns.ordinal()] = 37;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.readPos.ordinal()] = 38;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.readProductsByAsort.ordinal()] = 39;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.readProductsByTime.ordinal()] = 40;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.readProductsByTimePaczka.ordinal()] = 41;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.readProductsToDeleteByAsort.ordinal()] = 42;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.readRulesDiscountLoyaltySystem.ordinal()] = 43;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.sendCorrectionFormula.ordinal()] = 44;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.sendDailyFiscalReport.ordinal()] = 45;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.sendDomesticRelease.ordinal()] = 46;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.sendExternalRelease.ordinal()] = 47;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.sendFormula.ordinal()] = 48;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            // A constant the loaded enum has but that no block names keeps 0 in its slot. Example:
            // a RequestType constant at ordinal 170 with no block here would read
            // requestTypeOrdinals[170] == 0 and so match none of the numbers 1 to 169.
            requestTypeOrdinals[RequestType.sendInvoice.ordinal()] = 49;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.sendReceipt.ordinal()] = 50;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.sendStanStacji.ordinal()] = 51;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.sendReceiptBill.ordinal()] = 52;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.sendReceiptRefund.ordinal()] = 53;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.sendServiceReceipt.ordinal()] = 54;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.sendShiftClearingDoc.ordinal()] = 55;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.signalPosPremiumExportCompleted.ordinal()] = 56;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.startDbxSessionAsPrinter.ordinal()] = 57;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            // Ordinals are unique within an enum, so two different constants never share a slot.
            // If the same constant were named in two blocks, the later assignment would overwrite
            // the earlier one, and only the later block's number would remain.
            requestTypeOrdinals[RequestType.stopDbxSession.ordinal()] = 58;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.readServiceReceiptsOnMarketDb.ordinal()] = 59;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.sendExternalDelivery.ordinal()] = 60;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.sendInternalDelivery.ordinal()] = 61;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.sendInternalDeliveryCorrection.ordinal()] = 62;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.sendWaste.ordinal()] = 63;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.sendInventory.ordinal()] = 64;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.getExternalDelivery.ordinal()] = 65;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.getPW.ordinal()] = 66;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.getRW.ordinal()] = 67;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.getZwrotDoDostawy.ordinal()] = 68;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.getZamowienieWewnetrzne.ordinal()] = 69;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            // The empty catch records nothing. When getMW is absent, no slot ever holds 70, and no
            // count or log notes that the entry was skipped.
            requestTypeOrdinals[RequestType.getMW.ordinal()] = 70;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.getWZ.ordinal()] = 71;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.getObrotOpakowaniami.ordinal()] = 72;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.getReklamacja.ordinal()] = 73;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.getContract.ordinal()] = 74;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.sendInternalIssue.ordinal()] = 75;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.sendExternalIssue.ordinal()] = 76;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.sendObrotOpakowaniami.ordinal()] = 77;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.sendReclamation.ordinal()] = 78;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.sendZamowienieWewnetrzne.ordinal()] = 79;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.sendExternalDeliveryCorrection.ordinal()] = 80;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            // Names are matched when this class runs, not when RequestType changes. If RequestType
            // were rebuilt with getInventory renamed while this class was not, the old name would
            // no longer resolve, this block would be skipped, and the renamed constant would read
            // 0.
            requestTypeOrdinals[RequestType.getInventory.ordinal()] = 81;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.getExternalDeliveryCorrection.ordinal()] = 82;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.readConfigParamsForPos.ordinal()] = 83;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.readPointsRuleLoyaltySystem.ordinal()] = 84;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.readWebRulesDiscountLoyaltySystem.ordinal()] = 85;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.sendCustomer.ordinal()] = 86;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.sendProduct.ordinal()] = 87;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.sendZwrotDoDostawcy.ordinal()] = 88;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.sendPrzesuniecieTowarowPrzecenionych.ordinal()] = 89;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.getWaste.ordinal()] = 90;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.sendVignetteDoc.ordinal()] = 91;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.sendOperator.ordinal()] = 92;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.readCustomerSaleLimitInfo.ordinal()] = 93;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.sendFifo.ordinal()] = 94;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.sendLotClear.ordinal()] = 95;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.sendLotStore.ordinal()] = 96;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            // Field resolution compares names exactly, including case, so this reference is
            // satisfied only by a loaded RequestType constant spelled ReadDokumentZmianaVat with
            // that capital first letter. Any other spelling is treated like a missing constant.
            requestTypeOrdinals[RequestType.ReadDokumentZmianaVat.ordinal()] = 97;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.sendZamowienieZewnetrzne.ordinal()] = 98;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.documentCounterIncAndRead.ordinal()] = 99;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.documentCounterRead.ordinal()] = 100;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.quantityIsAvailable.ordinal()] = 101;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.quantityLock.ordinal()] = 102;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.quantityRead.ordinal()] = 103;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.quantityRemove.ordinal()] = 104;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.quantityRemoveLocked.ordinal()] = 105;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.quantityUnlock.ordinal()] = 106;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.readAirportData.ordinal()] = 107;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            // The stored value is independent of the name, so constants with similar names, such
            // as sendReceiptRefund at 53 and this one at 108, get numbers that follow block order
            // only.
            requestTypeOrdinals[RequestType.sendReceiptRefundInvoice.ordinal()] = 108;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.mmBlockDocumentToEdit.ordinal()] = 109;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.sendExceptionTab.ordinal()] = 110;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.sendAndReadTime.ordinal()] = 111;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.readCashOutForLatestShift.ordinal()] = 112;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.getPartieTowaru.ordinal()] = 113;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.isInventoryLotCleared.ordinal()] = 114;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.readMMDocParam.ordinal()] = 115;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.readImagesForConfig.ordinal()] = 116;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.readLotProfiles.ordinal()] = 117;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.sendMonitoringTypeDef.ordinal()] = 118;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.sendMonitoringOperation.ordinal()] = 119;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.sendMonitoringValChange.ordinal()] = 120;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.sendPartClearingDoc.ordinal()] = 121;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            // The table is written only inside this static block, and nothing in this class
            // changes a slot afterwards. After initialization, every read for a given ordinal
            // returns the same number for as long as the class stays loaded.
            requestTypeOrdinals[RequestType.readConfigParams.ordinal()] = 122;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.readReceipt.ordinal()] = 123;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.readDocuments.ordinal()] = 124;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.readCustomerAccount.ordinal()] = 125;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.sendPosDbUUID.ordinal()] = 126;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.rcpEventSend.ordinal()] = 127;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.clPosLoginRequest.ordinal()] = 128;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.clPosRegister.ordinal()] = 129;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.clPosUnRegister.ordinal()] = 130;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.clPosInitExchangeSession.ordinal()] = 131;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            // The full path for one entry: if initDbVatRate had ordinal 131 in the loaded enum,
            // this line would store 132 at index 131, and a later read of
            // requestTypeOrdinals[RequestType.initDbVatRate.ordinal()] would return 132.
            requestTypeOrdinals[RequestType.initDbVatRate.ordinal()] = 132;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.initDbUnitName.ordinal()] = 133;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.initDbRegula.ordinal()] = 134;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.initDbCurrency.ordinal()] = 135;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.initDbPaymentForm.ordinal()] = 136;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.initDbBarcodeFormat.ordinal()] = 137;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.initDbProductGroup.ordinal()] = 138;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.localParamWrite.ordinal()] = 139;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            // The array length comes from values(), not from the highest number here, so a loaded
            // enum with fewer constants than there are blocks still works. The table is simply
            // shorter, and the blocks for the constants it lacks are skipped.
            requestTypeOrdinals[RequestType.localParamRead.ordinal()] = 140;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.initDbProductGroupTree.ordinal()] = 141;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.readReceiptFooter.ordinal()] = 142;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.clPosVerifyConnect.ordinal()] = 143;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.clPosStartDataExchange.ordinal()] = 144;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.readMinimarketDok.ordinal()] = 145;
            } 
        catch (NoSuchFieldError ex) { }
        
        
        try {
            requestTypeOrdinals[RequestType.readInternalOrderFromCustomer.ordinal()] = 146;
            } 
        catch (NoSuchFieldError ex) { }
        try {
            requestTypeOrdinals[RequestType.readMinimarketPozDok.ordinal()] = 147;
            } 
        catch (NoSuchFieldError ex) { }
        
        try {
            requestTypeOrdinals[RequestType.readWojewodztwa.ordinal()] = 148;
            } 
        catch (NoSuchFieldError ex) { }
        try {
            requestTypeOrdinals[RequestType.readKraje.ordinal()] = 149;
            } 
        catch (NoSuchFieldError ex) { }
        try {
            requestTypeOrdinals[RequestType.readCategoryGroups.ordinal()] = 150;
            } 
        catch (NoSuchFieldError ex) { }
        
        try {
            requestTypeOrdinals[RequestType.sendInvoiceVAT.ordinal()] = 151;
            } 
        catch (NoSuchFieldError ex) { }
        
        try {
            requestTypeOrdinals[RequestType.initDbGastroSet.ordinal()] = 152;
            } 
        catch (NoSuchFieldError ex) { }
        
        //eKopie
        try {
            // These two entries continue the single running sequence with 153 and 154 rather than
            // starting a separate range, so the grouping comment above them does not change the
            // numbers read back.
            requestTypeOrdinals[RequestType.sendEKopiaRaportuFiskalnego.ordinal()] = 153;
            } 
        catch (NoSuchFieldError ex) { }
        try {
            requestTypeOrdinals[RequestType.deleteEKopieRaportuFiskalnego.ordinal()] = 154;
            } 
        catch (NoSuchFieldError ex) { }
        
            try {
            requestTypeOrdinals[RequestType.initDbCustomerCardFormat.ordinal()] = 155;
            } 
        catch (NoSuchFieldError ex) { }
        
        try {
            requestTypeOrdinals[RequestType.initDbDiscountLevel.ordinal()] = 156;
            } 
        catch (NoSuchFieldError ex) { }
            
            
            try {

            // From here the blocks are indented differently, but each one still does one lookup
            // and one store and swallows only NoSuchFieldError, like those above.
            requestTypeOrdinals[RequestType.readBarcode.ordinal()] = 157;

            }
            catch(NoSuchFieldError ex) {}
                                                                  
            try {

            requestTypeOrdinals[RequestType.readConsent.ordinal()] = 158;

            }
            catch(NoSuchFieldError ex) {}
           
            try {

            requestTypeOrdinals[RequestType.readPersonType.ordinal()] = 159;

            }
            catch(NoSuchFieldError ex) {}
           
            try {

            requestTypeOrdinals[RequestType.readConsentStatus.ordinal()] = 160;

            }
            catch(NoSuchFieldError ex) {}
           
            try {

            requestTypeOrdinals[RequestType.readKomplety.ordinal()] = 161;

            }
            catch(NoSuchFieldError ex) {}
           
            try {

            requestTypeOrdinals[RequestType.readArticle.ordinal()] = 162;

            }
            catch(NoSuchFieldError ex) {}
           
            try {

            requestTypeOrdinals[RequestType.zapiszDokument.ordinal()] = 163;

            }
            catch(NoSuchFieldError ex) {}
           
            try {

            requestTypeOrdinals[RequestType.readMagazyny.ordinal()] = 164;

            }
            catch(NoSuchFieldError ex) {}
           
            try {

            requestTypeOrdinals[RequestType.readDefinicjeKodu.ordinal()] = 165;

            }
            catch(NoSuchFieldError ex) {}
           
            try {

            // Every block runs in the same single pass, in the order written. Because distinct
            // constants write distinct slots, that order affects only which missing constant is
            // met first, never the final contents of the table.
            requestTypeOrdinals[RequestType.readBanks.ordinal()] = 166;

            }
            catch(NoSuchFieldError ex) {}
           
           
             try {

            requestTypeOrdinals[RequestType.readFakturaDoZwrotu.ordinal()] = 167;

            }
            catch(NoSuchFieldError ex) {}
            
            
             try {

            requestTypeOrdinals[RequestType.odczytajDokumenty.ordinal()] = 168;

            }
            catch(NoSuchFieldError ex) {}
            
             try {

            // 169 is the highest number assigned. The values run from 1 to 169 with none skipped
            // and none repeated, so a constant added to this table would take 170 to stay distinct
            // from every existing case and from the 0 of unlisted constants.
            requestTypeOrdinals[RequestType.aktualizujDokument.ordinal()] = 169;
             

            }
            catch(NoSuchFieldError ex) {}

        }
    }
