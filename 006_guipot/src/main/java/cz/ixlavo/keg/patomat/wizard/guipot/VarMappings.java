package cz.ixlavo.keg.patomat.wizard.guipot;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

import org.protege.editor.owl.model.OWLModelManager;
import org.protege.editor.owl.ui.tree.OWLModelManagerTree;
import org.protege.editor.owl.ui.tree.OWLObjectTreeNode;
import org.semanticweb.owlapi.model.OWLEntity;

/**
 * The placeholders of one detected instance, drawn as labels in the instance's colour beside the
 * tree rows of the entities they are bound to. Labels of different instances on one row stand
 * side by side, in the order of the instances.
 */
public class VarMappings {

	private final OWLModelManagerTree tree;
	private final List<VarMappings> allMappings;
	private final Color color;
	private final MappingDragDropHandler dragDropHandler;
	/** Placeholder label to the IRI of the entity it stands beside. */
	private final Map<JLabel, String> labels = new LinkedHashMap<JLabel, String>();
	private DetectedInstance instance;

	public VarMappings(OWLModelManager modelManager, OWLModelManagerTree tree, List<VarMappings> allMappings, Color color, MappingDragDropHandler dragDropHandler) {
		this.tree = tree;
		this.allMappings = allMappings;
		this.color = color;
		this.dragDropHandler = dragDropHandler;
	}

	/** Draws the placeholder beside the entity with the given IRI. */
	public void map(String varName, String entityIRI) {
		JLabel label = new JLabel(varName);
		label.setOpaque(true);
		label.setBackground(color);
		label.setBorder(BorderFactory.createLineBorder(color.darker()));
		labels.put(label, entityIRI);
		tree.add(label);
		dragDropHandler.register(label, this);
		update();
	}

	/** Moves the placeholder's label to another entity. */
	public void remap(JLabel label, String entityIRI) {
		labels.put(label, entityIRI);
		update();
	}

	/** Places each label beside its entity's row; a label whose entity has no visible row is hidden. */
	public void update() {
		int column = Math.max(0, allMappings.indexOf(this));
		for (Map.Entry<JLabel, String> entry : labels.entrySet()) {
			JLabel label = entry.getKey();
			int row = rowOf(tree, entry.getValue());
			label.setVisible(row >= 0);
			if (row >= 0) {
				Rectangle rowBounds = tree.getRowBounds(row);
				Dimension size = label.getPreferredSize();
				label.setBounds(rowBounds.x + rowBounds.width + 4 + column * 40, rowBounds.y, size.width + 4, rowBounds.height);
			}
		}
		tree.repaint();
	}

	/** Removes the labels from the tree. */
	public void reset() {
		for (JLabel label : labels.keySet()) {
			tree.remove(label);
		}
		labels.clear();
		tree.repaint();
	}

	public void setDetectedInstance(DetectedInstance instance) {
		this.instance = instance;
	}

	public DetectedInstance getDetectedInstance() {
		return instance;
	}

	/** The visible row showing the entity with the given IRI, or -1. */
	static int rowOf(OWLModelManagerTree tree, String entityIRI) {
		for (int row = 0; row < tree.getRowCount(); row++) {
			Object node = tree.getPathForRow(row).getLastPathComponent();
			if (node instanceof OWLObjectTreeNode && ((OWLObjectTreeNode) node).getOWLObject() instanceof OWLEntity
					&& ((OWLEntity) ((OWLObjectTreeNode) node).getOWLObject()).toStringID().equals(entityIRI)) {
				return row;
			}
		}
		return -1;
	}
}
