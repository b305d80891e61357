package cz.ixlavo.keg.patomat2.detection;

public class ExpansionConstructException extends Exception {

	static final long serialVersionUID = 300L;

	/**
	 * Construct exception
	 * @param message
	 * 			Message of exception
	 */
	public ExpansionConstructException(String message){
		super(message);
	}
	
}
