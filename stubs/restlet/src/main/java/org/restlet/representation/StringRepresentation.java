// Stand-in for Restlet 2 (not served by any reachable registry): an entity held as text.
package org.restlet.representation;

import org.restlet.data.MediaType;

public class StringRepresentation extends Representation {

    private final String text;
    private final MediaType mediaType;

    public StringRepresentation(CharSequence text, MediaType mediaType) {
        this.text = text == null ? null : text.toString();
        this.mediaType = mediaType;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public MediaType getMediaType() {
        return mediaType;
    }
}
