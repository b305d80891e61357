package cz.ixlavo.keg.patomat.wizard.guipot;

import cz.ixlavo.keg.patomat2.transformation.OntologyTransformation;

/**
 * One transformation strategy as an item of the strategy combo box.
 */
public class TransformationStrategyOption {

	public OntologyTransformation.TransformationStrategy strategy;

	public TransformationStrategyOption(OntologyTransformation.TransformationStrategy strategy) {
		this.strategy = strategy;
	}

	/**
	 * One option per strategy, in the order the strategies are declared.
	 */
	public static TransformationStrategyOption[] getAll() {
		OntologyTransformation.TransformationStrategy[] strategies = OntologyTransformation.TransformationStrategy.values();
		TransformationStrategyOption[] options = new TransformationStrategyOption[strategies.length];
		for (int i = 0; i < strategies.length; i++) {
			options[i] = new TransformationStrategyOption(strategies[i]);
		}
		return options;
	}

	/**
	 * The strategy's name with its words apart, e.g. "Radical Keep".
	 */
	@Override
	public String toString() {
		return strategy.name().replaceAll("([a-z])([A-Z])", "$1 $2");
	}
}
