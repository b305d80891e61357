// Stand-in for Restlet 2 (not served by any reachable registry): an HTTP status.
package org.restlet.data;

public class Status {

    public static final Status SUCCESS_OK = new Status(200);
    public static final Status SUCCESS_CREATED = new Status(201);
    public static final Status CLIENT_ERROR_NOT_FOUND = new Status(404);
    public static final Status CLIENT_ERROR_METHOD_NOT_ALLOWED = new Status(405);
    public static final Status SERVER_ERROR_INTERNAL = new Status(500);

    private final int code;

    public Status(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
