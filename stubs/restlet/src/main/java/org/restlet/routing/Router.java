// Stand-in for Restlet 2 (not served by any reachable registry): routes a call to the first attachment whose path starts the unmatched part of the request's path.
package org.restlet.routing;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.Restlet;
import org.restlet.data.Reference;
import org.restlet.resource.ServerResource;

import java.util.ArrayList;
import java.util.List;

public class Router extends Restlet {

    private final List<Object[]> routes = new ArrayList<Object[]>();

    public Router(Context context) {
    }

    /** Each request under the path gets a new object of the resource class. */
    public void attach(String path, Class<? extends ServerResource> resourceClass) {
        routes.add(new Object[]{path, resourceClass});
    }

    public void attach(Restlet restlet) {
        routes.add(new Object[]{"", restlet});
    }

    @Override
    public boolean handle(Request request, Response response) {
        String remaining = request.getResourceRef().getRemainingPart();
        for (Object[] route : routes) {
            String path = (String) route[0];
            if (!remaining.startsWith(path)) {
                continue;
            }
            Request routed = new Request(request.getMethod(), new Reference(request.getResourceRef().toString(), remaining.substring(path.length())), request.getEntity());
            if (route[1] instanceof Restlet) {
                if (((Restlet) route[1]).handle(routed, response)) {
                    return true;
                }
                continue;
            }
            try {
                ((Class<?>) route[1]).asSubclass(ServerResource.class).getDeclaredConstructor().newInstance().handle(routed, response);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            return true;
        }
        return false;
    }
}
