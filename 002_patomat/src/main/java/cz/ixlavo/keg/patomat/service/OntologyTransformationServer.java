package cz.ixlavo.keg.patomat.service;

import org.restlet.Component;
import org.restlet.Protocol;
import org.restlet.Server;

/**
 * Starts the REST services on localhost, at the port given by the system property patomat.port
 * (default 8182): the paths of 007's application (/detection2, …) and of this module's (/detection,
 * …). 007's application is attached first, so its longer paths are matched before this module's.
 */
public class OntologyTransformationServer {

	public static Component start(int port) throws Exception {
		Component component = new Component();
		component.getServers().add(new Server(Protocol.HTTP, port));
		component.getDefaultHost().attach(new cz.ixlavo.keg.patomat2.service.OntologyTransformationApplication());
		component.getDefaultHost().attach(new OntologyTransformationApplication());
		component.start();
		return component;
	}

	public static void main(String[] args) throws Exception {
		Component component = start(Integer.getInteger("patomat.port", 8182));
		System.out.println("Serving on http://localhost:" + component.getServers().get(0).getPort() + "/");
	}
}
