package cz.ixlavo.keg.patomat.wizard.guipot;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;
import org.protege.editor.owl.OWLEditorKit;
import org.protege.editor.owl.ui.tree.OWLObjectTreeNode;
import org.protege.editor.owl.ui.view.AbstractActiveOntologyViewComponent;
import org.protege.ontograf.common.GraphController;
import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLAxiom;
import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLDataProperty;
import org.semanticweb.owlapi.model.OWLNamedIndividual;
import org.semanticweb.owlapi.model.OWLObjectProperty;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.model.OWLOntologyCreationException;
import org.semanticweb.owlapi.model.OWLOntologyID;
import org.semanticweb.owlapi.model.OWLOntologyStorageException;

/**
 * 'View' class for GUI ontology pattern based transformation plugin containing
 * all other GUI elements.
 *
 */
public class TransformView extends AbstractActiveOntologyViewComponent {
	

	private static final long serialVersionUID = -4571142166617280157L;
	
	/**
	 * Panel for specification of triple pattern
	 */
	JPanel tpLoader;
	
	/**
	 * Panel for visualization of the target ontology
	 */
	JPanel targetGraphPanel;
	
	/**
	 * Graph visualization controller for the source ontology
	 */
	GraphController srcGraphController; 
	
	/**
	 * Graph visualization controller for the target ontology 
	 */
	GraphController targetGraphController; 
	
	/**
	 * Views for displaying entities from the source ontology
	 */
	MultiClassView ontoObjPropView, ontoDataPropView,
			ontoIndividView, ontoClassView;
	
	/**
	 * Views for displaying entities from the target ontology
	 */
	MultiClassView targetClassView, targetDataPropView, targetIndividView, targetObjPropView;
	
	/**
	 * Listeners for mouse hovering over entities in class view components
	 */
	MultiClassView.TreeNodeHoverListener srcNodeHoverListener, targetNodeHoverListener;
	
	/**
	 * Lists of the class view components belonging to source and target ontology
	 * respectively
	 */
	List<MultiClassView> srcEntityViews, targetEntityViews;
	
	/**
	 * 'Triple Pattern field' - Editable text field for setting the triple pattern to be used
	 * for detection - can be left blank in which case the default triple pattern is used.
	 */
	JTextField tpField;
			
	/**
	 * These paths are assigned in initialiseOntologyView and all point into java.io.tmpdir. Each
	 * save overwrites the same files.
	 */
	String tempSrcOntoPath, tempTransformedOntoPath, tempDestOntoPath;
	
	/**
	 * A separate Protege editor kit holding the target (transformed) ontology.
	 */
	OWLEditorKit targetEditorKit; 
	      		
	/**
	 * Component for configuring pattern instance detection and properties and showing the detected instances
	 */
	InstanceSelector patternInstSelector;
	
	/**
	 * This is a snapshot of Protege's active ontology, refreshed only by prepareActiveOnto.
	 */
	OWLOntology activeOntology;
	
	/**
	 * Transformation handler 
	 */
	TransformHandler tHandler;
	
	/**
	 * Dialog for configuring paths of WordNet and OWL models.
	 */
	LibraryLocationsDialog libLocDialog;
	
	/**
	 * This is assigned at the start of initialiseOntologyView.
	 */
	Logger log;
	
	/**
	 * Coordinates of links to be displayed between classes; format - [source point, target point] -
	 * XY coordinates of two classes under the mouse.
	 */
	Map<Point, Point> linkLineCoords = new HashMap<Point, Point>();	
	
	/**
	 * Coordinates of NTP links to be displayed between classes; format - [source point, target point] -
	 * XY coordinates of two classes under the mouse.
	 */
	Map<Point, Point> ntpLineCoords = new HashMap<Point, Point>();
	
	/**
	 * Split pane holding the source and target ontology graph panels
	 */
	JSplitPane graphSplitPane; 
	
	
	/**
	 * Initialize the mouse hover listeners on class view components - used to visualize
	 * relations between source and target ontologies.
	 */
	private void initNodeListener() {

		srcNodeHoverListener = new MultiClassView.TreeNodeHoverListener() {

			@Override
			public void nodeHovered(String entity) {
				// Fresh maps are made on every hover, so lines from the previous hover disappear
				// even when the entity is null or links are turned off. The repaint then draws
				// only the current set.
				linkLineCoords = new HashMap<Point, Point>();
				ntpLineCoords = new HashMap<Point, Point>();
				// This relies on initNodeListener running after patternInstSelector has been
				// created in initialiseOntologyView.
				if (entity != null && tHandler != null && patternInstSelector.isShowLinks()){
					
					// Hovering a source entity asks for links with false. The returned names are
					// then looked up in the target views.
					for (String targEntity: tHandler.getLinks(entity, false)){											
						addLineLinks(targEntity, entity, linkLineCoords, false);
					}
					
					for (String targEntity: tHandler.getNtpLinks(entity, false)){											
						addLineLinks(targEntity, entity, ntpLineCoords, false);
					}
				}
				repaint();
				
				
			}
			
		};
		
		targetNodeHoverListener = new MultiClassView.TreeNodeHoverListener() {
			
			@Override
			public void nodeHovered(String entity) {
				linkLineCoords = new HashMap<Point, Point>();
				ntpLineCoords = new HashMap<Point, Point>();
				if (entity != null && tHandler != null && patternInstSelector.isShowLinks()){
					
					// Hovering a target entity asks for links with true. The returned names are
					// then looked up in the source views.
					for (String srcEntity: tHandler.getLinks(entity, true)){						
						addLineLinks(srcEntity, entity, linkLineCoords, true);
					}
					
					for (String targEntity: tHandler.getNtpLinks(entity, true)){											
						addLineLinks(targEntity, entity, ntpLineCoords, true);
					}
					
				}
											
				repaint();
				
			}
			
		};
		
		for (MultiClassView clV: srcEntityViews)
			clV.setHoverListener(srcNodeHoverListener);
		for (MultiClassView clV: targetEntityViews)
			clV.setHoverListener(targetNodeHoverListener);
		
		
	}
	
	/**
	 * Adds a relation between a target and source entity
	 * whose GUI links should be visualized
	 * 
	 * @param srcEntity
	 * @param hoveredEntity
	 */
	private void addLineLinks(String srcEntity, String hoveredEntity, Map<Point, Point> lineList, boolean isTarget) {
		
		// The line starts at the linked entity in the opposite side's views and ends at the
		// hovered entity. The first view that reports a location wins. If either end cannot be
		// found, nothing is added. A later link whose start point equals an earlier one replaces
		// it, because the map is keyed by start point.
		Point lineStart = null; 
		List<MultiClassView> startViews = targetEntityViews; 
		List<MultiClassView> endViews = srcEntityViews;
		if (isTarget) {
			startViews = srcEntityViews;
			endViews = targetEntityViews;
		}			
		
		for (MultiClassView srcView: startViews){
			// The flag passed here is always the opposite of the one used for the end lookup
			// below.
			lineStart = srcView.getEntityLocation(srcEntity, !isTarget);
			if (lineStart!= null) 
				break;
		}
						
		if (lineStart != null){
			
			Point lineEnd = null;
			for (MultiClassView srcView: endViews){
				lineEnd = srcView.getEntityLocation(hoveredEntity, isTarget);
				if (lineEnd!= null)
					break;
			}	
			
			if (lineEnd != null){											
				lineList.put(lineStart, lineEnd);					
			}
		}
	}

	
	/**
	 * Saves the currently active ontology to a temporary file.
	 * 
	 * @throws OWLOntologyStorageException
	 * @throws IOException
	 */
	private void tempSaveActiveOnto() throws OWLOntologyStorageException, IOException{
    	File tempFile = new File (this.tempSrcOntoPath);
    	    	
    	FileOutputStream outStream = new FileOutputStream(tempFile);
        this.getOWLEditorKit().getModelManager().getOWLOntologyManager().saveOntology(activeOntology, outStream);
        
        outStream.close();
    }
	
	/**
	 * Performs the pattern detection based on current triple pattern and
	 * displays results (detected pattern instances) to user in the 
	 * pattern instance selector component.
	 * 
	 * @throws OWLOntologyStorageException
	 * @throws IOException
	 */
	private void performDetection() throws OWLOntologyStorageException, IOException{
			
		// The active ontology is re-read here, so detection always works on whatever Protege
		// currently has active, not on the one present at start-up.
		prepareActiveOnto();
		
		// Set paths to WordNet and other resources
		if (!tHandler.isLibPathConfigured()){
			// in case this is the initial configuration, the library paths dialog is shown				
    		if (libLocDialog.getModelsPath() == null){    			    		
    			libLocDialog.show((Frame)getTopLevelAncestor(), null);    			
    		}    			
    		boolean result = tHandler.setLibPaths(libLocDialog.getWordNetPath(), libLocDialog.getModelsPath());
    		// The dialog is shown again until setLibPaths accepts the paths; closing it cancels the
    		// detection.
    		while (!result){
    			if (!libLocDialog.show((Frame)getTopLevelAncestor(), "The paths configured above appear to be incorrect, please check them.")) return;
    			result = tHandler.setLibPaths(libLocDialog.getWordNetPath(), libLocDialog.getModelsPath());
			}
		}
			
		// Set the triple pattern from the text field
		tHandler.setTP(tpField.getText());				
		
    	tempSaveActiveOnto();
		
    	tHandler.setOntologyURI(tempSrcOntoPath);
    	
    	// Refresh the detected instances list
		patternInstSelector.setInstances(tHandler.getDetectedEntities(patternInstSelector.isRecursive()));
		
		// When nothing is found, the paths are re-set but detection is not rerun, so the user has
		// to press Load TP again.
		if (patternInstSelector.instances.size() <= 0){
			libLocDialog.show((Frame)getTopLevelAncestor(), "No instances were found - please check, if " +
				"paths above are configured correctly.");
			tHandler.setLibPaths(libLocDialog.getWordNetPath(), libLocDialog.getModelsPath());
		}
	}
	
	/**
	 * Compares the source and target ontology and highlights the resources 
	 * which are missing in the source ontology by their color in the
	 * {@link MultiClassView}.
	 * 
	 * @param srcAxioms set of axioms from source ontology
	 * @param targetAxioms set of axioms from ontology to compare
	 */
	private void highlightDifferences(Set<OWLAxiom> srcAxioms, Set<OWLAxiom> targetAxioms){
		
		// Annotations are ignored, so an axiom that differs only in its annotations does not count
		// as new. Highlighting always goes to the target views, whichever set is passed as
		// targetAxioms.
		for (OWLAxiom targetAxiom: targetAxioms){
			boolean isNew = true;
			for (OWLAxiom srcAxiom: srcAxioms){
				if (srcAxiom.equalsIgnoreAnnotations(targetAxiom)){
					isNew = false;
				}
			}
			if (isNew){
				log.info(targetAxiom.toString());
				for (OWLClass clazz: targetAxiom.getClassesInSignature()){
					targetClassView.highlightEntity(clazz);
					log.info(clazz.toStringID());
				}
				for (OWLObjectProperty entity: targetAxiom.getObjectPropertiesInSignature()){
					targetObjPropView.highlightEntity(entity);
					log.info(entity.toStringID());										
				}
				for (OWLDataProperty entity: targetAxiom.getDataPropertiesInSignature()){
					targetDataPropView.highlightEntity(entity);
					log.info(entity.toStringID());
				}
				for (OWLNamedIndividual entity: targetAxiom.getIndividualsInSignature()){
					targetIndividView.highlightEntity(entity);
					log.info(entity.toStringID());					
				}				
			}
		}
	}
	
	/**
	 * Performs transformation of unassigned entities based on the 
	 * selected pattern instances with selected properties.
	 * 
	 * @throws Exception
	 */
	public void performTransform() throws Exception{
	
		this.tempSaveActiveOnto();		
				
		// The transformed ontology always goes to ontology.owl in the user's home directory, and
		// each run overwrites the previous file.
		String autoSaveTransformPath = System.getProperty("user.home")+ 
    		System.getProperty("file.separator") + "ontology.owl";
				
		// Invoke transformation handler method for performing pattern based
		// transformation
		tHandler.transform(patternInstSelector.getStrategy(), patternInstSelector.getSelectedInstances(), 
				autoSaveTransformPath);
		
		
		// Reload the transformed ontology
		reloadTargetOnto(autoSaveTransformPath);		
		
		// The trees are refreshed after the reload so they show the new active ontology of
		// targetEditorKit.
		targetClassView.updateOntoTree();
		targetDataPropView.updateOntoTree();
		targetIndividView.updateOntoTree();
		targetObjPropView.updateOntoTree();		
		
		OWLOntology targetOnto = targetEditorKit.getOWLModelManager().getActiveOntology();						
		// The false argument leaves the imports closure out, so only axioms asserted directly in
		// each ontology are compared.
		Set<OWLAxiom> srcAxioms = activeOntology.getTBoxAxioms(false);
		Set<OWLAxiom> targetAxioms = targetOnto.getTBoxAxioms(false);
		
		// Compare the source and target ontology to highlight differences
		// in the GUI
		this.highlightDifferences(srcAxioms, targetAxioms);				
		// Called in both directions: the first call marks axioms present only in the target, the
		// second marks those present only in the source. Both results are highlighted in the
		// target views.
		this.highlightDifferences(targetAxioms, srcAxioms);
				
		// The ABox is compared separately from the TBox, in the same two directions.
		srcAxioms = activeOntology.getABoxAxioms(false);
		targetAxioms = targetOnto.getABoxAxioms(false);
	
		this.highlightDifferences(srcAxioms, targetAxioms);
		this.highlightDifferences(targetAxioms, srcAxioms);
						
		srcGraphController.getGraph().performLayout();
		targetGraphController.getGraph().performLayout();
		
		this.repaint();					
		
	}
	
	public void switchToTargetOnto() throws OWLOntologyCreationException, OWLOntologyStorageException, IOException, URISyntaxException{
		
		// Steps are ordered so that the workspace's model manager holds at least one ontology at
		// every point. A new ontology is created before the former active one is removed, and it
		// is removed again only after the transformed ontology has become active.
		OWLOntologyID id = new OWLOntologyID(IRI.create("http://dummy"));
        URI uri = new URI("http://dummy");
    	
        OWLOntology formerActiveOnto = getOWLWorkspace().getOWLEditorKit().getOWLModelManager().getActiveOntology();
        OWLOntology dummyOnto =getOWLWorkspace().getOWLEditorKit().getOWLModelManager().createNewOntology(id, uri);            
        getOWLWorkspace().getOWLEditorKit().getOWLModelManager().removeOntology(formerActiveOnto);
        getOWLWorkspace().getOWLEditorKit().getOWLModelManager().getOntologies();        
                
        // The target ontology is written to a file and loaded through the workspace's own manager.
        // This gives the workspace a separate ontology object rather than one owned by
        // targetEditorKit.
        File tempFile = new File (this.tempDestOntoPath);

		FileOutputStream outStream = new FileOutputStream(tempFile);
		
		// Save the transformed onto to temporary path
		this.targetEditorKit.getModelManager().getOWLOntologyManager().saveOntology(this.targetEditorKit.getOWLModelManager().getActiveOntology(), outStream);
		outStream.close();
		
		// Load the temporary onto as active one
		OWLOntology transformedOnto = getOWLWorkspace().getOWLEditorKit().getOWLModelManager().getOWLOntologyManager().loadOntologyFromOntologyDocument(tempFile);            					
        getOWLWorkspace().getOWLEditorKit().getOWLModelManager().setActiveOntology(transformedOnto);
        getOWLWorkspace().getOWLEditorKit().getOWLModelManager().removeOntology(dummyOnto);
		
		targetClassView.updateOntoTree();
		ontoClassView.updateOntoTree();
	}
	
	/**
	 * Reloads the target (destination) ontology view based on the ontology saved
	 * to the supplied path.
	 * 
	 * @param path Path of the ontology file. 
	 * @throws OWLOntologyCreationException
	 * @throws IOException
	 * @throws OWLOntologyStorageException
	 */
	private void reloadTargetOnto(String path) throws OWLOntologyCreationException, IOException, OWLOntologyStorageException{
		
        // The previous target ontology is removed first, because one OWL API manager cannot hold
        // two ontologies with the same ID. Reloading a file with the same ontology IRI would
        // otherwise fail.
        OWLOntology targetActiveOnto = targetEditorKit.getOWLModelManager().getActiveOntology();                
        if (targetActiveOnto != null)        
        	targetEditorKit.getOWLModelManager().getOWLOntologyManager().removeOntology(targetActiveOnto);                
      
        File targetOntoFile = new File (path);
		OWLOntology targetOntology = targetEditorKit.getOWLModelManager().getOWLOntologyManager().loadOntologyFromOntologyDocument(targetOntoFile);                								
		targetEditorKit.getOWLModelManager().setActiveOntology(targetOntology);
		targetEditorKit.getOWLModelManager().setDirty(targetOntology);								
		targetEditorKit.getOWLModelManager().reload(targetOntology);
		
		// On the first call from initialiseOntologyView both fields are still null, so only the
		// model is loaded. Later calls discard child 0 of the panel before the new controller
		// attaches its own view.
		if (targetGraphController != null && targetGraphPanel != null){			
			targetGraphPanel.remove(0);			
			targetGraphController = new GraphController(targetGraphPanel, targetEditorKit);			
			graphSplitPane.setDividerLocation(0.5); // Make sure the target graph is visible
		}	
		
		// Save the transformed onto to temporary path
		File tempFile = new File (this.tempDestOntoPath);
    	    	
		FileOutputStream outStream = new FileOutputStream(tempFile);
		
		this.targetEditorKit.getModelManager().getOWLOntologyManager().saveOntology(targetOntology, outStream);
		outStream.close();
	}
		
	/**
	 * Creates the entity views for the target ontology.
	 * 
	 * @throws Exception
	 */
	private void loadTargetOntoView() throws Exception{
		
		// The old views are removed from this panel before being replaced. New views get no hover
		// listener until initNodeListener runs.
		if (targetClassView!= null) this.remove(targetClassView.getView());
		if (targetObjPropView != null) this.remove(targetObjPropView.getView());
		if (targetDataPropView != null) this.remove(targetDataPropView.getView());
		if (targetIndividView != null) this.remove(targetIndividView.getView());
                
        EntitySelectorFactory selFactory = new EntitySelectorFactory();
        
        // Create the entity views for the target ontology
        targetClassView = new MultiClassView(targetEditorKit, selFactory.new ClassSelector());
		targetObjPropView = new MultiClassView(targetEditorKit, selFactory.new ObjPropSelector());
		targetDataPropView = new MultiClassView(targetEditorKit, selFactory.new DataPropSelector());
		targetIndividView = new MultiClassView(targetEditorKit, selFactory.new IndividualSelector());
		
		targetEntityViews = new ArrayList<MultiClassView>();
		
		targetEntityViews.add(targetClassView);
		targetEntityViews.add(targetObjPropView);
		targetEntityViews.add(targetDataPropView);
		targetEntityViews.add(targetIndividView);
            
        
        targetClassView.addSelectionListener(new TreeSelectionListener(){        
            public void valueChanged(TreeSelectionEvent e){
            	TreePath tp = e.getNewLeadSelectionPath();
            	if (tp != null){            		            		
                    // This cast assumes every tree node is an OWLObjectTreeNode.
                    OWLObjectTreeNode node = (OWLObjectTreeNode)tp.getLastPathComponent();
                    if (node != null){
	                    Set<OWLClass> classes = node.getOWLObject().getClassesInSignature();            			
	        			for (OWLClass clazz: classes){
	        				targetGraphController.showOWLClass(clazz);        			
	        			}
                    }
        		}
                TransformView.this.repaint();
            }

        });
	}	
	
    
	
    /**
     * Saves the currently active protege ontology to a temporary file.
     * 
     * @throws OWLOntologyStorageException
     * @throws IOException
     */
    private void prepareActiveOnto() throws OWLOntologyStorageException, IOException{
    	// performTransform and highlightDifferences read activeOntology, so they depend on this
    	// having run at least once.
    	activeOntology=getOWLEditorKit().getOWLModelManager().getActiveOntology();
    	tempSaveActiveOnto();
    }
    
    /**
     * Loads the views of source and target ontology.
     */
    public void initialiseOntologyView() throws Exception {
    	
    	this.log = Logger.getLogger(TransformView.class);
    	log.info("GUIPOT loading started");
    	
    	final String tempDirProp = "java.io.tmpdir";
    	String tempOntoName = "tempActiveOnto";
    	
    	// Path needed for temporary saving of currently active ontology
    	this.tempSrcOntoPath = System.getProperty(tempDirProp) + 
    		System.getProperty("file.separator") + tempOntoName + ".xml";    	    	
    	tempTransformedOntoPath = System.getProperty(tempDirProp) + 
			System.getProperty("file.separator") + tempOntoName + "-transformed.owl";
    	tempDestOntoPath = System.getProperty(tempDirProp) + 
			System.getProperty("file.separator") + "tempTargetOnto.xml";
    	
    	
    	// This must run before the handler and reloadTargetOnto are given tempSrcOntoPath, because
    	// both read that file. As a result, the target side starts as a copy of the source.
    	this.prepareActiveOnto();
    	
    	libLocDialog = new LibraryLocationsDialog();
    	
    	setLayout(new BorderLayout());    
    	
    	addComponentListener(new ComponentAdapter(){
    		
    		 @Override
    		 public void componentResized(ComponentEvent e) {
    			 super.componentResized(e);                 
    		 }	 
    	});
    	
    	// Define the graph view for source ontology
    	JPanel srcGraphPanel = new JPanel(new BorderLayout());
        srcGraphController=new GraphController(srcGraphPanel, getOWLEditorKit());         
    
        // Create the default sets of entity selectors
        EntitySelectorFactory selFactory = new EntitySelectorFactory();
        
		ontoClassView = new MultiClassView(getOWLWorkspace().getOWLEditorKit(), selFactory.new ClassSelector());
		
		log.info("ontoclassview created");
                          
        ontoClassView.addSelectionListener(new TreeSelectionListener(){        
            public void valueChanged(TreeSelectionEvent e){
            	
            	TreePath tp = e.getNewLeadSelectionPath();
            	if (tp != null){            		            		
                    OWLObjectTreeNode node = (OWLObjectTreeNode)tp.getLastPathComponent();
                    if (node != null){
	                    Set<OWLClass> classes = node.getOWLObject().getClassesInSignature();            			
	        			for (OWLClass clazz: classes){
	        				srcGraphController.showOWLClass(clazz);        			
	        			}
                    }
        		}
            	// The graph is laid out again after each click so that newly shown classes are
            	// positioned.
            	srcGraphController.getGraph().performLayout();
                TransformView.this.repaint();
            }

        });
        
        tHandler = new TransformHandler();
        tHandler.setOntologyURI(tempSrcOntoPath);
        
        // Create the selector for pattern instances
        patternInstSelector = new InstanceSelector(this);        
        
        patternInstSelector.setSelectionListener(new ListSelectionListener(){

			public void valueChanged(ListSelectionEvent arg0) {
				// The other source views are only created further down. A selection event before
				// initialisation finishes would therefore reach null fields.
				srcGraphController.clear();				
				// Set selected entities for the selected groups
				List<DetectedInstance> instances = patternInstSelector.getSelectedInstances();
				ontoClassView.setSelectedMappings(instances);
        		ontoObjPropView.setSelectedMappings(instances);
        		ontoDataPropView.setSelectedMappings(instances);
        		ontoIndividView.setSelectedMappings(instances);
        						
				srcGraphController.getGraph().performLayout();        		
			}        	
        });
                
        // Protege instance for target ontology
        targetEditorKit = (OWLEditorKit) getOWLEditorKit().getEditorKitFactory().createEditorKit();
        
        // Load currently selected ontology into the form of source ontology
        this.reloadTargetOnto(this.tempSrcOntoPath);
        
        targetGraphPanel = new JPanel(new BorderLayout());
                
        targetGraphController=new GraphController(targetGraphPanel, targetEditorKit);
        
        ontoObjPropView = new MultiClassView(getOWLWorkspace().getOWLEditorKit(), selFactory.new ObjPropSelector());
		ontoDataPropView = new MultiClassView(getOWLWorkspace().getOWLEditorKit(), selFactory.new DataPropSelector());
		ontoIndividView = new MultiClassView(getOWLWorkspace().getOWLEditorKit(), selFactory.new IndividualSelector());
		
		srcEntityViews = new ArrayList<MultiClassView>();
		
		srcEntityViews.add(ontoClassView);
		srcEntityViews.add(ontoObjPropView);
		srcEntityViews.add(ontoDataPropView);
		srcEntityViews.add(ontoIndividView);
		
        // Target views must exist before initNodeListener, which attaches hover listeners only to
        // the views present in both lists at the time it runs.
        this.loadTargetOntoView();
        
        this.initNodeListener();        
        
                                   
        JPanel panelTransform = new JPanel(new BorderLayout());
        
        panelTransform.add(createTPLoader(), BorderLayout.NORTH);
        panelTransform.add(patternInstSelector.getView(), BorderLayout.CENTER);
        panelTransform.setPreferredSize(new Dimension(480, 115));  
        
        JSplitPane pane10=new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
        		true, targetIndividView.createView(), 
        		targetDataPropView.createView());
        
        JSplitPane pane9=new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
        		true, ontoDataPropView.createView(), 
        		ontoIndividView.createView());
        
        JSplitPane pane8=new JSplitPane(JSplitPane.VERTICAL_SPLIT,
        		true, targetClassView.createView(), 
        		targetObjPropView.createView());
        
        JSplitPane pane7=new JSplitPane(JSplitPane.VERTICAL_SPLIT,
        		true, ontoClassView.createView(), 
        		ontoObjPropView.createView());
        
        JSplitPane pane6=new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
        		true, pane9, 
        		pane10);
        
        srcGraphPanel.setPreferredSize(new Dimension(320,355));
        srcGraphPanel.setMinimumSize(new Dimension(10,10));
        
        targetGraphPanel.setPreferredSize(new Dimension(320,355));
        targetGraphPanel.setMinimumSize(new Dimension(10,10));
        
        graphSplitPane=new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
        		true, srcGraphPanel, 
        		targetGraphPanel);        
        JSplitPane pane4=new JSplitPane(JSplitPane.VERTICAL_SPLIT,
        		true, panelTransform, 
        		graphSplitPane);
        JSplitPane pane3=new JSplitPane(JSplitPane.VERTICAL_SPLIT,
        		true, pane4, 
        		pane6);
        JSplitPane pane2=new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
        		true, pane3, 
        		pane8);
        JSplitPane pane1=new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
        		true, pane7, 
        		pane2);
        
        add(pane1, BorderLayout.CENTER);
        
        Dimension d = new Dimension(800, 600);
        setPreferredSize(d);
    	setSize(d);    	
    	setLocation(100, 50);    	
    	setVisible(true);
        
    	// A proportional divider location only takes effect once the split pane has a size, which
    	// is why it is set after setVisible.
    	graphSplitPane.setDividerLocation(0.5);
    	
        
    }
    
    /**
     * Creates a panel to configure the triple pattern for the transformation
     * pattern detection.
     * 
     * @return Panel for configuration of triple pattern.
     */
    private JPanel createTPLoader(){
    	    	    		    			
    	JPanel panel=new JPanel(new BorderLayout());
        tpLoader=panel;
        
        this.tpField = new JTextField();
        Dimension minSize = new Dimension(300, 12);
        tpField.setPreferredSize(minSize);
        tpField.setMaximumSize(minSize);
        JButton btnLoadTP = new JButton("Load TP");
        
        
        panel.add(tpField, BorderLayout.CENTER);
        panel.add(btnLoadTP, BorderLayout.WEST);
        
        JButton btnChooseTP = new JButton ("Choose TP file");
        panel.add(btnChooseTP, BorderLayout.EAST);
        
        btnChooseTP.addActionListener(new ActionListener(){

			public void actionPerformed(ActionEvent arg0) {
				
				JFileChooser fc = new JFileChooser();
				 
				 // The file chooser is parented to the TP panel.
				 int returnVal = fc.showOpenDialog(tpLoader);
				 
				 if (returnVal == JFileChooser.APPROVE_OPTION){
					 // The field receives a file URI string rather than a plain path.
					 tpField.setText(fc.getSelectedFile().toURI().toString());					 
				 }
			}
        	
        });
                
        btnLoadTP.addActionListener(new ActionListener(){

			public void actionPerformed(ActionEvent e) {
				// Only storage and IO errors are caught here. Other exceptions from detection
				// propagate to the event thread.
				try {
					performDetection();					
				} 
				catch (OWLOntologyStorageException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}        	
        });
        
        return panel;
    }
    
    /**
	 * Paints the component, including lines between graphically
	 * linked entities in target and source ontology (set during
	 * the 'hover' event)
	 */	 
	@Override
    public void paint(Graphics g)
    {
        // The children are painted first so the link lines are drawn on top of them.
        super.paint(g);

        
        if (patternInstSelector != null && patternInstSelector.isShowLinks()){
	        Graphics2D g2 = (Graphics2D) g;
	
	        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
	                RenderingHints.VALUE_ANTIALIAS_ON);                        
	        
	        // An alpha of 80 out of 255 keeps the lines translucent over the views.
	        g2.setColor(new Color(0,0,255,80));		
			g2.setStroke(new BasicStroke(3));
			        	        
	        for (Point from: linkLineCoords.keySet()){
	        
	        	Point fromScreen = new Point (from);
	        	Point toScreen = new Point (linkLineCoords.get(from));
	        	// The stored points are screen coordinates, so they are converted into this
	        	// component's space on every paint and lines follow the window when it moves. For
	        	// example, with this component at screen (100, 50), the screen point (300, 200) is
	        	// drawn at (200, 150).
	        	SwingUtilities.convertPointFromScreen(fromScreen, this);
	        	SwingUtilities.convertPointFromScreen(toScreen, this);
	        
	        	g2.drawLine(fromScreen.x, fromScreen.y, toScreen.x, toScreen.y);
	       
	        }
	        
	        // NTP links are drawn dashed, with 10 pixels on and 10 off, while ordinary links stay
	        // solid.
	        float dash1[] = {10.0f};	       
	        BasicStroke dashed = new BasicStroke(3.0f, BasicStroke.CAP_BUTT,
	        		BasicStroke.JOIN_MITER, 10.0f, dash1, 0.0f);
	        g2.setStroke(dashed);
	        
	        for (Point from: ntpLineCoords.keySet()){
	        	
	        	Point fromScreen = new Point (from);
	        	Point toScreen = new Point (ntpLineCoords.get(from));
	        	SwingUtilities.convertPointFromScreen(fromScreen, this);
	        	SwingUtilities.convertPointFromScreen(toScreen, this);
	        
	        	g2.drawLine(fromScreen.x, fromScreen.y, toScreen.x, toScreen.y);
	       	        	
	        }
	        
		}
    }
	
	

	/**
	 * Nothing is released when the view is disposed.
	 */
	@Override
	protected void disposeOntologyView() {		
	}

	/**
	 * Changes of the active ontology in Protege do not refresh this view. The active ontology is
	 * only picked up again through prepareActiveOnto when detection runs.
	 */
	@Override
	protected void updateView(OWLOntology activeOntology) throws Exception {		
	}
     
}
