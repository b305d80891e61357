/*
 * Supplies four implementations of MultiClassView.EntityTypeSelector, one each for OWL classes,
 * object properties, data properties and named individuals. Each pairs a test for whether an
 * OWLEntity is of its kind with a method that builds an OWLModelManagerTree from the matching
 * hierarchy provider of the editor kit's model manager. The selectors are non-static inner
 * classes, so creating one needs an enclosing EntitySelectorFactory instance, as in factory.new
 * ClassSelector().
 */
package cz.ixlavo.keg.patomat.wizard.guipot;

import org.protege.editor.owl.OWLEditorKit;
import org.protege.editor.owl.ui.tree.OWLModelManagerTree;
import org.semanticweb.owlapi.model.OWLEntity;

/**
 * Factory class for classes used for selecting entities used
 * in placeholders in the MultiClassView.
 *
 */
public class EntitySelectorFactory {

	/**
	 * Selector for choosing OWLClasses.
	 *
	 */
	public class ClassSelector implements MultiClassView.EntityTypeSelector {
		@Override
		public boolean isOurType(OWLEntity testedObject) {
			// The result is just testedObject.isOWLClass(), and the sibling selectors do the same
			// with their own type check.
			if (testedObject.isOWLClass())
				return true;
			else
				return false;
		}

		@Override
		public OWLModelManagerTree getOurTree(OWLEditorKit editorKit) {
			// A new tree is built on every call rather than cached, and it is backed by the class
			// hierarchy provider of the current model manager.
			return new OWLModelManagerTree(editorKit, editorKit.getOWLModelManager().getOWLHierarchyManager().getOWLClassHierarchyProvider());
		}
	}
	
	/**
	 * Selector for choosing OWLObjectProperties.
	 */
	public class ObjPropSelector implements MultiClassView.EntityTypeSelector {
		@Override
		public boolean isOurType(OWLEntity testedObject) {
			if (testedObject.isOWLObjectProperty())
				return true;
			else
				return false;
		}

		@Override
		public OWLModelManagerTree getOurTree(OWLEditorKit editorKit) {
			return new OWLModelManagerTree(editorKit, editorKit.getOWLModelManager().getOWLHierarchyManager().getOWLObjectPropertyHierarchyProvider());
		}
	}

	/**
	 * Selector for choosing OWLDataProperties.
	 */
	public class DataPropSelector implements MultiClassView.EntityTypeSelector {
		@Override
		public boolean isOurType(OWLEntity testedObject) {
			if (testedObject.isOWLDataProperty())
				return true;
			else
				return false;
		}

		@Override
		public OWLModelManagerTree getOurTree(OWLEditorKit editorKit) {
			return new OWLModelManagerTree(editorKit, editorKit.getOWLModelManager().getOWLHierarchyManager().getOWLDataPropertyHierarchyProvider());
		}
	}

	/**
	 * Selector for choosing OWLIndividuals.
	 */
	public class IndividualSelector implements MultiClassView.EntityTypeSelector {
		@Override
		public boolean isOurType(OWLEntity testedObject) {
			if (testedObject.isOWLNamedIndividual())
				return true;
			else
				return false;
		}

		@Override
		public OWLModelManagerTree getOurTree(OWLEditorKit editorKit) {
			return new OWLModelManagerTree(editorKit, editorKit.getOWLModelManager().getOWLHierarchyManager().getOWLIndividualsByTypeHierarchyProvider());
		}
	}
}
