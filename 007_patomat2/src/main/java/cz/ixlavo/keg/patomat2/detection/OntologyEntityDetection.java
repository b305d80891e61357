package cz.ixlavo.keg.patomat2.detection;

import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.RDFNode;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class OntologyEntityDetection {


	//TODO: change type of this variable to String and if it is file, then convert to model?
	protected OntModel ontologyModel ;
	
	/**
	 * There is needed to know also ontology Namespace --> especially for OWL ontologies where all
	 * (domains, ranges or subjects, objects of triples) are under same namespace, which differs from the rest nodes
	 * 
	 * The problem is that we cannot distinguish between ontological relation (coming from ontology) and between relation that we need to annotate later in TP
	 * because all predicates of ontology are always under same namespace ??? Right?
	 */
	protected String ontologyNamespace = "";
	
	public OntologyEntityDetection(String ontologyURI,String ontologyNamespace)
	{
		this.ontologyNamespace=ontologyNamespace;
		
		ontologyModel = ModelFactory.createOntologyModel(OntModelSpec.OWL_DL_MEM);
		
		if ((ontologyURI.matches("^http.*"))||(ontologyURI.matches("^file.*")))
			{
				//this is URI
				ontologyModel.read(ontologyURI);
				
			}
			else
			{
				//this is str representation
				//read ontologyModel from string representation
					String s = ontologyURI;
					InputStream in = new ByteArrayInputStream(s.getBytes());
					ontologyModel.read(in,"");
				
			}
		 
	}
	
	
	/**
	 * Get template of all properties of current ontology entity
	 * 
	 * 
	 * @param entity
	 * @return triples in which the entity occurs, one per line
	 */
	public String getEntityUsage(String entity)
	{
		String result = "";
		
		//get all usages
		String query = "SELECT * WHERE { ";
		String query1 = query + "?a ?b <"+ontologyNamespace+entity+">.}";
		String query2 = query + "?a <"+ontologyNamespace+entity+"> ?c.}";
		String query3 = query + "<"+ontologyNamespace+entity+"> ?b ?c.}";
		
		//entity as object
		Query q = QueryFactory.create(query1.toString());
		QueryExecution qe = QueryExecutionFactory.create(q, ontologyModel);

		
		RDFNode a, b, c;
		QuerySolution soln;

		
	    try {
			ResultSet results = qe.execSelect() ;			
			while ( results.hasNext() ) {
		    soln = results.nextSolution() ;
	
		    a = soln.get("?a") ;
		    b = soln.get("?b") ;
		    	    
		    if( (!a.isAnon())&&(!b.isAnon()) )
		    	{
		    		result = result + getLocalname(a.toString())+" "+getLocalname(b.toString())+" "+entity+".\n";
		    	}		
			}			

			qe.close();
			
	    }finally{
	    	qe.close();
	    }
	    
	    //entity as predicate
		 q = QueryFactory.create(query2.toString());
		 qe = QueryExecutionFactory.create(q, ontologyModel);
		 
		try {
			ResultSet results = qe.execSelect() ;			
			while ( results.hasNext() ) {
		    soln = results.nextSolution() ;
	
		    a = soln.get("?a") ;
		    c = soln.get("?c") ;
		    	    
		    if( (!a.isAnon())&&(!c.isAnon()) )
		    	{
		    	result = result + getLocalname(a.toString())+" "+entity+" "+getLocalname(c.toString())+".\n";
		    	}		
			}			

			qe.close();
			
	    }finally{
	    	qe.close();
	    }
	    
	    
	    //entity as subject
		 q = QueryFactory.create(query3.toString());
		 qe = QueryExecutionFactory.create(q, ontologyModel);
		 
		try {
			ResultSet results = qe.execSelect() ;			
			while ( results.hasNext() ) {
		    soln = results.nextSolution() ;
	
		    b = soln.get("?b") ;
		    c = soln.get("?c") ;
		    	    
		    if( (!b.isAnon())&&(!c.isAnon()) )
		    	{
		    	result = result + entity+" "+getLocalname(b.toString())+" "+getLocalname(c.toString())+".\n";
		    	}		
			}			

			qe.close();
			
	    }finally{
	    	qe.close();
	    }
		
		return result;
		
	
	}
	
	/**
	 * Return only localname
	 * 
	 * @param uri
	 * @return part after '#', or empty string if there is none
	 */
	public String getLocalname(String uri)
	{
		String name = "";
		if (uri.indexOf("#")!=-1)
		{
			name = uri.substring(uri.indexOf("#")+1);	
			name = name.trim();
			return name;
		}
		else
			return name;
		
	}
	
	
	public static void main(String args[])
	{
		
		OntologyEntityDetection entityDetection = new OntologyEntityDetection("file:///home/user/prace/PatOMat/TPs/ontology/confOf-recursive-changed.owl","http://confOf#");
		
		System.out.println(entityDetection.getEntityUsage("Person"));
	}
	
	
	

}
