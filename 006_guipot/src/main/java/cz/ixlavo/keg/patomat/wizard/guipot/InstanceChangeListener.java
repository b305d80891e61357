package cz.ixlavo.keg.patomat.wizard.guipot;

/**
 * InstanceSelector implements this to repaint its list after a binding changes.
 */
public interface InstanceChangeListener {
	/**
	 * Called when a binding of the observed DetectedInstance is changed
	 */
	public void instanceChanged();
}
