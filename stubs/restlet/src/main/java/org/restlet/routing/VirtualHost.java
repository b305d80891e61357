// Stand-in for Restlet 2 (not served by any reachable registry): the host of a component, routing to its attached applications in the order attached.
package org.restlet.routing;

import org.restlet.Context;

public class VirtualHost extends Router {

    public VirtualHost(Context context) {
        super(context);
    }
}
