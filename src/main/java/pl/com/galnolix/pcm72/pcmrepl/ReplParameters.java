// Stand-in: the replication module (pcmrepl) is not part of this program. This class only lets
// ResourceFactory.createReplResource pass replication parameters on; it carries none.
package pl.com.galnolix.pcm72.pcmrepl;

public class ReplParameters {
}
