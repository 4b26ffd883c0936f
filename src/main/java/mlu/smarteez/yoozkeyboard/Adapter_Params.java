/*
 * Builds the rows of the settings list from Element_Params items; each row is either a section
 * title or a setting entry. getView reuses a recycled row when one is given and otherwise inflates
 * listeview_params. It then shows or hides the title, the two frames, the text, the description
 * and the checkbox according to the item's mode and notification strings.
 */
package mlu.smarteez.yoozkeyboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.List;

//  ----------------------------------------------------------------------
//																		
//   Application : Yooz Keyboard
//   Class : Adapter_Params.java
//   Description : Permet d'afficher les infos des paramètres de l'application
//
//   ----------------------------------------------------------------------
public class Adapter_Params extends ArrayAdapter<Element_Params> {

	/**
	 * Kept so that getView can obtain the LayoutInflater.
	 */
	private Context context;
	
	public Adapter_Params(Context appCtx, int textViewResourceId,
			List<Element_Params> objects) {
		super(appCtx, textViewResourceId, objects);
		context = appCtx;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View listeView = convertView;
		// A recycled row keeps the visibilities and checkbox state of the item it last showed, so
		// both branches below set every view's visibility again.
		if (listeView == null) {
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			listeView = inflater.inflate(R.layout.listeview_params, parent, false);		
		}

		// getMode must not return null for any item, and getNotification must not return null for
		// non-title items, because equals is called on both values.
		Element_Params Params = getItem(position);
		String sMode = Params.getMode();
		String sNotification = Params.getNotification();
		
		//...........................................................................
		//	Récuperation des   	Views
		//...........................................................................
		TextView LV_Titre = listeView.findViewById(R.id.titre);
		FrameLayout LV_Inter01 = listeView.findViewById(R.id.inter01);
		FrameLayout LV_Inter02 = listeView.findViewById(R.id.inter02);
		TextView LV_Text = listeView.findViewById(R.id.text);
		TextView LV_Description = listeView.findViewById(R.id.description);
		CheckBox LV_CheckBox = listeView.findViewById(R.id.CheckBox);

		//...........................................................................
		//	Affectation des valeurs
		//...........................................................................
		if (sMode.equals("Titre")) {
			
			// Mode "Titre" makes a header row that shows only the title and LV_Inter01; its
			// checkbox is hidden but its checked state is left as it was.
			LV_Titre.setVisibility(View.VISIBLE);
			LV_Inter01.setVisibility(View.VISIBLE);
			LV_Text.setVisibility(View.GONE);
			LV_Description.setVisibility(View.GONE);
			LV_Inter02.setVisibility(View.GONE);
			LV_CheckBox.setVisibility(View.GONE);
			LV_Titre.setText(Params.getName());
			
		} else {
			
			LV_Titre.setVisibility(View.GONE);
			LV_Inter01.setVisibility(View.GONE);
			LV_Text.setVisibility(View.VISIBLE);
			LV_Description.setVisibility(View.VISIBLE);
			LV_Inter02.setVisibility(View.VISIBLE);
		
			// Notification "GONE" hides the checkbox, "ON" shows it checked, and any other value
			// shows it unchecked.
			if (sNotification.equals("GONE")) LV_CheckBox.setVisibility(View.GONE);
			else {
				LV_CheckBox.setVisibility(View.VISIBLE);
				if (sNotification.equals("ON")) LV_CheckBox.setChecked(true);
				else LV_CheckBox.setChecked(false);
			}

			LV_Text.setText(Params.getName());
			LV_Description.setText(Params.getDescription());
			
		}
		
		return listeView;
	}
}
