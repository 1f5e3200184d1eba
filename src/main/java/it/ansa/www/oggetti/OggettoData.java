/*
 * A plain string-to-string map with no behaviour beyond HashMap's own.
 */
package it.ansa.www.oggetti;

import java.util.HashMap;

public class OggettoData extends HashMap<String, String>{

	public OggettoData(){
		super();
	}
	
}
