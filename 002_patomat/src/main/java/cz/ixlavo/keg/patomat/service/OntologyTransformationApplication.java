/*
 * A Restlet application that maps four URL paths to resource classes for pattern detection,
 * instruction generation, transformation and the service endpoint.
 */
package cz.ixlavo.keg.patomat.service;

import cz.ixlavo.keg.patomat2.detection.service.OntologyPatternDetectionResource;
import cz.ixlavo.keg.patomat2.transformation.pattern.service.InstructionGeneratorResource;
import cz.ixlavo.keg.patomat2.transformation.pattern.service.OntologyTransformationResource;
import cz.ixlavo.keg.patomat2.transformation.pattern.service.OntologyTransformationServiceResource;

import org.restlet.Application;
import org.restlet.Restlet;
import org.restlet.routing.Router;

public class OntologyTransformationApplication extends Application {
	public Restlet createInboundRoot(){
		// The router is built on this application's context. Each attach maps a path to a resource
		// class rather than an instance, so Restlet creates the resource for each matching
		// request.
		Router router = new Router(getContext());
		router.attach("/detection", OntologyPatternDetectionResource.class);
		router.attach("/instructions", InstructionGeneratorResource.class);
		router.attach("/transform", OntologyTransformationResource.class);
		router.attach("/service", OntologyTransformationServiceResource.class);
		return router;		
	}

}
