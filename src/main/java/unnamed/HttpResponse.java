package unnamed;

/**
 * Status and body text of an HTTP reply.
 */
public class HttpResponse {

    public final int status;
    public final String body;

    public HttpResponse(int status, String body) {
        this.status = status;
        this.body = body;
    }
}
