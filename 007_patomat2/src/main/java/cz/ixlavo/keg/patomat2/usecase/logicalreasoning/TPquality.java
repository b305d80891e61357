package cz.ixlavo.keg.patomat2.usecase.logicalreasoning;

import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;

import cz.ixlavo.keg.patomat.util.URLGrabber;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.mindswap.pellet.jena.PelletReasonerFactory;

/**
 * This class provides functionality to compare original and modified ontologies using typical queries. The choice of query depend on the applied TPs.
 * 
 *
 */
public class TPquality {
	/**
	 * If true, additional information is written into the console 
	 */
	private boolean  debuggingOutput=true;
	/**
	 * Directory where the summary file is written
	 */
	private String workingDirectory=System.getProperty("user.home").replaceAll("\\\\","/") +"/temp/";
	public TPquality(){
		
	}
	/**
	 * A slash is appended so that summary.dat is written inside the given directory.
	 */
	public TPquality(String workingDirectory){
		this.workingDirectory=workingDirectory+"/";
	}
	private void print(HashSet<String> set){
		for (String s : set) {
			System.out.println(s);
		}
	}
	/**
	 * Setting the transformed and original ontology queries and their results to an equal level is not easy task. E.g. Original ontology can contain classes which are not derived from original classes. 
	 * This query function excludes results containing anonymous or OWL built-in entities.
	 * @param ontologyURI URI of the ontology
	 * @param queryURI URI of the SPARQL query file
	 * @return The query results represented by strings.
	 */
	public HashSet<String> queryOntology(String ontologyURI, String queryURI){
		// Any exception below is printed and swallowed, so the caller gets whatever was collected
		// before it, possibly an empty set.
		HashSet<String> allResults = new HashSet<String>();
		try{
			//create an ontology model backed by the Pellet reasoner
			OntModel model = ModelFactory.createOntologyModel(PelletReasonerFactory.THE_SPEC);
			model.read(ontologyURI, "RDF/XML");
			//read a query from the given URI
			Query query = QueryFactory.create(URLGrabber.getDocumentAsString(queryURI));
			//create a query engine over the ontology model
			QueryExecution qexec = QueryExecutionFactory.create(query, model);
			//get the result variables
			List<String> variables = query.getResultVars(); 
			boolean entities=true;
			// The finally block closes the query execution even if reading the results throws.
			try {
				//initiate query
				ResultSet results = qexec.execSelect();
				// A solution is kept only if none of its result values is anonymous or in the OWL
				// namespace; one such value discards the whole row.
				while ( results.hasNext() ) {
					entities=true;
					QuerySolution soln = results.nextSolution();
					for (Iterator<String> it = variables.iterator(); it.hasNext();) {
						RDFNode value = soln.get(it.next());
						// an optional variable left unbound does not discard the row
						if (value == null) continue;
						//if any of solutions is anonymous class then discard the whole result
						if(value.isAnon()){
							entities=false;
							break;
						}
						//OWL related answers are also discarded.
						String node=value.toString();
						if(node.matches(".*www.w3.org/2002/07/owl.*")){
							entities=false;
							break;
						}
					}
					if(entities){
						if(debuggingOutput) System.out.println(soln.toString());
						// Solutions are stored by their string form, so duplicate rows collapse
						// and results from two ontologies match only when their text is identical.
						allResults.add(soln.toString());
					}
				}
			} finally {
			
				//do not forget to close the query execution
				qexec.close();
			}
		}catch(Exception e){e.printStackTrace();}
		return allResults;	
	}
	/**
	 * Method will collect all "positive" subsumption relations which can be derived from the input ontology.
	 * @param ontologyURI URI of the ontology 
	 * @return The query results represented by strings.
	 */
	public HashSet<String> queryAllSubsumptionRelations(String ontologyURI){
		//create an ontology model backed by the Pellet reasoner
		OntModel model = ModelFactory.createOntologyModel(PelletReasonerFactory.THE_SPEC );
		HashSet<String> results = new HashSet<String>();
		
		model.read(ontologyURI, "RDF/XML");
		List<OntClass> classes=new ArrayList<OntClass>();
		ExtendedIterator i = model.listClasses();
		int classCount=0;
		while ( i.hasNext() ) {
		OntClass c = (OntClass) i.next();
		// owl:Thing and owl:Nothing are left out because they stand in a subclass relation with
		// every class and would only add trivial pairs.
		if(!c.isAnon()&&!c.hasURI("http://www.w3.org/2002/07/owl#Nothing")&&!c.hasURI("http://www.w3.org/2002/07/owl#Thing")){
			classes.add(c);
			classCount++;
		}
	    
		}
		int trueAnswers=0;
		// Every ordered pair of distinct named classes is asked separately, n*(n-1) ASK queries,
		// so 50 classes mean 2450 queries. The model is backed by Pellet, so inferred subsumptions
		// count too.
		for (Iterator<OntClass> iterator = classes.iterator(); iterator.hasNext();) {
			OntClass cls1 = iterator.next();
			for (Iterator<OntClass> iterator2 = classes.iterator(); iterator2.hasNext();) {
				OntClass cls2 = iterator2.next();
				String query="PREFIX rdfs: <http://www.w3.org/2000/01/rdf-schema#>\n"+"ASK {";
					if(!cls1.equals(cls2)){
						query+="<"+cls1+">"+" rdfs:subClassOf <"+cls2+">.";
						query+="}";
						Query qr = QueryFactory.create(query);
						QueryExecution qe = QueryExecutionFactory.create(qr, model);
						if(qe.execAsk()){
							// The stored text is built from the class URIs, so relations match
							// across ontologies only when both use the same URIs.
							results.add("<"+cls1+">"+" rdfs:subClassOf <"+cls2+">.");
							trueAnswers++;
						}
				}
			}
			
		}
		return results;	
	}
	/**
	 * Will query input ontologies and compare their subsumption relations captured in OntClass objects.
	 * @param ontologyOrig 
	 * @param ontologyTransformed
	 * @return F1 measure
	 */
	public double compare(String ontologyOrig, String ontologyTransformed){
		try{
			PrintWriter summary=null;
			// The summary file is opened only in debugging mode, and every later use of it carries
			// the same guard. It is overwritten, not appended, on each call.
			if(debuggingOutput) summary= new PrintWriter(new FileWriter (workingDirectory+"summary.dat",false));
			HashSet<String> original = new HashSet<String>();
			HashSet<String> working= new HashSet<String>();
			HashSet<String> tVariant = new HashSet<String>();
			if(debuggingOutput) System.out.print(ontologyOrig+","+ontologyTransformed);
			if(debuggingOutput) summary.print(ontologyOrig+","+ontologyTransformed);
			//query the original ontology
			original =queryAllSubsumptionRelations(ontologyOrig);
			//query the transformed ontology
			tVariant=queryAllSubsumptionRelations(ontologyTransformed);
			//make a copy of original set because the method RemoveAll modifies the set.
			working.addAll(original);
			//analyze the result differences
			int originalCount=original.size();
			if(debuggingOutput) {
				System.out.println();
				print(original);
				System.out.print(","+originalCount);
			}
			if(debuggingOutput) {
				summary.print(","+originalCount);
			}
			//identify the same answers in both queries and remove them from the result set
			original.removeAll(tVariant);
			int remainingCount=original.size();
			int commonCount=originalCount-remainingCount;
			int transformedCount=tVariant.size();
			if(debuggingOutput) {
				System.out.println();
				print(tVariant);
				System.out.println(","+original.size());
			}
			if(debuggingOutput) {
				summary.println(","+original.size());
			}
			// Example: 10 original, 8 transformed and 6 shared give precision 0.75, recall 0.6, F1
			// = 0.9/1.35 ≈ 0.667. If the transformed set is empty the shared count is 0 too, and
			// floating-point 0/0 yields NaN instead of throwing. Sets sharing nothing give F1 0.
			double precision=(double)commonCount/transformedCount;
			double recall=(double)commonCount/originalCount;
			double f1measure=precision+recall==0 ? 0 : 2*precision*recall/(precision+recall);
			if(debuggingOutput) System.out.println("precision="+precision+","+"recall="+recall+","+"f1measure="+f1measure);
			if(debuggingOutput) summary.println("precision="+precision+","+"recall="+recall+","+"f1measure="+f1measure);
			if(debuggingOutput) summary.close();
			return f1measure;	
		}
		catch(Exception e){e.printStackTrace();}
		// Reached only after an exception has been printed.
		return 0;
	}
	/**
	 * Will query input ontologies using given query and compare the results.
	 * @param ontologyOrig 
	 * @param ontologyTransformed
	 * @param queryURI
	 * @return F1 measure
	 */
	public double compare(String ontologyOrig, String ontologyTransformed, String queryURI){
		try{
			// Unlike the other overload, the summary file is always opened here and closed before
			// a normal return; it is overwritten on each call.
			PrintWriter summary= new PrintWriter(new FileWriter (workingDirectory+"summary.dat",false));
			HashSet<String> original = new HashSet<String>();
			HashSet<String> working= new HashSet<String>();
			HashSet<String> tVariant = new HashSet<String>();
			if(debuggingOutput) System.out.print(ontologyOrig+","+ontologyTransformed);
			if(debuggingOutput) summary.print(ontologyOrig+","+ontologyTransformed);
			//query the original ontology
			original =queryOntology(ontologyOrig, queryURI);
			//query the transformed ontology
			tVariant=queryOntology(ontologyTransformed, queryURI);
			//make a copy of original set because the method RemoveAll modifies the set.
			working.addAll(original);
			//analyze the result differences
			int originalCount=original.size();
			if(debuggingOutput) {
				System.out.println();
				print(original);
				System.out.print(","+originalCount);
			}
			if(debuggingOutput) {
				summary.print(","+originalCount);
			}
			//identify the same answers in both queries and remove them from the result set
			original.removeAll(tVariant);
			int remainingCount=original.size();
			int commonCount=originalCount-remainingCount;
			int transformedCount=tVariant.size();
			if(debuggingOutput) {
				System.out.println();
				print(tVariant);
				System.out.println(","+original.size());
			}
			if(debuggingOutput) {
				summary.println(","+original.size());
			}
			// Same precision, recall and F1 calculation as the subsumption-based comparison.
			double precision=(double)commonCount/transformedCount;
			double recall=(double)commonCount/originalCount;
			double f1measure=precision+recall==0 ? 0 : 2*precision*recall/(precision+recall);
			
			if(debuggingOutput) System.out.println("precision="+precision+","+"recall="+recall+","+"f1measure="+f1measure);
			if(debuggingOutput) summary.println("precision="+precision+","+"recall="+recall+","+"f1measure="+f1measure);
			summary.close();
			return f1measure;	
		}
		catch(Exception e){e.printStackTrace();}
		return 0;
	}
	
	public static void main (String args[]) {
		TPquality tpq= new TPquality("/tmp");
		
		double f1measure=tpq.compare
				("file:///home/jdoe/prace/PatOMat/SPARQLquerying/test4.owl", 
				"file:///tmp/ontology.owl",
				"file:///home/jdoe/projects/LAOOS/downgrading_experiment/queries/q7.sparql"); 
		System.out.println(f1measure);
		System.out.println(tpq.workingDirectory);
	}

}
