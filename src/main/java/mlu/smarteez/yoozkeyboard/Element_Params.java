package mlu.smarteez.yoozkeyboard;

//  ----------------------------------------------------------------------
//																		
//   Application : Yooz Keyboard
//   Class : Element_Params.java
//   Description : Une ligne de la liste des paramètres
//
//   ----------------------------------------------------------------------
public class Element_Params {

	private String sName;				// Libellé de la ligne
	private String sDescription;		// Texte sous le libellé
	private String sMode;				// "Titre" ou "Element"
	private String sNotification;		// "GONE", "ON" ou "OFF"

	public Element_Params(String sName, String sDescription, String sMode, String sNotification) {
		this.sName = sName;
		this.sDescription = sDescription;
		this.sMode = sMode;
		this.sNotification = sNotification;
	}

	public String getName() {
		return sName;
	}

	public String getDescription() {
		return sDescription;
	}

	public String getMode() {
		return sMode;
	}

	public String getNotification() {
		return sNotification;
	}
}
