// Stand-in for Restlet 2 (not served by any reachable registry): the status and entity sent back for a request.
package org.restlet;

import org.restlet.data.Status;
import org.restlet.representation.Representation;

public class Response {

    private Status status = Status.SUCCESS_OK;
    private Representation entity;

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public Representation getEntity() {
        return entity;
    }

    public void setEntity(Representation entity) {
        this.entity = entity;
    }
}
