package cz.ixlavo.keg.patomat2.transformation.pattern;

/**
 * Exception returned if the entity type of tranformation pattern is insufficient
 *
 */
public class EntityTypeException extends Exception {

	/**
	 * Fixed serial version UID; keep it unchanged so serialized instances stay compatible.
	 */
	static final long serialVersionUID = 300L;

	public EntityTypeException(String message){
		super(message);
	}
	
}
