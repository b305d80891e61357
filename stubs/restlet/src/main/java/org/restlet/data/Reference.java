// Stand-in for Restlet 2 (not served by any reachable registry): the address of a request and the part of it that no router has matched yet.
package org.restlet.data;

public class Reference {

    private final String identifier;
    private final String remainingPart;

    public Reference(String identifier) {
        this(identifier, identifier);
    }

    public Reference(String identifier, String remainingPart) {
        this.identifier = identifier;
        this.remainingPart = remainingPart;
    }

    /** What follows the path that the routers matched, e.g. "&tp=x" for /detection2&tp=x routed at /detection2. */
    public String getRemainingPart() {
        return remainingPart;
    }

    @Override
    public String toString() {
        return identifier;
    }
}
