package cz.ixlavo.keg.patomat.wizard.guipot;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.protege.editor.owl.ui.tree.OWLModelManagerTree;
import org.protege.editor.owl.ui.tree.OWLObjectTreeNode;
import org.semanticweb.owlapi.model.OWLEntity;

/**
 * Lets the user drag a placeholder label onto another row of the tree: on drop the detected
 * instance is rebound to that row's entity and the label moves there.
 */
public class MappingDragDropHandler {

	private final OWLModelManagerTree tree;
	private final List<VarMappings> varMappings;

	public MappingDragDropHandler(OWLModelManagerTree tree, List<VarMappings> varMappings) {
		this.tree = tree;
		this.varMappings = varMappings;
	}

	/** Makes the label of one placeholder of the given mappings draggable. */
	public void register(final JLabel label, final VarMappings owner) {
		label.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		MouseAdapter dragger = new MouseAdapter() {
			@Override
			public void mouseDragged(MouseEvent e) {
				Point p = SwingUtilities.convertPoint(label, e.getPoint(), tree);
				label.setLocation(p.x - label.getWidth() / 2, p.y - label.getHeight() / 2);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				drop(label, owner, SwingUtilities.convertPoint(label, e.getPoint(), tree));
			}
		};
		label.addMouseListener(dragger);
		label.addMouseMotionListener(dragger);
	}

	/** Rebinds the label's placeholder to the entity of the row nearest to the point (tree coordinates). */
	public void drop(JLabel label, VarMappings owner, Point point) {
		TreePath path = tree.getClosestPathForLocation(point.x, point.y);
		if (path != null && path.getLastPathComponent() instanceof OWLObjectTreeNode
				&& ((OWLObjectTreeNode) path.getLastPathComponent()).getOWLObject() instanceof OWLEntity) {
			String iri = ((OWLEntity) ((OWLObjectTreeNode) path.getLastPathComponent()).getOWLObject()).toStringID();
			owner.remap(label, iri);
			if (owner.getDetectedInstance() != null) {
				owner.getDetectedInstance().changeBinding(label.getText(), Util.getClassNamePart(iri));
			}
		}
		for (VarMappings mappings : varMappings) {
			mappings.update();
		}
	}
}
