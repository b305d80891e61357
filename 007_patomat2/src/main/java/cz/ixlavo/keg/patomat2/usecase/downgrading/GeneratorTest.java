/*
 * Generates a transformation pattern fitted to an ontology, then detects that pattern's instances,
 * transforms the ontology and scores the result. `main` runs these steps in order, each feeding
 * the next: constructs found in the ontology restrict the generated pattern, and the pattern is
 * parsed. Instructions are generated in general form, then instantiated for each detected binding.
 * The transformed ontology is saved to /tmp. `computeFitness` then runs one SPARQL query on the
 * original and the transformed ontology and returns the F-measure of the second answer set against
 * the first.
 */
package cz.ixlavo.keg.patomat2.usecase.downgrading;

import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.rdf.model.ModelFactory;

import cz.ixlavo.keg.patomat.util.URLGrabber;
import cz.ixlavo.keg.patomat2.detection.OntologyPatternDetectionImpl;
import cz.ixlavo.keg.patomat2.transformation.OntologyTransformation;
import cz.ixlavo.keg.patomat2.transformation.OntologyTransformationImpl;
import cz.ixlavo.keg.patomat2.transformation.pattern.InstructionGenerator;
import cz.ixlavo.keg.patomat2.transformation.pattern.InstructionGeneratorImpl;
import cz.ixlavo.keg.patomat2.transformation.pattern.TransformationPattern;
import cz.ixlavo.keg.patomat2.transformation.pattern.TransformationPatternImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import org.mindswap.pellet.PelletOptions;
import org.mindswap.pellet.jena.PelletReasonerFactory;
import org.semanticweb.owlapi.apibinding.OWLManager;
import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.model.OWLOntologyCreationException;
import org.semanticweb.owlapi.model.OWLOntologyManager;

import tpgen.Analyser;
import tpgen.Generator;
import tpgen.manchester.w3org.Construct;

public class GeneratorTest {
	
	public static void main(String[] args) throws OWLOntologyCreationException {
		OWLOntologyManager manager=OWLManager.createOWLOntologyManager();
		String ontology = "http://oaei.ontologymatching.org/2012/conference/data/cmt.owl";
		IRI iri = IRI.create(ontology);
		OWLOntology owlOntology = manager.loadOntologyFromOntologyDocument(iri);
		
		Analyser analyser = new Analyser();
		// The input forbidden set is the complement, as Construct.complement computes it, of the
		// constructs the analyser finds in the loaded ontology.
		Collection<Construct> inputForbiddenConstructs = Construct.complement(analyser.analyse(owlOntology));		
		// An empty collection is passed, so no construct is listed as forbidden on the output
		// side.
		Collection<Construct> outputForbiddenConstructs= new ArrayList<Construct>();
		Generator g = new Generator();
		String TP = g.generate(3, 3, 3, inputForbiddenConstructs, outputForbiddenConstructs).toString();
		System.out.println(TP);
		// The generator's textual output is parsed back into a TransformationPattern, which
		// detection and instruction generation use.
		TransformationPattern tp1 = new TransformationPatternImpl(TP);
		System.out.println(tp1);
	
		
		OntologyPatternDetectionImpl detection = new OntologyPatternDetectionImpl("/usr/share/WordNet-3.0", "/usr/share/models");
		boolean POStagger=false;
		OntologyTransformation<OWLOntology> transformation = new OntologyTransformationImpl(ontology,"/usr/share/WordNet-3.0","/usr/share/models","/tmp/");
		InstructionGenerator ig = new InstructionGeneratorImpl(tp1, POStagger ,transformation.getDictionaryPath(), transformation.getModelsPath());
		ig.generateGeneralTransformationInstructions();
		System.out.println(ig.exportTransformationInstructions(true));
		
		// Each returned string is an XML binding of the pattern's placeholders to entities of the
		// ontology, and each is parsed and instantiated in the loop below.
		ArrayList<String> bindingPlaceholders = detection.queryPatternStructuralAspect2(tp1, ontology, true,false);

		for(String s:bindingPlaceholders){
			System.out.println(s);
			ig.generateInstantiatedInstructions(ig.parseXMLpatternInstanceBinding(s), true);
			System.out.println(ig.exportTransformationInstructions(false));
			
		}
		// The export taken after the loop ends is the one the transformation receives.
		transformation.setInstructions(ig.exportTransformationInstructions(false));
		transformation.transformOntology(OntologyTransformation.TransformationStrategy.RadicalRemove,true);	
		transformation.saveOntology("/tmp");
		System.out.println(transformation.printOntology());
		
		System.out.println(computeFitness(ontology,
				"file:///tmp/ontology.owl",
				"file:///home/user/prace/PatOMat/genTP/queries/q1.sparql"));
	}
	/**
	 * Returns the harmonic mean of precision and recall, comparing the transformed ontology's
	 * answers to the original's. Shared rows are original rows also found in the transformed
	 * result. Precision is shared rows over transformed rows; recall is shared rows over original
	 * rows. Example: 4 original rows, 2 transformed rows, both shared, gives precision 2/2=1 and
	 * recall 2/4=0.5, so fitness is 2*1*0.5/1.5 ≈ 0.667.
	 */
	public static double computeFitness(String ontologyURIorig,String ontologyURItransformed, String q){
		// Pellet's EL classifier can throw ConcurrentModificationException on an unsatisfiable class
		// with an existential restriction, which transformed ontologies often have.
		PelletOptions.DISABLE_EL_CLASSIFIER = true;
		OntModel modelOrig = ModelFactory.createOntologyModel(PelletReasonerFactory.THE_SPEC);
		OntModel modelTransformed = ModelFactory.createOntologyModel(PelletReasonerFactory.THE_SPEC);		
		
		try{
			modelOrig.read( ontologyURIorig, "RDF/XML" );
			modelTransformed.read( ontologyURItransformed, "RDF/XML" );
			// The query text is fetched from the given URL, and the same parsed query is then run
			// on both models.
			String queryString = URLGrabber.getDocumentAsString(q);
			Query query = QueryFactory.create(queryString) ;
			QueryExecution qexec = QueryExecutionFactory.create(query, modelOrig);
			HashSet<String> rstOrig = new HashSet<String>(); 
			HashSet<String> rstTransformed = new HashSet<String>();
			ResultSet set = qexec.execSelect();
			while (set.hasNext()) {				
				  QuerySolution soln = set.next();
				  // A row's key is the values of its bound variables, in varNames order, each
				  // followed by a space. Two rows match only if they have the same values in the
				  // same order.
				  Iterator<String> it= soln.varNames();
				  String res="";
				   while (it.hasNext()) {
				    res += soln.get(it.next()) + " ";
				  }
				  // The set removes duplicate rows, so all counts below are of distinct rows.
				  rstOrig.add(res);
			}
			qexec.close();
			qexec = QueryExecutionFactory.create(query, modelTransformed);
			ResultSet set1 = qexec.execSelect();
			while (set1.hasNext()) {				
				  QuerySolution soln = set1.next();
				  Iterator<String> it= soln.varNames();
				  String res="";
				   while (it.hasNext()) {
				    res += soln.get(it.next()) + " ";
				  }
				  rstTransformed.add(res);
			}
			qexec.close();
			HashSet<String> original = new HashSet<String>();
			original.addAll(rstOrig);
			// After removing the transformed rows, `original` holds the rows found only in the
			// original result. The numerator is therefore the count of rows in both.
			original.removeAll(rstTransformed);
			int numerator=rstOrig.size()-original.size();
			int denominator=rstTransformed.size();
			double precision = (double)numerator/denominator;
			denominator=rstOrig.size();
			double recall = (double)numerator/denominator;
			// Nothing shared: precision and recall are both 0, and so is the fitness.
			if (precision + recall == 0) return 0;
			double fitnessValue = 2*precision*recall/(precision+recall);
			return fitnessValue;
		}	
		catch(Exception e){
			// Any read, fetch or query failure is printed and yields 0, the same value as no
			// overlap.
			e.printStackTrace();
		}
		return 0;
	}

}
