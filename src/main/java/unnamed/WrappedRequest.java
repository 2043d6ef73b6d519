/*
 * Adapts a ResourceRequest to ServerRequest by delegating getData, so dispatch code sees request
 * data only.
 */
package unnamed;

class WrappedRequest implements ServerRequest {
    private ResourceRequest request = null;
    
    WrappedRequest(ResourceRequest request) {
        this.request = request;
    }
    
    @Override
    public DataNode getData() {
        return this.request.getData();
    }
}
