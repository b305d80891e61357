package cz.ixlavo.keg.patomat.wizard.guipot;

/**
 * Helpers shared by the plug-in's views.
 */
public class Util {

	/**
	 * Returns the local name of an entity IRI: the part after the last '#', or after the last '/'
	 * when there is no '#'.
	 */
	public static String getClassNamePart(String iri) {
		return iri.substring(Math.max(iri.lastIndexOf('#'), iri.lastIndexOf('/')) + 1);
	}
}
