/*
 * Legal-notice screen that builds one HTML page from a fixed version heading and a series of
 * string resources, replaces accented letters, apostrophes and newlines with HTML, and shows the
 * result in a WebView. The page opens with two paragraphs that each begin with a bold lead-in.
 * Sections 02 to 08 follow, each a blue bold title paragraph and then a black body paragraph. A
 * WebChromeClient copies the page's load progress onto the custom-drawn progress bar and hides the
 * bar once loading reaches 100. Analytics sends one screen event in onCreate and brackets the
 * activity between onStart and onStop.
 */
package mlu.smarteez.yoozkeyboard;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

//  ----------------------------------------------------------------------
//																		
//   Application : Yooz Keyboard
//   Class : Activity_Mentions.java
//   Description : Activité d'affichage des mentions légales
//
//   ----------------------------------------------------------------------
public class Activity_Mentions extends Activity {

	/**
	 * Heading shown above the WebView, filled from the pref_infos_01 string rather than from the
	 * HTML.
	 */
	private TextView tTitre;
	private WebView wDescription;
	/**
	 * The whole page is built in this field by repeated concatenation, then passed through replace
	 * before it is loaded.
	 */
	private String sTexte;

	/**
	 * Drawn the same way as the splash bar and driven only by the WebChromeClient's progress
	 * callbacks.
	 */
	private ProgressBar mProgressBar; 
	private Tracker tracker;

	// ---------------------------------------------------------------------
	// onCreate
	// ---------------------------------------------------------------------
	//
	// Cette fonction affiche l'écran 
	//
	// -----------------------------------------------------------------------	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		//...............................................................................
		//	Appel de la méthode de base
		//...............................................................................
		super.onCreate(savedInstanceState);

		//...............................................................................
		//	Chargement de la configuration d'écran
		//...............................................................................
		setContentView(R.layout.layout_propos);

		//...............................................................................
		//	Init Google Analytics
		//...............................................................................
		EasyTracker.getInstance().setContext(Activity_Mentions.this.getApplicationContext());
		tracker = EasyTracker.getTracker();
		// Sent once each time onCreate runs.
		tracker.sendEvent("Application", "Ecran", "Mentions", null);

		//...............................................................................
		//	Dessin de la progressBar
		//...............................................................................
		float rImage[] = {0,0,0,0,0,0,0,0};
		RoundRectShape rrs = new RoundRectShape(rImage, null, null);
		ShapeDrawable pgDrawable = new ShapeDrawable(rrs);
		pgDrawable.getPaint().setColor(Color.parseColor("#0082cb"));
		ClipDrawable progress = new ClipDrawable(pgDrawable, Gravity.LEFT,ClipDrawable.HORIZONTAL);

		mProgressBar = findViewById(R.id.progressbar);
		mProgressBar.setProgressDrawable(progress);

		//...............................................................................
		//	Récupération des vues
		//...............................................................................
		tTitre = findViewById(R.id.Titre);

		//...............................................................................
		//	Chargement infos
		//...............................................................................
		sTexte = "<html><body>";
		// The version text is written straight into the markup instead of coming from a resource,
		// so it is the same in every language.
		sTexte = sTexte + "<p align=\"justify\"><b><font color=\"#0082cb\"><br>"+"Yooz Keyboard V1.0.2</font></b></p>";
		sTexte = sTexte + "<p align=\"justify\"><font color=\"#000000\">";
		// The first two paragraphs put a bold lead-in and its body inside one paragraph, unlike
		// the later sections, which use separate title and body paragraphs.
		sTexte = sTexte + "<b>"+getString(R.string.mentions_section_01)+"</b>";
		sTexte = sTexte + getString(R.string.mentions_section_01_bis);
		sTexte = sTexte + "</font></p>";
		sTexte = sTexte + "<p align=\"justify\"><font color=\"#000000\">";
		sTexte = sTexte + "<b>"+getString(R.string.mentions_section_01_tiers)+"</b>";
		sTexte = sTexte + getString(R.string.mentions_section_01_quatre);
		sTexte = sTexte + "</font></p>";
		// From here on, each section is a pair of paragraphs: a blue bold title from
		// mentions_titre_NN, then a black body from mentions_section_NN, for NN from 02 to 08.
		sTexte = sTexte + "<p align=\"justify\"><b><font color=\"#0082cb\">";
		sTexte = sTexte + getString(R.string.mentions_titre_02);
		sTexte = sTexte + "</font></b></p>";
		sTexte = sTexte + "<p align=\"justify\"><font color=\"#000000\">";
		sTexte = sTexte + getString(R.string.mentions_section_02);
		sTexte = sTexte + "</font></p>";
		sTexte = sTexte + "<p align=\"justify\"><b><font color=\"#0082cb\">";
		sTexte = sTexte + getString(R.string.mentions_titre_03);
		sTexte = sTexte + "</font></b></p>";
		sTexte = sTexte + "<p align=\"justify\"><font color=\"#000000\">";
		sTexte = sTexte + getString(R.string.mentions_section_03);
		sTexte = sTexte + "</font></p>";
		sTexte = sTexte + "<p align=\"justify\"><b><font color=\"#0082cb\">";
		sTexte = sTexte + getString(R.string.mentions_titre_04);
		sTexte = sTexte + "</font></b></p>";
		sTexte = sTexte + "<p align=\"justify\"><font color=\"#000000\">";
		sTexte = sTexte + getString(R.string.mentions_section_04);
		sTexte = sTexte + "</font></p>";
		sTexte = sTexte + "<p align=\"justify\"><b><font color=\"#0082cb\">";
		sTexte = sTexte + getString(R.string.mentions_titre_05);
		sTexte = sTexte + "</font></b></p>";
		sTexte = sTexte + "<p align=\"justify\"><font color=\"#000000\">";
		sTexte = sTexte + getString(R.string.mentions_section_05);
		sTexte = sTexte + "</font></p>";
		sTexte = sTexte + "<p align=\"justify\"><b><font color=\"#0082cb\">";
		sTexte = sTexte + getString(R.string.mentions_titre_06);
		sTexte = sTexte + "</font></b></p>";
		sTexte = sTexte + "<p align=\"justify\"><font color=\"#000000\">";
		sTexte = sTexte + getString(R.string.mentions_section_06);
		sTexte = sTexte + "</font></p>";
		sTexte = sTexte + "<p align=\"justify\"><b><font color=\"#0082cb\">";
		sTexte = sTexte + getString(R.string.mentions_titre_07);
		sTexte = sTexte + "</font></b></p>";
		sTexte = sTexte + "<p align=\"justify\"><font color=\"#000000\">";
		sTexte = sTexte + getString(R.string.mentions_section_07);
		sTexte = sTexte + "</font></p>";
		sTexte = sTexte + "<p align=\"justify\"><b><font color=\"#0082cb\">";
		sTexte = sTexte + getString(R.string.mentions_titre_08);
		sTexte = sTexte + "</font></b></p>";
		sTexte = sTexte + "<p align=\"justify\"><font color=\"#000000\">";
		sTexte = sTexte + getString(R.string.mentions_section_08);
		sTexte = sTexte + "</font></p>";
		sTexte = sTexte + "</body></html>";

		//...............................................................................
		//	Nettoyage texte html
		//...............................................................................
		sTexte = replace(sTexte);
		// The heading comes from a resource string and is set directly on the TextView, outside
		// the HTML page.
		tTitre.setText(getString(R.string.pref_infos_01));

		//...............................................................................
		//	Recuperation de la vue
		//...............................................................................
		wDescription = findViewById(R.id.Browser);
		// getDimension returns pixels for the current screen, and dividing by density turns that
		// back into a density-independent value. Example: 24 px at density 1.5 gives 16. The int
		// cast truncates, so 15.9 would become 15.
		float fTexte = getResources().getDimension(R.dimen.webview_texte_taille) / getResources().getDisplayMetrics().density;
		wDescription.getSettings().setDefaultFontSize((int) fTexte );
		// Lays the page out in a single column fitted to the view's width.
		wDescription.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		wDescription.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Called several times while the page loads, with values from 0 to 100. The bar is
				// shown below 100 and made INVISIBLE at 100, so it keeps its space in the layout
				// instead of collapsing as GONE would.
				if (progress < 100) mProgressBar.setVisibility(View.VISIBLE);
				else mProgressBar.setVisibility(View.INVISIBLE);
				mProgressBar.setProgress(progress);
			}
		});

		// The page is display only: click and long-click handling are switched off on the view.
		wDescription.setClickable(false);
		wDescription.setLongClickable(false);
		// The string is loaded with null base and history URLs. The entities produced by replace
		// are plain ASCII, so accented text does not depend on how the bytes are decoded.
		wDescription.loadDataWithBaseURL(null, sTexte, "text/html", "utf-8",null);

	} 

	// ---------------------------------------------------------------------
	// replace
	// ---------------------------------------------------------------------
	//
	// Cette fonction remplace les caractères accentués par leurs entités html 
	//
	// -----------------------------------------------------------------------	
	public String replace (String Texte){

		// Runs over the whole page, tags included. The tags come through unchanged because the
		// markup built in onCreate uses only double quotes and has no accented letters or
		// newlines. Accented Latin letters become their named HTML entities, one String.replace
		// pass per letter, and each pass builds a new string. The ampersand itself is never
		// replaced, so the entities added here are not escaped a second time.
		Texte = Texte.replace("\u00c0", "&Agrave;");
		Texte = Texte.replace("\u00c0", "&Agrave;");
		Texte = Texte.replace("\u00c1", "&Aacute;");
		Texte = Texte.replace("\u00c2", "&Acirc;");
		Texte = Texte.replace("\u00c3", "&Atilde;");
		Texte = Texte.replace("\u00c4", "&Auml;");
		Texte = Texte.replace("\u00c5", "&Aring;");
		Texte = Texte.replace("\u00c6", "&AElig;");
		Texte = Texte.replace("\u00c7", "&Ccedil;");
		Texte = Texte.replace("\u00c8", "&Egrave;");
		Texte = Texte.replace("\u00c9", "&Eacute;");
		Texte = Texte.replace("\u00ca", "&Ecirc;");
		Texte = Texte.replace("\u00cb", "&Euml;");
		Texte = Texte.replace("\u00cc", "&Igrave;");
		Texte = Texte.replace("\u00cd", "&Iacute;");
		Texte = Texte.replace("\u00ce", "&Icirc;");
		Texte = Texte.replace("\u00cf", "&Iuml;");
		Texte = Texte.replace("\u00d2", "&Ograve;");
		Texte = Texte.replace("\u00d3", "&Oacute;");
		Texte = Texte.replace("\u00d4", "&Ocirc;");
		Texte = Texte.replace("\u00d5", "&Otilde;");
		Texte = Texte.replace("\u00d6", "&Ouml;");
		Texte = Texte.replace("\u00d9", "&Ugrave;");
		Texte = Texte.replace("\u00da", "&Uacute;");
		Texte = Texte.replace("\u00db", "&Ucirc;");
		Texte = Texte.replace("\u00dc", "&Uuml;");
		Texte = Texte.replace("\u00e0", "&agrave;");
		Texte = Texte.replace("\u00e1", "&aacute;");
		Texte = Texte.replace("\u00e2", "&acirc;");
		Texte = Texte.replace("\u00e3", "&atilde;");
		Texte = Texte.replace("\u00e4", "&auml;");
		Texte = Texte.replace("\u00e5", "&aring;");
		Texte = Texte.replace("\u00e6", "&aelig;");
		Texte = Texte.replace("\u00e7", "&ccedil;");
		Texte = Texte.replace("\u00e8", "&egrave;");
		Texte = Texte.replace("\u00e9", "&eacute;");
		Texte = Texte.replace("\u00ea", "&ecirc;");
		Texte = Texte.replace("\u00eb", "&euml;");
		Texte = Texte.replace("\u00ec", "&igrave;");
		Texte = Texte.replace("\u00ed", "&iacute;");
		Texte = Texte.replace("\u00ee", "&icirc;");
		Texte = Texte.replace("\u00ef", "&iuml;");
		Texte = Texte.replace("\u00f0", "&eth;");
		Texte = Texte.replace("\u00f1", "&ntilde;");
		Texte = Texte.replace("\u00f2", "&ograve;");
		Texte = Texte.replace("\u00f3", "&oacute;");
		Texte = Texte.replace("\u00f4", "&ocirc;");
		Texte = Texte.replace("\u00f5", "&otilde;");
		Texte = Texte.replace("\u00f6", "&ouml;");
		Texte = Texte.replace("\u00f9", "&ugrave;");
		Texte = Texte.replace("\u00fa", "&uacute;");
		Texte = Texte.replace("\u00fb", "&ucirc;");
		Texte = Texte.replace("\u00fc", "&uuml;");
		// Both the straight apostrophe and the typographic right quote become &apos;, so both
		// render as a straight apostrophe.
		Texte = Texte.replace("'", "&apos;");
		Texte = Texte.replace("\u2019", "&apos;");
		// Newlines inside the resource texts become <br> tags, so the line breaks in the strings
		// still show in the HTML page.
		Texte = Texte.replace("\n", "<br>");

		return Texte;

	}

	// ---------------------------------------------------------------------
	// onStart
	// ---------------------------------------------------------------------
	//
	// Cette fonction démarre le suivi Google Analytics de l'activité 
	//
	// -----------------------------------------------------------------------	
	@Override
	protected void onStart() {
		// Here the base call comes before activityStart, and in onStop before activityStop;
		// Activity_Main uses the opposite order.
		super.onStart();
		EasyTracker.getInstance().activityStart(this); 
	}

	// ---------------------------------------------------------------------
	// onStop
	// ---------------------------------------------------------------------
	//
	// Cette fonction arrête le suivi Google Analytics de l'activité 
	//
	// -----------------------------------------------------------------------	
	@Override
	protected void onStop() {
		super.onStop();	       
		EasyTracker.getInstance().activityStop(this);	       
	}
}
