// Stand-in for Restlet 2 (not served by any reachable registry): a resource made for one request; its @Get or @Post method answers it.
package org.restlet.resource;

import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Reference;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class ServerResource {

    private Request request;
    private Response response;

    public Reference getReference() {
        return request.getResourceRef();
    }

    public void setStatus(Status status) {
        response.setStatus(status);
    }

    /** Calls the method annotated for the request's method, a @Post one with the request entity when it takes it. */
    public void handle(Request request, Response response) {
        this.request = request;
        this.response = response;
        Class<? extends Annotation> wanted = "GET".equals(request.getMethod()) ? Get.class : "POST".equals(request.getMethod()) ? Post.class : null;
        for (Method m : getClass().getMethods()) {
            if (wanted != null && m.isAnnotationPresent(wanted)) {
                try {
                    Object result = m.getParameterTypes().length == 1 ? m.invoke(this, request.getEntity()) : m.invoke(this);
                    response.setEntity((Representation) result);
                } catch (InvocationTargetException | IllegalAccessException e) {
                    Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
                    cause.printStackTrace();
                    response.setStatus(Status.SERVER_ERROR_INTERNAL);
                    response.setEntity(new StringRepresentation(String.valueOf(cause), null));
                }
                return;
            }
        }
        response.setStatus(Status.CLIENT_ERROR_METHOD_NOT_ALLOWED);
    }
}
