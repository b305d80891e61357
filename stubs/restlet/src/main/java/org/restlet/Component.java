// Stand-in for Restlet 2 (not served by any reachable registry): a set of servers whose calls go to the default host.
package org.restlet;

import org.restlet.routing.VirtualHost;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Component {

    private final List<Server> servers = new ArrayList<Server>();
    private final VirtualHost defaultHost = new VirtualHost(new Context());

    public List<Server> getServers() {
        return servers;
    }

    public VirtualHost getDefaultHost() {
        return defaultHost;
    }

    public void start() throws IOException {
        for (Server server : servers) {
            server.start(defaultHost);
        }
    }

    public void stop() {
        for (Server server : servers) {
            server.stop();
        }
    }
}
