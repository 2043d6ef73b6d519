// Stand-in: the replication module (pcmrepl) is not part of this program. This class only gives
// the replication resource its name.
package pl.com.galnolix.pcm72.pcmrepl;

public class ReplServiceCodes {
    public static String getResourceName() {
        return "repl";
    }
}
