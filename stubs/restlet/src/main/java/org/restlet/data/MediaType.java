// Stand-in for Restlet 2 (not served by any reachable registry): a media type name.
package org.restlet.data;

public class MediaType {

    public static final MediaType TEXT_XML = new MediaType("text/xml");

    private final String name;

    public MediaType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
