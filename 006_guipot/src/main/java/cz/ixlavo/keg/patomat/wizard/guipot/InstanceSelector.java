package cz.ixlavo.keg.patomat.wizard.guipot;

import cz.ixlavo.keg.patomat2.transformation.OntologyTransformation;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionListener;

import layout.TableLayout;

import org.semanticweb.owlapi.model.OWLOntologyCreationException;
import org.semanticweb.owlapi.model.OWLOntologyStorageException;

/**
 * Class for providing view with option for selecting DetectedInstances
 * and applying the transformations based on them.
 *
 */
public class InstanceSelector {
	/**
	 * Holds the list last passed to setInstances. It is null until that call.
	 */
	List<DetectedInstance> instances;
	JList list = new JList();
	JComboBox cmbStrategy;
	JPanel panel = new JPanel();
	JButton btnApplyTP = new JButton("Apply transformations");
	JButton btnSwitchToTarget;
	JCheckBox chbRecursive;
	JCheckBox chbShowLinks;
	TransformView parent;

	/**
	 * Creates the InstanceSelector with specified parent
	 * 
	 * @param parentView TransformView that holds this selector
	 */
	public InstanceSelector(TransformView parentView) {
		// TableLayout sizes below 1.0 are fractions. This gives two columns of 80% and 20%, and
		// four rows of 25%, 30%, 20% and 25%.
		double[][] size = {{0.8, 0.2}, {0.25, 0.3, 0.2, 0.25}};
		panel.setLayout(new TableLayout(size));
		parent = parentView;
		
		chbRecursive = new JCheckBox("Use recursive detection");
		// Constraints are given as "column, row".
		panel.add(chbRecursive, "0, 0");
		
		chbShowLinks = new JCheckBox("Show transformation links");
		panel.add(chbShowLinks, "1, 2");
		
		// The list spans column 0 from row 1 to row 3.
		panel.add(new JScrollPane(list), "0, 1, 0, 3");
		// The items must be TransformationStrategyOption objects, because getStrategy casts to
		// that type.
		cmbStrategy = new JComboBox(TransformationStrategyOption.getAll());
		panel.add(cmbStrategy, "1, 0");
		
		panel.add(btnApplyTP, "1, 1");
		btnApplyTP.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// Failures are only printed to the console.
				try {
					parent.performTransform();
				} catch (OWLOntologyCreationException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		btnSwitchToTarget = new JButton("Load result to Protégé");
		btnSwitchToTarget.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				try {
					parent.switchToTargetOnto();
				} catch (OWLOntologyCreationException e) {
					e.printStackTrace();
				} catch (OWLOntologyStorageException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
			}
		});
		panel.add(btnSwitchToTarget, "1, 3");
		panel.setMinimumSize(new Dimension(10, 10));
		panel.setPreferredSize(new Dimension(120, 115));
	}
	
	/**
	 * Returns TransformationStrategy selected with this view's combo box.
	 */
	public OntologyTransformation.TransformationStrategy getStrategy() {
		return ((TransformationStrategyOption)cmbStrategy.getSelectedItem()).strategy;
	}
	
	/**
	 * Sets the detected instances to be shown in this selector.
	 */
	public void setInstances(List<DetectedInstance> instances) {
		this.instances = instances;
		// A new model replaces the old one, so any earlier selection is dropped.
		DefaultListModel model = new DefaultListModel();
		for (DetectedInstance i : instances) {
			model.addElement(i);
			// Each instance holds only one listener, so any listener set earlier is replaced.
			i.setChangeListener(new InstanceChangeListener() {
				@Override
				public void instanceChanged() {
					// The model itself is unchanged, so a repaint is enough to redraw the changed
					// toString text.
					list.repaint();
				}
			});
		}
		list.setModel(model);
	}
	
	/**
	 * Sets a listener for selection change events to this selector's list.
	 */
	public void setSelectionListener(ListSelectionListener listener) {
		// Listeners accumulate, and each call adds another one.
		list.addListSelectionListener(listener);
	}
	
	/**
	 * Returns panel for displaying this selector to user.
	 */
	public JPanel getView() {
		return panel;
	}
	
	/**
	 * Returns DetectedInstance selected by user.
	 */
	public DetectedInstance getSelectedInstance() {
		// Returns null when nothing is selected.
		return (DetectedInstance) list.getSelectedValue();
	}
	
	/**
	 * Returns a list of DetectedInstances selected by user.
	 */
	public List<DetectedInstance> getSelectedInstances() {
		// Values come in list index order, and an empty list is returned when nothing is selected.
		Object[] instArray = list.getSelectedValues();
		List<DetectedInstance> selInstances = new ArrayList<DetectedInstance>();
		for (Object inst : instArray) {
			selInstances.add((DetectedInstance) inst);
		}
		return selInstances;
	}
	
	/**
	 * Returns true if user selected that transformation links should be shown.
	 */
	public boolean isShowLinks() {
		return chbShowLinks.isSelected();
	}
	
	/**
	 * Returns true if user selected that recursive detection should be used.
	 */
	public boolean isRecursive() {
		return chbRecursive.isSelected();
	}
	
}
