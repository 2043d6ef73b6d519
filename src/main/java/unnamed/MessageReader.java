package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads exactly one JSON object from a stream, byte by byte, so nothing after it is taken from
 * the stream. Each byte is one char (ISO-8859-1); text before the opening brace is skipped.
 */
public class MessageReader {

    private final InputStream input;

    public MessageReader(InputStream input) {
        this.input = input;
    }

    String read() throws IOException {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        int depth = 0;
        boolean inString = false;
        boolean escaped = false;
        while (true) {
            int b = input.read();
            if (b < 0) {
                throw new EOFException("Koniec strumienia przed końcem komunikatu");
            }
            if (depth == 0 && b != '{') {
                continue;
            }
            text.write(b);
            if (escaped) {
                escaped = false;
            } else if (inString) {
                escaped = b == '\\';
                inString = b != '"';
            } else if (b == '"') {
                inString = true;
            } else if (b == '{' || b == '[') {
                depth++;
            } else if (b == '}' || b == ']') {
                depth--;
                if (depth == 0) {
                    return text.toString(StandardCharsets.ISO_8859_1);
                }
            }
        }
    }
}
