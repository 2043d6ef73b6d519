/*
 * Named operation kinds, with UnsupportedOperation first and so at ordinal zero.
 */
package unnamed;

public
enum
OperationType
{
	UnsupportedOperation,
	UpdateShiftOpen,
	IncorrectPaymentOnShiftOpen,
	DeleteDocument,
	ReadZmiana,
	UpdateFiscalReport,
	RemoveErrorDocument,
	RemoveSummaryDocs
}
