/*
 * Status snapshot of the label printer built from an info reply: the error, warning, busy and
 * version texts are converted from the Windows charset to UTF-8 on arrival, then checked or shown
 * as text.
 */
package unnamed;

public class DeviceInfo {

    private String error = "";
    private String warning = "";
    private String busy = "";
    private String version = "";

    final PrinterClient client;

    /**
     * True only when error, warning and busy are all empty; the version text plays no part.
     */
    public boolean hasNoProblems(){

        if(this.error.length() == 0 && this.warning.length() == 0 && this.busy.length() == 0){
            return true;
        }

        return false;
    }

    DeviceInfo(PrinterClient client, String error, String warning, String busy, String version){

        this.client = client;
        this.error = BarcodeUtil.convert(error, Charsets.WINDOWS, Charsets.UTF8);
        this.warning = BarcodeUtil.convert(warning, Charsets.WINDOWS, Charsets.UTF8);
        this.busy = BarcodeUtil.convert(busy, Charsets.WINDOWS, Charsets.UTF8);
        this.version = BarcodeUtil.convert(version, Charsets.WINDOWS, Charsets.UTF8);
    }

    @Override
    public String toString(){

        return  "blad:"+ this.error +
                "\nostrzezenie:"+ this.warning +
                "\nzajety:"+ this.busy +
                "\nwersja:"+ this.version;
    }

}
