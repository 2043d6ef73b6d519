/*
 * Result of one printLabel call, built from the reply's status text: ok marks success, and the
 * known err codes map to a ResponseStatus2 value. A copy of the text converted to UTF-8 is kept
 * for toString.
 */
package unnamed;

public class LabelResponse {

    final PrinterClient client;

    private String statusText = "";
    private boolean ok = false;

    private ResponseStatus2 status = ResponseStatus2.ServerBusy;

    LabelResponse(PrinterClient client, String status){

        this.client = client;
        this.statusText = BarcodeUtil.convert(status, Charsets.WINDOWS, Charsets.UTF8);

        // Matching ignores case, so OK or Ok also count as success; the test uses the raw status,
        // not the converted copy.
        if(status.equalsIgnoreCase("ok")){

            this.ok = true;
        }
        else{

            this.ok = false;

            // Codes err#00 to err#05 each pick one category; for ok or any other text the category
            // stays at its initial ServerBusy, so the category alone cannot tell success apart
            // from an unknown code.
            if(status.equalsIgnoreCase("err#00")){

                this.status = ResponseStatus2.ServerBusy;
            }
            else if(status.equalsIgnoreCase("err#01")){

                this.status = ResponseStatus2.DataError;
            }
            else if(status.equalsIgnoreCase("err#02")){

                this.status = ResponseStatus2.JsonNotRecognized;
            }
            else if(status.equalsIgnoreCase("err#03")){

                this.status = ResponseStatus2.OrderNotRecognized;
            }
            else if(status.equalsIgnoreCase("err#04")){

                this.status = ResponseStatus2.LabelDataError;
            }
            else if(status.equalsIgnoreCase("err#05")){

                this.status = ResponseStatus2.LabelFormatUnknown;
            }
        }
    }

    @Override
    public String toString(){

        return "status:"+ this.statusText;
    }

}
