package cz.ixlavo.keg.patomat2.naming;

import java.util.HashMap;

public interface NameEntity {
	
	//TODO: when adding another entities to process, there is needed to set if to process or not??? 
	
	//TODO: if another entity added, the binding must be updated!!!
	
	public void setBinding(HashMap<String, String> newBinding);
	
	public StringBuilder getName(String typeOfEntity);
	
	public void finish();

}
