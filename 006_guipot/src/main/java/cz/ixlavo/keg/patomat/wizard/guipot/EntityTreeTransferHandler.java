package cz.ixlavo.keg.patomat.wizard.guipot;

import javax.swing.TransferHandler;

/**
 * Transfer handler of the entity trees; it adds nothing to Swing's.
 */
public class EntityTreeTransferHandler extends TransferHandler {
	private static final long serialVersionUID = 1L;
}
