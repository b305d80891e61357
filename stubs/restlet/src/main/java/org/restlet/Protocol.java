// Stand-in for Restlet 2 (not served by any reachable registry): the protocols a server speaks (HTTP only here).
package org.restlet;

public enum Protocol {
    HTTP
}
