package unnamed;

import java.math.BigDecimal;

/**
 * Example of PrinterClient: prints one label of each product given, then reads the device info.
 * Run: java -cp "$CP" unnamed.LabelPrintExample host port "name;barcode;price" ...
 * (price with a dot, e.g. "Masło 200g;5900000000024;7.99").
 */
public class LabelPrintExample {

    public static void main(String[] args) {
        PrinterClient printer = PrinterClient.connect(args[0], Integer.parseInt(args[1]), null, "");
        try {
            for (int i = 2; i < args.length; i++) {
                String[] product = args[i].split(";");
                LabelData label = new LabelData();
                label.setName(product[0]);
                label.setBarcode(product[1]);
                label.setRetailPrice(new MoneyValue(new BigDecimal(product[2])));
                label.setUnit("szt.");
                System.out.println(product[0] + ": " + printer.printLabel(label, 1));
            }
            printer.print();
            System.out.println(printer.getInfo());
        }
        finally {
            printer.close();
        }
    }
}
