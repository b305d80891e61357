/*
 * Shows an ontology entity tree in a scroll pane, colours detected pattern instances on it and
 * reports the entity under the mouse. The constructor gets the tree from the selector and builds a
 * drag-and-drop handler and a highlighter that share the tree. It also builds the `varMappings`
 * list, which the drag handler and every `VarMappings` receive. Expanding or collapsing a node
 * makes every mapping and the highlighter update, because row positions move.
 * `setSelectedMappings` swaps the whole set of mappings, one coloured `VarMappings` per instance.
 * `getView` returns null until `createView` has run.
 */
package cz.ixlavo.keg.patomat.wizard.guipot;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;
import org.protege.editor.owl.OWLEditorKit;
import org.protege.editor.owl.ui.tree.OWLModelManagerTree;
import org.protege.editor.owl.ui.tree.OWLObjectTreeNode;
import org.semanticweb.owlapi.model.OWLEntity;

public class MultiClassView {
	private static final long serialVersionUID = -4515710047558710080L;
	
	final private static Logger log = Logger.getLogger(MultiClassView.class);
	
	OWLModelManagerTree classTree;
	OWLEditorKit editorKit;
	/**
	 * Shared by reference with the drag handler and each `VarMappings`; `clearMappings` empties
	 * this same list object instead of replacing it, so those references stay valid.
	 */
	List<VarMappings> varMappings = new ArrayList<VarMappings>();	
	TreeHighlighter highlighter;
	EntityTypeSelector selector;
	
	JScrollPane pane;
	
	EntityTreeTransferHandler transferHandler;
	
	TreeNodeHoverListener nodeHoverListener;	
	
	MappingDragDropHandler dragDropHandler;
	
	public MultiClassView(OWLEditorKit editorKit, EntityTypeSelector selector) throws Exception {		
		this.selector = selector;
		this.editorKit = editorKit;
		
		classTree = selector.getOurTree(editorKit);
		classTree.setAutoscrolls(true);
		
		dragDropHandler = new MappingDragDropHandler(classTree, varMappings); 
		highlighter = new TreeHighlighter(editorKit.getOWLModelManager(), classTree);
		
		classTree.setDragEnabled(true);		
		classTree.addTreeExpansionListener(new TreeExpansionListener() {
				@Override
				public void treeExpanded(TreeExpansionEvent event) {
					
					for (VarMappings varMap : varMappings) {
						varMap.update();
					}
					highlighter.update();			
				}
				
				@Override
				public void treeCollapsed(TreeExpansionEvent event) {				    					
					for (VarMappings varMap : varMappings) {
						varMap.update();
					}
					highlighter.update();
				}
			});	
		
		classTree.addMouseMotionListener(new MouseMotionListener() {
			@Override
			public void mouseDragged(MouseEvent arg0) {}

			@Override
			public void mouseMoved(MouseEvent e) {
				// The closest path is found even when the pointer is far below the last row, so
				// the distance check below limits reports to nearby rows.
				TreePath path = classTree.getClosestPathForLocation(e.getX(), e.getY());							
				
				if (path != null) {
					OWLObjectTreeNode nearestNode = (OWLObjectTreeNode) path.getLastPathComponent();
					Rectangle rowRect = classTree.getRowBounds(classTree.getRowForPath(path));
					
					// Distance is measured from the row's top-left corner, not its centre: with
					// the row at (20,40) and the mouse at (60,70) the distance is exactly 50,
					// which is not below 50, so nothing is reported.
					if ((rowRect.getLocation().distance(e.getX(), e.getY())) < 50) {
						// Assumes every node in this tree wraps an `OWLEntity`.
						OWLEntity nearestEntity = (OWLEntity) nearestNode.getOWLObject();
						String entityName = Util.getClassNamePart(nearestEntity.toStringID());
						if (nodeHoverListener != null) {
							nodeHoverListener.nodeHovered(entityName);
						}
					}																
				}
			}					
		});
		
		classTree.addMouseListener(new MouseListener() {
			@Override
			public void mouseReleased(MouseEvent event) {}
			
			@Override
			public void mousePressed(MouseEvent event) {}
			
			@Override
			public void mouseExited(MouseEvent event) {
				// Null tells the listener the pointer has left the tree.
				if (nodeHoverListener != null) {
					nodeHoverListener.nodeHovered(null);
				}
			}
			
			@Override
			public void mouseEntered(MouseEvent event) {}
			
			@Override
			public void mouseClicked(MouseEvent event) {}
		});		
		log.info("Example View Component initialized");
	}
	
	/**
	 * Selects the matching entities, which moves the tree selection and notifies selection
	 * listeners. It then takes the first selected row and returns the screen point at that row's
	 * right edge, or its left edge when `leftCorner` is set, halfway down. For a row spanning x
	 * 10..110 and y 40..56 the tree-relative point is (110,48). Returns null when no entity of our
	 * type matches.
	 */
	public Point getEntityLocation(String entityName, boolean leftCorner) {
		Set<OWLEntity> ourEntities = getOurEntities(entityName);
		if (ourEntities.size() > 0) {
			classTree.setSelectedOWLObjects(ourEntities);
			Rectangle rowRect = classTree.getRowBounds(classTree.getSelectionRows()[0]);
			Point center = new Point((int) rowRect.getMaxX(), (int) rowRect.getMinY()+(rowRect.height/2));
			if (leftCorner) {
				center.x = (int) rowRect.getMinX();
			}
			SwingUtilities.convertPointToScreen(center, classTree);
			return center;
		}
		else {
			return  null;
		}
	}
	
	public OWLModelManagerTree getTree() {
		return classTree;
	}
	
	public JScrollPane createView() {
		pane = new JScrollPane(classTree);
		
		Dimension d = new Dimension(200, 130);
		// The exact class is compared, so only the class selector itself gets the taller 380-pixel
		// view; other selectors, subclasses included, get 130.
		if (this.selector.getClass() == EntitySelectorFactory.ClassSelector.class) 
			d = new Dimension(200, 380);
		pane.setPreferredSize(d);
		pane.setMaximumSize(new Dimension(240, 500));
		return pane;
	}
	
	public JScrollPane getView() {
		return pane;
	}
	
	/**
	 * `varName` is mapped once for each entity of our type whose name matches; with no match,
	 * nothing is mapped.
	 */
	public void mapVarToEntity(VarMappings varMap, String varName, String entityName) {								
		Set<OWLEntity> ourEntities = getOurEntities(entityName);
		classTree.setSelectedOWLObjects(ourEntities);
		for (OWLEntity entity : ourEntities) { 
			varMap.map(varName, entity.toStringID());
		}	
	}
	


	private Set<OWLEntity> getOurEntities(String entityName) {
		// The name becomes a regular expression anchored at both ends, so only whole-name matches
		// come back.
		Set<OWLEntity> entities = editorKit.getOWLModelManager().
				getOWLEntityFinder().getMatchingOWLEntities("^" + entityName + "$", true);	

		Set<OWLEntity> ourEntities = new HashSet<OWLEntity>();
		for (OWLEntity entity : entities) {
			// The finder returns entities of every kind; only those the selector accepts are kept.
			if (selector.isOurType(entity)) {
				ourEntities.add(entity);
			}
		}
		return ourEntities;
	}
	
	public void highlightEntity(OWLEntity entity) {
		highlighter.highlight(entity);
		classTree.setSelectedOWLObject(entity);
	}
	
	public void setSelectedMappings(List<DetectedInstance> instances) {
		// One colour per instance, taken in list order.
		List<Color> colors = getUniqueColors(instances.size());
		clearMappings();
    	int i = 0;
		for (DetectedInstance instance : instances) {
			setMappings(instance, colors.get(i));	
			i ++;
		}		
	}
	
	
	/**
	 * Each mapping is registered in the shared list before its bindings are mapped, and it gets
	 * the instance only after every binding key has been mapped.
	 */
	private void setMappings(DetectedInstance instance, Color color) {
		VarMappings varMap = new VarMappings(editorKit.getOWLModelManager(), classTree, varMappings, color, dragDropHandler);			
		varMappings.add(varMap);
		for (String key : instance.getBindings().keySet()) {
			mapVarToEntity(varMap, key, instance.getBindings().get(key));
		}
		varMap.setDetectedInstance(instance);
	}
	
	private void clearMappings() {
		// Each mapping is reset before the list is emptied, so none is dropped while still set up.
		for (VarMappings varMap : varMappings){
			varMap.reset();
		}
        varMappings.clear();
	}
	
	public void updateOntoTree() {
		// Mappings and highlights are cleared before the tree model is reloaded, so none refers to
		// rows of the old model.
		clearMappings();
		highlighter.reset();
		classTree.reload();
		classTree.refreshComponent();
	}
	
	public void addSelectionListener(TreeSelectionListener tsl) {
		classTree.addTreeSelectionListener(tsl);
	}
	
	/**
	 * Supplies the tree this view wraps and the filter used when names are resolved to entities.
	 */
	public static interface EntityTypeSelector {
		boolean isOurType(OWLEntity entity);
		OWLModelManagerTree getOurTree(OWLEditorKit editorKit);
	}
	
	public void dummy() {
		log.info("dummy is here");
	}

	
	public static interface TreeNodeHoverListener {
		/**
		 * Transmits the name of the hovered tree node, or null when the mouse leaves the tree
		 * @param entityName
		 */
		public void nodeHovered(String entityName);
	}
	
	public void setHoverListener(TreeNodeHoverListener l) {
		nodeHoverListener = l;
	}
	
	/**
	 * Lays colours on an R, G, B grid between 80 and 224, with a step of 144 divided by the cube
	 * root of `amount`, rounded. Blue varies fastest and the loop stops once `amount` colours
	 * exist. For 2 instances the step is 114, each channel takes 80 or 194, and the colours are
	 * (80,80,80) then (80,80,194).
	 */
	private List<Color> getUniqueColors(int amount) {
		int lowerLimit = 80;
		int upperLimit = 224;
	
		double colorStep = (upperLimit-lowerLimit) / Math.pow(amount, 1.0f/3);
		colorStep = Math.round(colorStep);
		
		List<Color> colors = new ArrayList<Color>(amount);
		for (int R = lowerLimit; R < upperLimit; R+=(int)colorStep){
			for (int G = lowerLimit; G < upperLimit; G+=(int)colorStep){
				for (int B = lowerLimit; B < upperLimit; B+=(int)colorStep){
					if (colors.size() >= amount)
						return colors;
					
					int color = 0;
					
					color += R<<16;
					color += G<<8;
					color += B;

					colors.add(new Color(color));
				}
			}
		}
		
		return colors;
	}
	
	
	
	
}
