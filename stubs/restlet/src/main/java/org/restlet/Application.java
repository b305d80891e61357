// Stand-in for Restlet 2 (not served by any reachable registry): an application whose inbound root is built once by createInboundRoot.
package org.restlet;

public abstract class Application extends Restlet {

    private final Context context = new Context();
    private Restlet inboundRoot;

    public Context getContext() {
        return context;
    }

    public abstract Restlet createInboundRoot();

    @Override
    public synchronized boolean handle(Request request, Response response) {
        if (inboundRoot == null) {
            inboundRoot = createInboundRoot();
        }
        return inboundRoot.handle(request, response);
    }
}
