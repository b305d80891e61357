/*
 * Generates transformation instructions from a transformation pattern and one pattern instance
 * binding, applies them to an ontology and returns the transformed ontology as text/xml with
 * status 201 Created. POST takes the fields ontology, tp, strategy and binding from a form-encoded
 * body, and GET takes the same names from the query string, which it parses by hand. Each request
 * builds its own OntologyTransformationImpl and InstructionGeneratorImpl. It generates general
 * instructions, then instantiated instructions for the binding, then exports them. The exported
 * text becomes the transformation's instructions before the ontology is transformed, saved and
 * printed.
 */
package cz.ixlavo.keg.patomat2.transformation.pattern.service;

import cz.ixlavo.keg.patomat2.transformation.OntologyTransformation;
import cz.ixlavo.keg.patomat2.transformation.OntologyTransformation.TransformationStrategy;
import cz.ixlavo.keg.patomat2.transformation.OntologyTransformationImpl;
import cz.ixlavo.keg.patomat2.transformation.pattern.InstructionGenerator;
import cz.ixlavo.keg.patomat2.transformation.pattern.InstructionGeneratorImpl;
import cz.ixlavo.keg.patomat2.transformation.pattern.TransformationPatternImpl;

import java.util.HashMap;
import java.util.StringTokenizer;

import org.restlet.data.Form;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.restlet.resource.Get;
import org.restlet.resource.Post;
import org.restlet.resource.ServerResource;
import org.semanticweb.owlapi.model.OWLOntology;

/**
 * Class representing Ontology Transformation service. Transformation Pattern
 * URL, Pattern instance binding as an XML and a Result Ontology are required
 * as an input entities. The result of transformation is returned.
 */
public class OntologyTransformationServiceResource extends ServerResource {
    /**
     * Generates Ontology Transformation service from Transformation Pattern and
     * Pattern Instance Binding. It is invoked when POST method has occurred.
     * Transformation is executed.
     * 
     * @param entity
     *            Representation as text which contains
     *            "Transformation Pattern URL", "Pattern instance binding" and
     *            "Result Ontology". The representation is in format:
     *            "tp = INSERT TP HERE && binding = INSERT PATTERN INSTANCE BINDING && ontology = INSERT RESULT ONTOLOGY"
     * @return Result of transformation in XML format <code>Representation</code>
     */
    @Post
    public Representation acceptItem(Representation entity) {
        Representation result = null;

        Form form = new Form(entity);
        // Only strategy is read here and no radical-strategy field is consulted, so RadicalKeep
        // and RadicalRemove cannot be selected through this resource.
        String ontology = form.getFirstValue("ontology");
        String tp = form.getFirstValue("tp");
        String strategy = form.getFirstValue("strategy");
        String binding = form.getFirstValue("binding");
        String instructions = "";

        OntologyTransformation<OWLOntology> transformation = new OntologyTransformationImpl(ontology);
        boolean POStagger = true;

        // The raw pattern text is echoed to standard output.
        System.out.println(tp);
        InstructionGenerator ig = new InstructionGeneratorImpl(
                new TransformationPatternImpl(tp), POStagger,
                "/usr/share/WordNet-3.0", "/usr/share/models");
        ig.generateGeneralTransformationInstructions();
        // binding goes to parseXMLpatternInstanceBinding whole, without splitting at closing tags,
        // and generateInstantiatedInstructions is called once before export.
        ig.generateInstantiatedInstructions(
                ig.parseXMLpatternInstanceBinding(binding), true);
        instructions = ig.exportTransformationInstructions(false);
        // The exported instructions are echoed to standard output before being set on the
        // transformation.
        System.out.println(instructions);
        transformation.setInstructions(instructions);
        TransformationStrategy ts;

        // There are three outcomes only: "conservative" gives Conservative, "progressive" gives
        // Progressive, and anything else, including a missing field, gives Radical; for example,
        // strategy=radical yields Radical.
        if ("conservative".equals(strategy)) {
            ts = TransformationStrategy.Conservative;
        } else if ("progressive".equals(strategy)) {
            ts = TransformationStrategy.Progressive;
        } else {
            ts = TransformationStrategy.Radical;
        }

        transformation.transformOntology(ts, true);
        // Saving happens before printOntology is read for the response body.
        transformation.saveOntology("");

        setStatus(Status.SUCCESS_CREATED);

        Representation rep = new StringRepresentation(
                transformation.printOntology(), MediaType.TEXT_XML);
        result = rep;
        return result;
    }

    @Get
    public Representation toXml() {
        Representation result = null;

        String req = getReference().getRemainingPart();
        // Drops one leading '?' and splits on '&'; each pair splits at its first '=', only the
        // value is URL-decoded, a bare key maps to an empty string, and a repeated key keeps its
        // last value, while POST keeps the first.
        StringTokenizer st = new StringTokenizer(req.replaceFirst("^\\?", ""), "&");
        HashMap<String, String> data = new HashMap<String, String>();
        while (st.hasMoreTokens()) {
            String r = st.nextToken();
            String[] pair = r.split("=", 2);
            data.put(pair[0], pair.length > 1 ? java.net.URLDecoder.decode(pair[1]) : "");
        }

        String ontology = data.get("ontology");
        String tp = data.get("tp");
        String strategy = data.get("strategy");
        String binding = data.get("binding");
        String instructions = "";
        // From here on the steps repeat acceptItem, so both methods give the same result for the
        // same field values.
        OntologyTransformation<OWLOntology> transformation = new OntologyTransformationImpl(ontology);
        boolean POStagger = true;

        System.out.println(tp);
        InstructionGenerator ig = new InstructionGeneratorImpl(
                new TransformationPatternImpl(tp), POStagger,
                "/usr/share/WordNet-3.0", "/usr/share/models");
        ig.generateGeneralTransformationInstructions();
        ig.generateInstantiatedInstructions(
                ig.parseXMLpatternInstanceBinding(binding), true);
        instructions = ig.exportTransformationInstructions(false);
        System.out.println(instructions);
        transformation.setInstructions(instructions);
        TransformationStrategy ts;

        if ("conservative".equals(strategy)) {
            ts = TransformationStrategy.Conservative;
        } else if ("progressive".equals(strategy)) {
            ts = TransformationStrategy.Progressive;
        } else {
            ts = TransformationStrategy.Radical;
        }

        transformation.transformOntology(ts, true);
        transformation.saveOntology("");

        setStatus(Status.SUCCESS_CREATED);

        Representation rep = new StringRepresentation(
                transformation.printOntology(), MediaType.TEXT_XML);
        result = rep;
        return result;
    }
}
