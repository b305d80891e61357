// Stand-in for Restlet 2 (not served by any reachable registry): one HTTP request as the router and resources see it.
package org.restlet;

import org.restlet.data.Reference;
import org.restlet.representation.Representation;

public class Request {

    private final String method;
    private final Reference resourceRef;
    private final Representation entity;

    public Request(String method, Reference resourceRef, Representation entity) {
        this.method = method;
        this.resourceRef = resourceRef;
        this.entity = entity;
    }

    public String getMethod() {
        return method;
    }

    public Reference getResourceRef() {
        return resourceRef;
    }

    public Representation getEntity() {
        return entity;
    }
}
