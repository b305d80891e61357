package cz.ixlavo.keg.patomat.wizard.guipot;

import java.awt.Color;
import java.awt.Graphics;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JComponent;

import org.protege.editor.owl.model.OWLModelManager;
import org.protege.editor.owl.ui.tree.OWLModelManagerTree;
import org.semanticweb.owlapi.model.OWLEntity;

/**
 * Marks entities in an entity tree with a translucent band over their rows.
 */
public class TreeHighlighter {

	private final OWLModelManagerTree tree;
	/** Entity IRI to the band drawn over its row. */
	private final Map<String, JComponent> marks = new LinkedHashMap<String, JComponent>();

	public TreeHighlighter(OWLModelManager modelManager, OWLModelManagerTree tree) {
		this.tree = tree;
	}

	public void highlight(OWLEntity entity) {
		if (!marks.containsKey(entity.toStringID())) {
			JComponent band = new JComponent() {
				private static final long serialVersionUID = 1L;

				@Override
				protected void paintComponent(Graphics g) {
					g.setColor(new Color(255, 200, 0, 90));
					g.fillRect(0, 0, getWidth(), getHeight());
				}
			};
			marks.put(entity.toStringID(), band);
			tree.add(band);
		}
		update();
	}

	/**
	 * Moves each band to the row of its entity; an entity without a visible row shows none.
	 */
	public void update() {
		for (Map.Entry<String, JComponent> mark : marks.entrySet()) {
			int row = VarMappings.rowOf(tree, mark.getKey());
			mark.getValue().setVisible(row >= 0);
			if (row >= 0) {
				mark.getValue().setBounds(tree.getRowBounds(row));
			}
		}
		tree.repaint();
	}

	public void reset() {
		for (JComponent band : marks.values()) {
			tree.remove(band);
		}
		marks.clear();
		tree.repaint();
	}
}
