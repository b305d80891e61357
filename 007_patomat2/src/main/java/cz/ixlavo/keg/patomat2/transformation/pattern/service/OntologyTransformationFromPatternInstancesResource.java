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
 * URL, Pattern instance binding as an XML and a Result Ontology is required as
 * a an input entity. The result of transformation is returned.
 */
public class OntologyTransformationFromPatternInstancesResource extends
        ServerResource {
    /**
     * Generates Ontology Transformation service from Transformation Pattern and a
     * list of Pattern Instance binding. It is invoked when POST method has occurred.
     * Transformation is executed.
     * 
     * @param entity
     *            Representation as text which contains
     *            "Transformation Pattern URL", "Pattern instance binding" and
     *            "Result Ontology". The representation is in format:
     *            "tp = INSERT TP HERE && binding = INSERT PATTERN INSTANCE BINDINGS && ontology = INSERT RESULT ONTOLOGY"
     * @return Result of transformation in XML format <code>Representation</code>
     */
    @Post
    public Representation acceptItem(Representation entity) {
        Representation result = null;

        Form form = new Form(entity);
        String tp = form.getFirstValue("tp");
        String binding = form.getFirstValue("binding");
        String ontology = form.getFirstValue("ontology");
        String instructions = "";
        boolean POStagger = true;
        String strategy = form.getFirstValue("strategy");
        String radicalStrategy = form.getFirstValue("radical-strategy");

        OntologyTransformation<OWLOntology> transformation = new OntologyTransformationImpl(ontology);

        InstructionGenerator ig = new InstructionGeneratorImpl(
                new TransformationPatternImpl(tp), POStagger,
                "/usr/share/WordNet-3.0", "/usr/share/models");
        ig.generateGeneralTransformationInstructions();

        for (HashMap<String, String> pattern_instance : ig
                .parseXMLpatternInstances(binding)) {
            ig.generateInstantiatedInstructions(pattern_instance, true);
            System.out.println(ig.exportTransformationInstructions(false));
        }
        instructions = ig.exportTransformationInstructions(false);
        transformation.setInstructions(instructions);
        TransformationStrategy ts;

        if ("conservative".equals(strategy)) {
            ts = TransformationStrategy.Conservative;
        } else if ("progressive".equals(strategy)) {
            ts = TransformationStrategy.Progressive;
        } else if ("conservative".equals(radicalStrategy)) {
            ts = TransformationStrategy.RadicalKeep;
        } else if ("radical".equals(radicalStrategy)) {
            ts = TransformationStrategy.RadicalRemove;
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

    @Get
    public Representation toXml() {
        Representation result = null;

        String req = getReference().getRemainingPart();
        StringTokenizer st = new StringTokenizer(req.replaceFirst("^\\?", ""), "&");
        HashMap<String, String> data = new HashMap<String, String>();
        while (st.hasMoreTokens()) {
            String r = st.nextToken();
            String[] pair = r.split("=", 2);
            data.put(pair[0], pair.length > 1 ? java.net.URLDecoder.decode(pair[1]) : "");
        }

        String tp = data.get("tp");
        String binding = data.get("binding");

        String instructions = "";
        boolean POStagger = true;
        InstructionGenerator ig = new InstructionGeneratorImpl(
                new TransformationPatternImpl(tp), POStagger,
                "/usr/share/WordNet-3.0", "/usr/share/models");
        ig.generateGeneralTransformationInstructions();
        // split the bindings into single pattern instances, closing tag is re-appended below
        binding = binding.replaceAll("</pattern_instance>", "\t");

        StringTokenizer st2 = new StringTokenizer(binding, "\t");
        String curBinding = "";
        while (st2.hasMoreTokens()) {
            curBinding = st2.nextToken();
            curBinding = curBinding + "</pattern_instance>\n";
            System.out.println(curBinding);
            ig.generateInstantiatedInstructions(
                    ig.parseXMLpatternInstanceBinding(curBinding), true);
        }
        instructions = ig.exportTransformationInstructions(false);

        setStatus(Status.SUCCESS_CREATED);

        Representation rep = new StringRepresentation(instructions,
                MediaType.TEXT_XML);
        result = rep;
        return result;
    }
}
