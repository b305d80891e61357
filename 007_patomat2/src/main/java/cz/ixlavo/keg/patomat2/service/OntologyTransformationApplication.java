/*
 * Exposes the tool's detection, instruction generation and transformation services over HTTP as a
 * Restlet application. The Restlet framework calls createInboundRoot when the application starts.
 * The router it returns sends each incoming request, by its path, to one of five resource classes.
 */
package cz.ixlavo.keg.patomat2.service;

import cz.ixlavo.keg.patomat2.detection.service.OntologyPatternDetectionResource;
import cz.ixlavo.keg.patomat2.transformation.pattern.service.InstructionGeneratorResource;
import cz.ixlavo.keg.patomat2.transformation.pattern.service.OntologyTransformationFromPatternInstancesResource;
import cz.ixlavo.keg.patomat2.transformation.pattern.service.OntologyTransformationResource;
import cz.ixlavo.keg.patomat2.transformation.pattern.service.OntologyTransformationServiceResource;

import org.restlet.Application;
import org.restlet.Restlet;
import org.restlet.routing.Router;

/**
 * This class represents Restlet application encapsulating services provided by transformation tool.
 * 
 */
public class OntologyTransformationApplication extends Application {

	@Override
	public Restlet createInboundRoot() {
		 // Restlet creates a new instance of the attached resource class for each matching
		 // request, so no state kept on a resource object survives between calls.
		 Router router=new Router(getContext());     
		 router.attach("/detection2",OntologyPatternDetectionResource.class);
		 router.attach("/instructions2",InstructionGeneratorResource.class);
		 router.attach("/transform2",OntologyTransformationResource.class);
		 router.attach("/service2",OntologyTransformationServiceResource.class);
		 router.attach("/transformPatternInstances2",OntologyTransformationFromPatternInstancesResource.class);
		 
		return router;
	}
	
}
