// Stand-in for Restlet 2 (not served by any reachable registry): something that handles a call.
package org.restlet;

public abstract class Restlet {

    /** Handles the call if it is for this restlet; returns false when nothing here matched. */
    public abstract boolean handle(Request request, Response response);
}
