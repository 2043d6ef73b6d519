/*
 * Starts the label-printer program as a child Java process on port 0, learns its port from the
 * banner line on its output, and keeps collecting its later output lines so tests can check what
 * it printed. The second test checks that PrinterClient.connect, given a driver script, still
 * connects to a port that starts listening only after the first attempt.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * PrinterClient against the label-printer stand-in (stubs/LabelPrinter.java) run as a child process.
 */
class LabelPrinterTest {

    private static Process stub;
    private static int port;
    /**
     * The reader thread writes this list while the test thread reads it, hence a copy-on-write
     * list.
     */
    private static final List<String> printed = new CopyOnWriteArrayList<>();

    @BeforeAll
    static void startStub() throws Exception {
        // The same JDK and class path run the source file directly; errors are merged into the
        // output so one reader drains both.
        stub = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
                System.getProperty("java.class.path"), "stubs/LabelPrinter.java", "0").redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(stub.getInputStream()));
        String first = out.readLine();
        // Lines before the banner are skipped, and the port follows the banner's last colon.
        while (!first.startsWith("LabelPrinter on ")) {
            first = out.readLine();
        }
        port = Integer.parseInt(first.substring(first.lastIndexOf(':') + 1));
        // The reader is a daemon thread, so it never keeps the JVM alive after the tests.
        Thread reader = new Thread(() -> out.lines().forEach(printed::add));
        reader.setDaemon(true);
        reader.start();
    }

    @AfterAll
    static void stopStub() {
        stub.destroy();
    }

    private static LabelData label(String name, String barcode, String price) {
        LabelData label = new LabelData();
        label.setName(name);
        label.setBarcode(barcode);
        label.setRetailPrice(new MoneyValue(new BigDecimal(price)));
        return label;
    }

    @Test
    void twoLabelsArePrintedAndABadBarcodeIsReportedByStatusAndDeviceInfo() throws Exception {
        PrinterClient printer = PrinterClient.connect("127.0.0.1", port, null, "");
        try {
            assertEquals("status:ok", printer.printLabel(label("Masło ekstra 200g", "5900000000024", "7.99"), 2).toString());
            assertEquals("status:ok", printer.printLabel(label("Chleb żytni", "59012344", "4.5"), 1).toString());
            // Before print() the device reports a problem; afterwards the info is clear and ends
            // with the version.
            assertFalse(printer.getInfo().hasNoProblems());
            printer.print();
            DeviceInfo info = printer.getInfo();
            assertTrue(info.hasNoProblems());
            assertTrue(info.toString().endsWith("wersja:LabelPrinter 1.0"));
            // Output lines arrive through the reader thread, so the test waits briefly before
            // counting them.
            Thread.sleep(200);
            // A count of 2 prints two lines; prices appear with a decimal comma and two places, so
            // 4.5 becomes 4,50.
            assertEquals(2, printed.stream().filter(l -> l.startsWith("DRUK Masło ekstra 200g | 5900000000024 | 7,99")).count());
            assertEquals(1, printed.stream().filter(l -> l.startsWith("DRUK Chleb żytni | 59012344 | 4,50")).count());

            // A 7-digit barcode gives error 04, and the info shows it padded with a leading zero;
            // an empty barcode with count 0 gives error 01.
            assertEquals("status:err#04", printer.printLabel(label("Śledź", "1234567", "9.99"), 1).toString());
            assertTrue(printer.getInfo().toString().startsWith("blad:Błędny kod kreskowy: 01234567\n"));
            assertEquals("status:err#01", printer.printLabel(label("Śledź", "", "9.99"), 0).toString());
        }
        finally {
            printer.close();
        }
    }

    @Test
    void aPrinterThatIsNotListeningIsConnectedAfterItsDriverHasRun() throws Exception {
        Path driver = Files.createTempFile("printer-driver", ".sh");
        Files.writeString(driver, "#!/bin/sh\nsleep 2\n");
        assertTrue(driver.toFile().setExecutable(true));
        int free;
        // A free port is found and released at once, so the first connect attempt finds nothing
        // listening.
        try (ServerSocket probe = new ServerSocket(0)) {
            free = probe.getLocalPort();
        }
        // the printer listens half a second after the first attempt failed, while its driver runs
        ServerSocket[] printerPort = new ServerSocket[1];
        // The socket opens half a second in, while the two-second driver script is still running,
        // so connect succeeds only by trying again after starting the driver.
        Thread printerStarts = new Thread(() -> {
            try {
                Thread.sleep(500);
                printerPort[0] = new ServerSocket(free);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        printerStarts.start();
        try {
            PrinterClient.connect("127.0.0.1", free, null, driver.toString()).close();
        }
        finally {
            // Joining first ensures the socket exists before it is closed.
            printerStarts.join();
            printerPort[0].close();
            Files.delete(driver);
        }
    }
}
