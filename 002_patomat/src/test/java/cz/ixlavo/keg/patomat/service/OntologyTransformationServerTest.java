/*
 * Starts the combined REST server once for the class and calls its routes over HTTP through call,
 * which returns the response body and stores the status code. The transform tests first post a
 * binding to /instructions and then feed the resulting instructions to another route. All tests
 * share the static component and status fields, so status must be read right after the call it
 * belongs to.
 */
package cz.ixlavo.keg.patomat.service;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.restlet.Component;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Paths;

import static org.junit.Assert.*;

/** Each route of both applications over HTTP: 007's with GET, 002's with a POST form. */
public class OntologyTransformationServerTest {

    private static final String RES = "007_patomat2/src/test/resources/";
    /**
     * Test resources are passed as file URIs resolved against the working directory.
     */
    private static final String CONF = uri("conf.owl");
    private static final String TP = uri("tp_rename.xml");
    /**
     * The pattern instance binds ?A to Paper and ?B to AcceptedPaper in the conf ontology, and the
     * rename tests expect AcceptedPaper to become AcceptedPaperItem.
     */
    private static final String INSTANCE = "<pattern_instance ontology=\"" + CONF + "\"><binding placeholder=\"?A\">Paper</binding>"
            + "<binding placeholder=\"?B\">AcceptedPaper</binding></pattern_instance>";
    private static Component component;
    /**
     * This holds the status of the most recent call only.
     */
    private static int status;

    private static String uri(String name) {
        return Paths.get(RES + name).toUri().toString();
    }

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets the operating system pick a free port. call reads the actual port back from
        // the server.
        component = OntologyTransformationServer.start(0);
    }

    @AfterClass
    public static void stop() {
        component.stop();
    }

    /** GET path&amp;key=value&amp;… when post is false, else POST the pairs as a form to path. */
    private static String call(boolean post, String path, String... pairs) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            // For GET every pair, including the first, is prefixed with '&' and appended directly
            // to the path. For POST the first pair has no separator. For example, GET "/x" with
            // "a", "b c" gives "/x&a=b+c", because URLEncoder encodes a space as '+'.
            form.append(form.length() > 0 || !post ? "&" : "").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        // The pairs go into the URL only for GET; a POST sends them as the body below.
        URL url = new URL("http://localhost:" + component.getServers().get(0).getPort() + path + (post ? "" : form));
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        if (post) {
            // Requesting output makes HttpURLConnection send a POST with the form as its body.
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
        }
        // getResponseCode sends the request and blocks until the response arrives.
        status = c.getResponseCode();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // For a status of 400 or above, getInputStream would throw, so the error stream is read
        // instead. The error stream can be null, which the loop guards against.
        try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
            byte[] b = new byte[8192];
            // The loop reads until the stream returns -1; a stream that is null yields an empty
            // body.
            for (int n; in != null && (n = in.read(b)) > 0; ) body.write(b, 0, n);
        }
        return body.toString("UTF-8");
    }

    /**
     * These instructions feed the transform tests, so every one of those tests depends on
     * /instructions working.
     */
    private static String postInstructions() throws Exception {
        return call(true, "/instructions", "tp", TP, "binding", INSTANCE);
    }

    @Test
    public void detection2() throws Exception {
        String r = call(false, "/detection2", "tp", TP, "ontology", CONF);
        assertEquals(201, status);
        assertTrue(r.startsWith("<query_results>"));
        assertTrue(r.contains("<binding placeholder=\"?B\">AcceptedPaper</binding>"));
    }

    @Test
    public void detection() throws Exception {
        // The POST detection route is expected to bind ?B to PhDStudent, while /detection2 on the
        // same inputs binds AcceptedPaper.
        assertTrue(call(true, "/detection", "tp", TP, "ontology", CONF).contains("<binding placeholder=\"?B\">PhDStudent</binding>"));
    }

    @Test
    public void instructions2() throws Exception {
        assertTrue(call(false, "/instructions2", "tp", TP, "binding", INSTANCE).contains("<rename type=\"Class\" original_name=\"AcceptedPaper\">AcceptedPaperItem</rename>"));
    }

    @Test
    public void instructions() throws Exception {
        assertTrue(postInstructions().startsWith("<instructions ontology=\"" + CONF + "\""));
    }

    @Test
    public void transform2() throws Exception {
        // The transformed ontology must contain an IRI ending in "#AcceptedPaperItem".
        assertTrue(call(false, "/transform2", "ontology", CONF, "instructions", postInstructions(), "strategy", "progressive").contains("#AcceptedPaperItem\""));
    }

    @Test
    public void transform() throws Exception {
        assertTrue(call(true, "/transform", "ontology", CONF, "instructions", postInstructions(), "strategy", "conservative").contains("#AcceptedPaperItem\""));
    }

    @Test
    public void service2() throws Exception {
        assertTrue(call(false, "/service2", "ontology", CONF, "tp", TP, "binding", INSTANCE, "strategy", "radical").contains("#AcceptedPaperItem\""));
    }

    @Test
    public void service() throws Exception {
        assertTrue(call(true, "/service", "ontology", CONF, "tp", TP, "binding", INSTANCE, "strategy", "progressive").contains("#AcceptedPaperItem\""));
    }

    @Test
    public void transformPatternInstances2() throws Exception {
        String r = call(true, "/transformPatternInstances2", "ontology", CONF, "tp", TP, "binding", "<query_results>" + INSTANCE + "</query_results>", "strategy", "progressive");
        assertTrue(r.contains("#AcceptedPaperItem\""));
        // After the transformation the old name must no longer appear as a full IRI.
        assertFalse(r.contains("#AcceptedPaper\""));
    }

    @Test
    public void queryMarkerAndValuelessParameter() throws Exception {
        // The path already holds "?postagger", so the pairs follow as "&tp=…&ontology=…". The
        // result and the 201 status must match a plain /detection2 call.
        assertTrue(call(false, "/detection2?postagger", "tp", TP, "ontology", CONF).contains("<binding placeholder=\"?B\">AcceptedPaper</binding>"));
        assertEquals(201, status);
    }

    @Test
    public void strategyLeftOut() throws Exception {
        // Every route is called without "strategy" and must still produce the renamed entity.
        String instructions = postInstructions();
        assertTrue(call(true, "/transform", "ontology", CONF, "instructions", instructions).contains("#AcceptedPaperItem\""));
        assertTrue(call(false, "/transform2", "ontology", CONF, "instructions", instructions).contains("#AcceptedPaperItem\""));
        assertTrue(call(true, "/service", "ontology", CONF, "tp", TP, "binding", INSTANCE).contains("#AcceptedPaperItem\""));
        assertTrue(call(false, "/service2", "ontology", CONF, "tp", TP, "binding", INSTANCE).contains("#AcceptedPaperItem\""));
        assertTrue(call(true, "/transformPatternInstances2", "ontology", CONF, "tp", TP, "binding", "<query_results>" + INSTANCE + "</query_results>").contains("#AcceptedPaperItem\""));
    }

    @Test
    public void missingParameterAndUnknownPath() throws Exception {
        // Without "ontology", /detection2 returns an empty result document, while /instructions2
        // without "binding" gives 500 and an unknown path gives 404.
        assertEquals("<query_results>\n</query_results>\n", call(false, "/detection2", "tp", TP));
        call(false, "/instructions2", "tp", TP);
        assertEquals(500, status);
        call(false, "/nothing");
        assertEquals(404, status);
    }
}
