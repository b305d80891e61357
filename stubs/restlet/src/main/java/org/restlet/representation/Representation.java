// Stand-in for Restlet 2 (not served by any reachable registry): a request or response entity.
package org.restlet.representation;

import org.restlet.data.MediaType;

public abstract class Representation {

    public abstract String getText();

    public abstract MediaType getMediaType();
}
