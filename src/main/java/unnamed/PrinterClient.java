/*
 * Line-based client for a label printer over one TCP socket. connect opens the socket, optionally
 * starts a local driver program and retries once; each request method builds a Message, writes its
 * text plus a newline, and reads one Message reply from the same input stream. Failures are
 * rethrown as a plain Exception wrapping the cause, which SneakyThrows lets pass without a throws
 * clause.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import lombok.SneakyThrows;

public class PrinterClient {

    private Socket socket = null;
    private OutputStream output = null;
    private InputStream input = null;

    private AppLogger handler = null;

    /**
     * Opens the socket and caches both streams; if any step fails, a socket that was already
     * opened is closed before the error is rethrown, so a failed attempt leaves no connection
     * behind.
     */
    @SneakyThrows
    private PrinterClient(String ip, int port, AppLogger handler){

        try{
            this.socket = new Socket(ip, port);
            this.output = this.socket.getOutputStream();
            this.input = this.socket.getInputStream();

            this.handler = handler;
        }
        catch(Throwable t){

            if(this.socket != null){
                this.socket.close();
            }

            throw new Exception(t.getMessage(), t);
        }

    }

    /**
     * Tries to connect once. If that fails and the driver path is empty, the first error is
     * rethrown. Otherwise the program at that path is started and, once it has ended or run for
     * 5 s, exactly one more connection is tried, whose failure reaches the caller. The path is only read after a failure, and a null
     * path would throw NullPointerException there.
     */
    @SneakyThrows
    public static PrinterClient connect(String ip, int port, AppLogger handler, String printerDriverPath){

        try{

            return new PrinterClient(ip, port, handler);
        }
        catch(Throwable t0){

            if(printerDriverPath.length() == 0){

                throw new Exception(t0.getMessage(), t0);
            }
            else{

                Process p = Runtime.getRuntime().exec(new String[]{printerDriverPath});

                //Czekamy
                long startTime = System.currentTimeMillis();

                // Polls every 100 ms, so the wait can run slightly past 5 s, and it ends early
                // once the started program exits; the program is not stopped when the wait times
                // out.
                while(p.isAlive()){

                    Thread.sleep(100);

                    long endTime = System.currentTimeMillis();
                    if(endTime - startTime > 5000){

                        break;
                    }
                }

                return new PrinterClient(ip, port, handler);
            }
        }
    }

    /**
     * Closing the socket also closes its streams; an IOException is only printed, never passed to
     * the caller.
     */
    public void close(){

        try{
            if(this.socket != null){
                this.socket.close();
            }
        }
        catch(IOException ioe){

            ioe.printStackTrace();
        }
    }

    /**
     * Sends one command and blocks until MessageReader has produced one reply from the socket
     * input, so requests and replies pair up strictly in call order.
     */
    @SneakyThrows
    private Message exchange(final Message command, long delay){

        try{

            // writeBytes writes only the low eight bits of each char, so the command text must
            // already hold single-byte characters; LabelData converts its texts to
            // Charsets.WINDOWS beforehand.
            DataOutputStream dataOutput = new DataOutputStream(this.socket.getOutputStream());
            dataOutput.writeBytes(command.toString() + "\n");

            this.output.flush();

            MessageReader reader = new MessageReader(this.input);

            return new Message(reader);
        }
        catch(Throwable t){

            throw new Exception(t.getMessage(), t);
        }
    }

    @SneakyThrows
    public DeviceInfo getInfo(){

        try{

            Message command = new Message();

            command.putString("info", "");

            // The reply is expected to hold an info array whose first element carries the four
            // status texts read below.
            Message response = this.exchange(command, 0).getArray("info").getMessage(0);

            return new DeviceInfo(this, response.getString("blad"), response.getString("ostrzezenie"), response.getString("zajety"), response.getString("wersja"));
        }
        catch(Throwable t){

            throw new Exception(t.getMessage(), t);
        }
    }

    @SneakyThrows
    public LabelResponse printLabel(LabelData label, int quantity){

        try{

            Message labelMessage = new Message();
            // The label's fields go under fields, and the copy count goes under params as ilosc,
            // separate from the label's own quantity field.
            label.toMessage(labelMessage);

            Message paramsMessage = new Message();
            paramsMessage.putString("ilosc", Integer.toString(quantity));

            Message command = new Message();
            command.putMessage("params", paramsMessage);
            command.putMessage("fields", labelMessage);

            Message response = this.exchange(command, 0);

            return new LabelResponse(this, response.getString("status"));
        }
        catch(Throwable t){

            throw new Exception(t.getMessage(), t);
        }
    }

    @SneakyThrows
    public void print(){

        try{

            Message command = new Message();

            command.putString("order", "drukuj");

            // Only the order drukuj is sent; the reply is still read, keeping the next request
            // paired with its own reply, but its content is dropped.
            this.exchange(command, 0);
        }
        catch(Throwable t){

            throw new Exception(t.getMessage(), t);
        }
    }
}
