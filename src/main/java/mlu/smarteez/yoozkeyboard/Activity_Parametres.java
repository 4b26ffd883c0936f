/*
 * Shows the keyboard's settings as a scrolling list and stores each choice in the private
 * "AppPreferences" shared-preferences file, under keys such as LANGUE, LANGUEDEFAUT, THEMENBR or
 * VIBRATION. onCreate detects the device and builds the rows through setParamsList. It then
 * installs one click listener that dispatches on the tapped row's name. Toggle rows flip an ON/OFF
 * string and rebuild the list, while the language, theme, size and spacing rows open dialogs. The
 * two language dialogs keep the per-language boolean keys and the default-language key in step,
 * keeping at least one language checked and moving the default when the checked set changes. Most
 * actions also report an analytics event through the shared tracker.
 */
package mlu.smarteez.yoozkeyboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Needs layout_parametres to contain the Titre text view and the listview_param list. After
 * onCreate, the whole screen is driven by the list's item clicks and the dialogs they open.
 */
public class Activity_Parametres extends Activity 
{
	/**
	 * True when the device brand or model contains "yooz". Only then does the language dialog get
	 * a fourth row.
	 */
	private boolean isYOOZ = false; 

	private Tracker tracker;
	/**
	 * Reassigned by every preference helper before it is used, so nothing has to set it up in
	 * onCreate.
	 */
	private SharedPreferences preferences;
	private TextView tTitre;
	private ListView lParam;
	/**
	 * Backing rows for lParam. setParamsList clears and refills it in place, so its order decides
	 * what each list position shows.
	 */
	private ArrayList<Element_Params> paramList;
	/**
	 * Fallbacks for the per-language boolean keys while nothing is stored. Only the flag matching
	 * sys_language is true, so a fresh install starts with the app's own language checked.
	 */
	private boolean bLanguageFR, bLanguageEN, bLanguageAR;
	/**
	 * Text of the sys_language resource. It is also the fallback for LANGUEDEFAUT, so until a
	 * choice is saved the default language is the app's own.
	 */
	private String sLanguage;


	@Override
	public void onCreate(final Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_parametres);

		// Gives EasyTracker a context before the tracker is fetched on the next line.
		EasyTracker.getInstance().setContext(getApplicationContext());

		tracker = EasyTracker.getTracker();
		tracker.sendEvent("Application", "Ecran", "Paramètres", null);

		// Lowercasing with a fixed locale makes the match independent of the device locale. Either
		// the brand or the model containing the text is enough.
		if(Build.BRAND.toLowerCase(Locale.FRENCH).contains("yooz") || Build.MODEL.toLowerCase(Locale.FRENCH).contains("yooz"))
		{
			isYOOZ = true; 
		}

		bLanguageFR = false; 
		bLanguageEN = false;
		bLanguageAR = false;

		// Only the exact texts Français, English and Arabe set a flag. Any other value leaves all
		// three false, and then no language starts checked.
		sLanguage = getString(R.string.sys_language);

		if(sLanguage.equals("Français"))
		{
			bLanguageFR = true;
		}
		if(sLanguage.equals("English"))
		{
			bLanguageEN = true;
		}
		if(sLanguage.equals("Arabe"))
		{
			bLanguageAR = true;
		}

		Log.i("YOOZ", "sLanguage : " + sLanguage);

		tTitre = findViewById(R.id.Titre);
		tTitre.setText(getString(R.string.pref_titre_01));

		lParam = findViewById(R.id.listview_param);
		paramList = new ArrayList<Element_Params>();
		// Must run after lParam is found and paramList is created, because it fills both. It also
		// uses tracker, which is set above.
		setParamsList();

		lParam.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> choix, View v, int position, long id) 
			{
				// Each branch below compares this row name with a string resource. Two rows with
				// the same label reach the same first matching branch, and a row whose name
				// matches none, such as a header, does nothing.
				Element_Params ParamsLV = (Element_Params)choix.getItemAtPosition(position);

				String sChoix = ParamsLV.getName();

				if(sChoix.equals(getString(R.string.pref_language_01)))
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Parametres.this);
					builder.setTitle(getString(R.string.pref_language_01));

					// The list has three languages, plus a fourth only on devices detected above.
					// checkedItems still has four entries, but the dialog shows only as many rows
					// as there are labels.
					int iArrayLength = 3;

					if(isYOOZ)
					{
						iArrayLength = 4;
					}

					final CharSequence[] choiceList = new CharSequence[iArrayLength];
					choiceList[0]=getString(R.string.pref_language_fr);
					choiceList[1] = getString(R.string.pref_language_en);
					choiceList[2] = getString(R.string.pref_language_ar);

					if(isYOOZ)
					{
						choiceList[3] = getString(R.string.pref_language_am);
					}

					// The " (default)" suffix added to a label is the only state the multi-choice
					// listener uses to tell whether a row was the default. Its check on an
					// unchecked row depends on this suffix text matching pref_default.
					if(getPreferences("LANGUEDEFAUT", sLanguage).equals("Français")) 
					{ 
						choiceList[0] = choiceList[0] + " (" + getString(R.string.pref_default) + ")";
					}
					if(getPreferences("LANGUEDEFAUT", sLanguage).equals("English")) 
					{ 
						choiceList[1] = choiceList[1] + " (" + getString(R.string.pref_default) + ")";
					}
					if(getPreferences("LANGUEDEFAUT", sLanguage).equals("Arabe")) 
					{ 
						choiceList[2] = choiceList[2] + " (" + getString(R.string.pref_default) + ")";
					}
					if(getPreferences("LANGUEDEFAUT", sLanguage).equals("Amazighe")) 
					{ 
						choiceList[3] = choiceList[3] + " (" + getString(R.string.pref_default) + ")";
					}

					// Initial check marks come from the stored per-language booleans, falling back
					// to the sys_language flags. Amazighe starts unchecked.
					boolean[] checkedItems = 
						{ 
							getBooleanPreferences("FRANCAIS", bLanguageFR), 
							getBooleanPreferences("ANGLAIS", bLanguageEN),
							getBooleanPreferences("ARABE", bLanguageAR),
							getBooleanPreferences("AMAZIGHE", false)
						};

					builder.setMultiChoiceItems(choiceList, checkedItems, new DialogInterface.OnMultiChoiceClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int which, boolean isChecked) 
						{
							// The tapped row's new state is saved before any check below, because
							// every later test reads the stored booleans rather than the dialog.
							if(which == 0)
							{
								if(isChecked)
								{
									setBooleanPreferences("FRANCAIS", true);
								}
								else
								{
									setBooleanPreferences("FRANCAIS", false);
								}
							}
							else if(which == 1)
							{
								if(isChecked)
								{
									setBooleanPreferences("ANGLAIS", true);
								}
								else
								{
									setBooleanPreferences("ANGLAIS", false);
								}

							}
							else if(which == 2)
							{
								if(isChecked)
								{
									setBooleanPreferences("ARABE", true);
								}
								else
								{
									setBooleanPreferences("ARABE", false);
								}
							}
							else if(which == 3)
							{
								if(isChecked)
								{
									setBooleanPreferences("AMAZIGHE", true);
								}
								else
								{
									setBooleanPreferences("AMAZIGHE", false);
								}
							}

							// The label may already carry the default suffix, and the event text
							// includes it.
							tracker.sendEvent("Application", "Paramètres", "Choix de la langue " + choiceList[which].toString() + " : " + isChecked , null);

							// At least one language must stay selected: re-check the last one
							if (!getBooleanPreferences("FRANCAIS", bLanguageFR) && !getBooleanPreferences("ANGLAIS", bLanguageEN) && !getBooleanPreferences("ARABE", bLanguageAR) && !getBooleanPreferences("AMAZIGHE", false)) 
							{
								Toast.makeText(getApplicationContext(), getString(R.string.pref_language_03), Toast.LENGTH_LONG).show();
								((AlertDialog)dialog).getListView().setItemChecked(which,true);

								if(which == 0)
								{
									setBooleanPreferences("FRANCAIS", true);
								}
								if(which == 1)
								{
									setBooleanPreferences("ANGLAIS", true);
								}
								if(which == 2)
								{
									setBooleanPreferences("ARABE", true);
								}
								if(which == 3)
								{
									setBooleanPreferences("AMAZIGHE", true);
								}
							}

							// Counted from storage after the guard above, so the result is between
							// one and four.
							int iNbrSelection = 0;

							if(getBooleanPreferences("FRANCAIS", bLanguageFR))
							{
								iNbrSelection++;
							}
							if(getBooleanPreferences("ANGLAIS", bLanguageEN))
							{
								iNbrSelection++;
							}
							if(getBooleanPreferences("ARABE", bLanguageAR))
							{
								iNbrSelection++;
							}
							if(getBooleanPreferences("AMAZIGHE", false))
							{
								iNbrSelection++;
							}

							// A single selected language becomes the default one
							if(iNbrSelection == 1)
							{
								// Labels are rebuilt from scratch so any old suffix is dropped
								// before the single checked language gets it. This is the same
								// array handed to the dialog, and requestLayout asks the list to
								// redraw. Example: with French and English checked and French as
								// default, unchecking French leaves a count of one, so English
								// becomes LANGUEDEFAUT and gains the suffix.
								choiceList[0]=getString(R.string.pref_language_fr);
								choiceList[1] = getString(R.string.pref_language_en);
								choiceList[2] = getString(R.string.pref_language_ar);

								if(isYOOZ)
								{
									choiceList[3] = getString(R.string.pref_language_am);
								}

								if(getBooleanPreferences("FRANCAIS", bLanguageFR)) 
								{
									setPreferences("LANGUEDEFAUT", "Français");
									choiceList[0] = choiceList[0] + " (" + getString(R.string.pref_default) + ")";
								}
								if(getBooleanPreferences("ANGLAIS", bLanguageEN)) 
								{
									setPreferences("LANGUEDEFAUT", "English");
									choiceList[1] = choiceList[1] + " (" + getString(R.string.pref_default) + ")";
								}
								if(getBooleanPreferences("ARABE", bLanguageAR)) 
								{
									setPreferences("LANGUEDEFAUT", "Arabe");
									choiceList[2] = choiceList[2] + " (" + getString(R.string.pref_default) + ")";
								}
								if(getBooleanPreferences("AMAZIGHE",  false)) 
								{
									setPreferences("LANGUEDEFAUT", "Amazighe");
									choiceList[3] = choiceList[3] + " (" + getString(R.string.pref_default) + ")";
								}

								((AlertDialog)dialog).getListView().requestLayout();
							}

							// The default language was unchecked: move the default to the first selected one
							if (choiceList[which].toString().contains(getString(R.string.pref_default)) && !isChecked) 
							{
								// Runs when the tapped row still carried the suffix after the
								// block above. Example: French, English and Arabic checked, French
								// default. Unchecking French gives a count of two, so the
								// single-selection block is skipped and French's label still holds
								// the suffix. The chain then picks English, the first still
								// checked in French, English, Arabic, Amazighe order. When the
								// block above did run, labels were already reset and this one is
								// skipped.
								choiceList[0]=getString(R.string.pref_language_fr);
								choiceList[1] = getString(R.string.pref_language_en);
								choiceList[2] = getString(R.string.pref_language_ar);

								if(isYOOZ)
								{
									choiceList[3] = getString(R.string.pref_language_am);
								}

								if(getBooleanPreferences("FRANCAIS", bLanguageFR)) 
								{
									setPreferences("LANGUEDEFAUT", "Français");
									choiceList[0] = choiceList[0] + " (" + getString(R.string.pref_default) + ")";
								}
								else if(getBooleanPreferences("ANGLAIS", bLanguageEN)) 
								{
									setPreferences("LANGUEDEFAUT", "English");
									choiceList[1] = choiceList[1] + " (" + getString(R.string.pref_default) + ")";
								}
								else if(getBooleanPreferences("ARABE", bLanguageAR)) 
								{
									setPreferences("LANGUEDEFAUT", "Arabe");
									choiceList[2] = choiceList[2] + " (" + getString(R.string.pref_default) + ")";
								}
								else if(getBooleanPreferences("AMAZIGHE",  false)) 
								{
									setPreferences("LANGUEDEFAUT", "Amazighe");
									choiceList[3] = choiceList[3] + " (" + getString(R.string.pref_default) + ")";
								}

								((AlertDialog)dialog).getListView().requestLayout();
							}
						}
					});

					// Only this button copies the default into LANGUE. Closing the dialog another
					// way leaves LANGUE unchanged, although each click already saved the
					// per-language booleans and LANGUEDEFAUT.
					builder.setNeutralButton("OK", new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int which) 
						{
							setPreferences("LANGUE", getPreferences("LANGUEDEFAUT", sLanguage));

							dialog.cancel();
						}
					});

					AlertDialog alertDialog = builder.create();
					alertDialog.show();
				}
				else if(sChoix.equals(getString(R.string.pref_language_04)))
				{
					// Lists only the languages currently checked, in the fixed order French,
					// English, Arabic, Amazighe, so a row's index depends on which other languages
					// are checked.
					int iNbrSelection = 0;

					if(getBooleanPreferences("FRANCAIS", bLanguageFR))
					{
						iNbrSelection++;
					}
					if(getBooleanPreferences("ANGLAIS", bLanguageEN))
					{
						iNbrSelection++;
					}
					if(getBooleanPreferences("ARABE", bLanguageAR))
					{
						iNbrSelection++;
					}
					if(getBooleanPreferences("AMAZIGHE", false))
					{
						iNbrSelection++;
					}

					final CharSequence[] choiceList = new CharSequence[iNbrSelection];

					int iSelection = 0;

					if(getBooleanPreferences("FRANCAIS", bLanguageFR))
					{
						choiceList[iSelection] = getString(R.string.pref_language_fr);
						iSelection++;
					}
					if(getBooleanPreferences("ANGLAIS", bLanguageEN))
					{
						choiceList[iSelection] = getString(R.string.pref_language_en);
						iSelection++;
					}
					if(getBooleanPreferences("ARABE", bLanguageAR))
					{
						choiceList[iSelection] = getString(R.string.pref_language_ar);
						iSelection++;
					}
					if(getBooleanPreferences("AMAZIGHE", false))
					{
						choiceList[iSelection] = getString(R.string.pref_language_am);
						iSelection++;
					}

					// Position of the stored default within the shortened list. Example: English
					// and Arabic checked with default Arabe gives labels English, Arabic and
					// selected 1. If the default is not among them, the first row stays selected.
					int selected = 0;

					for (int i = 0; i < choiceList.length; i++) 
					{
						if (getPreferences("LANGUEDEFAUT", sLanguage).equals("Français") && choiceList[i].toString().equals(getString(R.string.pref_language_fr)))
						{
							selected = i;
						}
						if (getPreferences("LANGUEDEFAUT", sLanguage).equals("English") && choiceList[i].toString().equals(getString(R.string.pref_language_en)))
						{
							selected = i;
						}
						if (getPreferences("LANGUEDEFAUT", sLanguage).equals("Arabe") && choiceList[i].toString().equals(getString(R.string.pref_language_ar)))
						{
							selected = i;
						}
						if (getPreferences("LANGUEDEFAUT", sLanguage).equals("Amazighe") && choiceList[i].toString().equals(getString(R.string.pref_language_am)))
						{
							selected = i;
						}
					}

					AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Parametres.this);
					builder.setTitle(getString(R.string.pref_language_04));
					// Picking a row maps its label back to the stored language name. It saves only
					// LANGUEDEFAUT, then closes the dialog.
					builder.setSingleChoiceItems(choiceList, selected, new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int which) 
						{
							if(choiceList[which].equals(getString(R.string.pref_language_fr)))
							{
								setPreferences("LANGUEDEFAUT", "Français");
							}
							if(choiceList[which].equals(getString(R.string.pref_language_en)))
							{
								setPreferences("LANGUEDEFAUT", "English");
							}
							if(choiceList[which].equals(getString(R.string.pref_language_ar)))
							{
								setPreferences("LANGUEDEFAUT", "Arabe");
							}
							if(choiceList[which].equals(getString(R.string.pref_language_am)))
							{
								setPreferences("LANGUEDEFAUT", "Amazighe");
							}

							tracker.sendEvent("Application", "Paramètres", "Choix de la langue par défaut : " + getPreferences("LANGUEDEFAUT", sLanguage) , null);

							// Every toast in this listener is skipped once the activity is
							// finishing.
							if(!isFinishing())
							{
								Toast.makeText(getApplicationContext(), getString(R.string.pref_language_05) + " \"" + choiceList[which] + "\" " + getString(R.string.pref_language_06), Toast.LENGTH_LONG).show();
							}
							dialog.cancel();
						}
					});
					AlertDialog alertDialog = builder.create();
					alertDialog.show();
				}

				else if(sChoix.equals(getString(R.string.pref_theme_01)))
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Parametres.this);
					builder.setTitle(getString(R.string.pref_theme_01));

					// These names are stored as they are under THEME, alongside the index under
					// THEMENBR. Renaming or reordering them changes both stored values.
					final CharSequence[] choiceList = {"Yooz Theme","Light","Dark"};

					// The stored index is used directly as the checked row, so it must stay below
					// the list length. 0 is used when nothing is stored.
					int selected = getIntPreferences("THEMENBR", 0);

					builder.setSingleChoiceItems(choiceList, selected, new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int which) 
						{
							setPreferences("THEME", choiceList[which].toString());
							setIntPreferences("THEMENBR", which);

							tracker.sendEvent("Application", "Paramètres", "Choix du thème : " + choiceList[which].toString(), null);

							if(!isFinishing())
							{
								Toast.makeText(getApplicationContext(), getString(R.string.pref_theme_06) + " \"" + choiceList[which] + "\" " + getString(R.string.pref_theme_07), Toast.LENGTH_LONG).show();
							}

							dialog.cancel();

						}
					});

					AlertDialog alertDialog = builder.create();
					alertDialog.show();
				}

				else if(sChoix.equals(getString(R.string.pref_size_01)))
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Parametres.this);
					builder.setTitle(getString(R.string.pref_size_02));

					final CharSequence[] choiceList = {getString(R.string.pref_size_03),getString(R.string.pref_size_04),getString(R.string.pref_size_05),getString(R.string.pref_size_06),getString(R.string.pref_size_07)};

					// Five sizes, with the middle one at index 2 as the default. Only the index is
					// saved.
					int selected = getIntPreferences("DIMENSIONNBR", 2);

					builder.setSingleChoiceItems(choiceList, selected, new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int which) 
						{
							setIntPreferences("DIMENSIONNBR", which);

							tracker.sendEvent("Application", "Paramètres", "Dimension du clavier : " + choiceList[which].toString(), null);

							if(!isFinishing())
							{
								Toast.makeText(getApplicationContext(), getString(R.string.pref_size_08) + " \"" + choiceList[which] + "\" " + getString(R.string.pref_size_09), Toast.LENGTH_LONG).show();
							}

							dialog.cancel();
						}
					});

					AlertDialog alertDialog = builder.create();
					alertDialog.show();
				}

				else if(sChoix.equals(getString(R.string.pref_space_01)))
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Parametres.this);
					builder.setTitle(getString(R.string.pref_space_02));

					final CharSequence[] choiceList = {getString(R.string.pref_space_03),getString(R.string.pref_space_05),getString(R.string.pref_space_06)};

					// Three spacings, with index 1 as the default. As with size, only the index is
					// saved.
					int selected = getIntPreferences("ESPACEMENTNBR", 1);

					builder.setSingleChoiceItems(choiceList, selected, new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int which) 
						{
							setIntPreferences("ESPACEMENTNBR", which);

							tracker.sendEvent("Application", "Paramètres", "Espacement des touches : " + choiceList[which].toString(), null);

							if(!isFinishing())
							{
								Toast.makeText(getApplicationContext(), getString(R.string.pref_space_08) + " \"" + choiceList[which] + "\" " + getString(R.string.pref_space_09), Toast.LENGTH_LONG).show();
							}

							dialog.cancel();
						}
					});

					AlertDialog alertDialog = builder.create();
					alertDialog.show();
				}

				else if(sChoix.equals(getString(R.string.pref_num_01)))
				{
					// Toggle rows share one pattern. Read the string with its default, store the
					// opposite, rebuild the list so the row shows the new value, then report the
					// value read back from storage. Any value other than ON, including an unset
					// key whose default is not ON, turns the setting on. This one's default comes
					// from the sys_num resource.
					if(getPreferences("NUMERIQUE", getString(R.string.sys_num)).equals("ON"))
					{
						setPreferences("NUMERIQUE", "OFF");
						setParamsList();

						if(!isFinishing())
						{
							Toast.makeText(getApplicationContext(), getString(R.string.pref_num_03), Toast.LENGTH_LONG).show();
						}

						tracker.sendEvent("Application", "Paramètres", "Numérique : " + getPreferences("NUMERIQUE", getString(R.string.sys_num)), null);
					}
					else
					{
						setPreferences("NUMERIQUE", "ON");
						setParamsList();

						if(!isFinishing())
						{
							Toast.makeText(getApplicationContext(), getString(R.string.pref_num_04), Toast.LENGTH_LONG).show();
						}

						tracker.sendEvent("Application", "Paramètres", "Numérique : " + getPreferences("NUMERIQUE", getString(R.string.sys_num)), null);
					}
				}

				else if(sChoix.equals(getString(R.string.pref_prediction_01)))
				{
					// Prediction counts as ON while the key has never been written.
					if(getPreferences("PREDICTION", "ON").equals("ON"))
					{
						setPreferences("PREDICTION", "OFF");
						setParamsList();

						if(!isFinishing())
						{
							Toast.makeText(getApplicationContext(), getString(R.string.pref_prediction_03), Toast.LENGTH_LONG).show();
						}

						tracker.sendEvent("Application", "Paramètres", "Prédiction : " + getPreferences("PREDICTION", "ON"), null);
					}
					else
					{
						setPreferences("PREDICTION", "ON");
						setParamsList();

						if(!isFinishing())
						{
							Toast.makeText(getApplicationContext(), getString(R.string.pref_prediction_04), Toast.LENGTH_LONG).show();
						}

						tracker.sendEvent("Application", "Paramètres", "Prédiction : " + getPreferences("PREDICTION", "ON"), null);
					}
				}

				else if(sChoix.equals(getString(R.string.pref_input_01)))
				{
					// Optimisation defaults to OFF, the same default its row uses in
					// setParamsList.
					if(getPreferences("OPTIMISATION", "OFF").equals("ON"))
					{
						setPreferences("OPTIMISATION", "OFF");
						setParamsList();

						if(!isFinishing())
						{
							Toast.makeText(getApplicationContext(), getString(R.string.pref_input_03), Toast.LENGTH_LONG).show();
						}

						tracker.sendEvent("Application", "Paramètres", "Optimisation : " + getPreferences("OPTIMISATION", "OFF"), null);
					}
					else
					{
						setPreferences("OPTIMISATION", "ON");
						setParamsList();

						if(!isFinishing())
						{
							Toast.makeText(getApplicationContext(), getString(R.string.pref_input_04), Toast.LENGTH_LONG).show();
						}

						tracker.sendEvent("Application", "Paramètres", "Optimisation : " + getPreferences("OPTIMISATION", "OFF"), null);
					}
				}

				else if(sChoix.equals(getString(R.string.pref_acces_01)))
				{
					// PARAMETRES defaults to ON. Its events go to the Accès paramètres category
					// rather than Paramètres.
					if(getPreferences("PARAMETRES", "ON").equals("ON"))
					{
						setPreferences("PARAMETRES", "OFF");
						setParamsList();

						if(!isFinishing())
						{
							Toast.makeText(getApplicationContext(), getString(R.string.pref_acces_03), Toast.LENGTH_LONG).show();
						}

						tracker.sendEvent("Application", "Accès paramètres", "Paramètres : " + getPreferences("PARAMETRES", "ON"), null);
					}
					else
					{
						setPreferences("PARAMETRES", "ON");
						setParamsList();

						if(!isFinishing())
						{
							Toast.makeText(getApplicationContext(), getString(R.string.pref_acces_04), Toast.LENGTH_LONG).show();
						}

						tracker.sendEvent("Application", "Accès paramètres", "Paramètres : " + getPreferences("PARAMETRES", "ON"), null);
					}
				}

				else if(sChoix.equals(getString(R.string.pref_vibration_01)))
				{
					if(getPreferences("VIBRATION", "ON").equals("ON"))
					{
						setPreferences("VIBRATION", "OFF");
						setParamsList();

						if(!isFinishing())
						{
							Toast.makeText(getApplicationContext(), getString(R.string.pref_vibration_04), Toast.LENGTH_LONG).show();
						}

						tracker.sendEvent("Application", "Accès paramètres", "Vibration : " + getPreferences("VIBRATION", "ON"), null);
					}
					else
					{
						// Vibrates for 40 ms only when switching on, before the new value is
						// saved.
						Vibrator vib = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
						vib.vibrate(40);

						setPreferences("VIBRATION", "ON");
						setParamsList();

						if(!isFinishing())
						{
							Toast.makeText(getApplicationContext(), getString(R.string.pref_vibration_03), Toast.LENGTH_LONG).show();
						}

						tracker.sendEvent("Application", "Accès paramètres", "Vibration : " + getPreferences("VIBRATION", "ON"), null);
					}
				}

				else if(sChoix.equals(getString(R.string.pref_sound_01)))
				{
					if(getPreferences("SON", "ON").equals("ON"))
					{
						setPreferences("SON", "OFF");
						setParamsList();

						if(!isFinishing())
						{
							Toast.makeText(getApplicationContext(), getString(R.string.pref_sound_04), Toast.LENGTH_LONG).show();
						}

						tracker.sendEvent("Application", "Accès paramètres", "Son : " + getPreferences("SON", "ON"), null);
					}
					else
					{
						AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

						float vol = 0.5f;

						// Plays the system key-click effect at half volume only when turning sound
						// on, before the value is saved.
						am.playSoundEffect(AudioManager.FX_KEY_CLICK, vol);


						setPreferences("SON", "ON");
						setParamsList();

						if(!isFinishing())
						{
							Toast.makeText(getApplicationContext(), getString(R.string.pref_sound_03), Toast.LENGTH_LONG).show();
						}

						tracker.sendEvent("Application", "Accès paramètres", "Son : " + getPreferences("SON", "ON"), null);
					}
				}

				else if(sChoix.equals(getString(R.string.pref_notification_01)))
				{
					if(getPreferences("NOTIFICATION", "ON").equals("ON"))
					{
						// Same toggle pattern under the NOTIFICATION key, which defaults to ON.
						setPreferences("NOTIFICATION", "OFF");
						setParamsList();

						if(!isFinishing())
						{
							Toast.makeText(getApplicationContext(), getString(R.string.pref_notification_03), Toast.LENGTH_LONG).show();
						}

						tracker.sendEvent("Application", "Paramètres", "Notifications : " + getPreferences("NOTIFICATION", "ON"), null);
					}
					else
					{
						setPreferences("NOTIFICATION", "ON");
						setParamsList();

						if(!isFinishing())
						{
							Toast.makeText(getApplicationContext(), getString(R.string.pref_notification_04), Toast.LENGTH_LONG).show();
						}

						tracker.sendEvent("Application", "Paramètres", "Notifications : " + getPreferences("NOTIFICATION", "ON"), null);
					}
				}

				else if(sChoix.equals(getString(R.string.pref_share_01)))
				{
					if(!isFinishing())
					{
						Toast.makeText(getApplicationContext(), getString(R.string.pref_share_03), Toast.LENGTH_LONG).show();
					}

					// Sends a plain-text message built from pref_share_04 and the store page
					// address. The chooser lets the user pick the receiving app.
					Intent MessIntent = new Intent(android.content.Intent.ACTION_SEND);
					MessIntent.setType("text/plain");
					MessIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.pref_share_04) + " (https://play.google.com/store/apps/details?id=mlu.smarteez.yoozkeyboard).");
					MessIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.pref_share_04) + ".");

					startActivity(Intent.createChooser(MessIntent, getString(R.string.pref_share_05)));

					tracker.sendEvent("Application", "Paramètres", "Partager l'application" , null);
				}

				else if(sChoix.equals(getString(R.string.pref_eval_01)))
				{
					if(!isFinishing())
					{
						Toast.makeText(getApplicationContext(), getString(R.string.pref_share_03), Toast.LENGTH_LONG).show();
					}

					Intent inEval = new Intent(Intent.ACTION_VIEW);
					// Opens the market URI for this package. The case with no matching activity is
					// caught only to print its stack trace, and the event below is sent either
					// way.
					inEval.setData(Uri.parse("market://details?id=mlu.smarteez.yoozkeyboard"));
					// Sans store, aucune activité ne prend le lien market
					try {
						startActivity(inEval);
					} catch (ActivityNotFoundException e) { e.printStackTrace();}

					tracker.sendEvent("Application", "Paramètres", "Évaluer l'application" , null);
				}

				else if(sChoix.equals(getString(R.string.pref_infos_01)))
				{
					// The only row that opens another screen of the app. No analytics event is
					// sent.
					startActivity(new Intent(Activity_Parametres.this, Activity_Mentions.class));
				}
			}
		});
	}


	/**
	 * Rebuilds every row from current storage and replaces the adapter, which is how toggle rows
	 * show their new ON or OFF value. Header rows use the Titre type with an empty description.
	 * Rows without a toggle pass GONE as their state.
	 */
	public void setParamsList()
	{
		String sNumerique = getPreferences("NUMERIQUE", getString(R.string.sys_num));
		String sPrediction = getPreferences("PREDICTION", "ON");
		String sOptimisation = getPreferences("OPTIMISATION", "OFF");
		String sParametres = getPreferences("PARAMETRES", "ON");
		String sVibration = getPreferences("VIBRATION", "ON");
		String sSon = getPreferences("SON", "ON"); 

		// Clearing reuses the same list object. The order of the adds below is the order shown on
		// screen.
		paramList.clear();
		paramList.add(new Element_Params(getString(R.string.pref_titre_04), "", "Titre", "GONE"));
		paramList.add(new Element_Params(getString(R.string.pref_language_01), getString(R.string.pref_language_02), "Element", "GONE"));
		paramList.add(new Element_Params(getString(R.string.pref_language_04), getString(R.string.pref_language_07), "Element", "GONE"));
		paramList.add(new Element_Params(getString(R.string.pref_num_01), getString(R.string.pref_num_02), "Element", sNumerique));
		paramList.add(new Element_Params(getString(R.string.pref_prediction_01), getString(R.string.pref_prediction_02), "Element", sPrediction));
		paramList.add(new Element_Params(getString(R.string.pref_input_01), getString(R.string.pref_input_02), "Element", sOptimisation));
		paramList.add(new Element_Params(getString(R.string.pref_titre_01), "", "Titre", "GONE"));
		paramList.add(new Element_Params(getString(R.string.pref_theme_01), getString(R.string.pref_theme_02), "Element", "GONE"));
		paramList.add(new Element_Params(getString(R.string.pref_size_01), getString(R.string.pref_size_10), "Element", "GONE"));
		paramList.add(new Element_Params(getString(R.string.pref_space_01), getString(R.string.pref_space_10), "Element", "GONE"));
		paramList.add(new Element_Params(getString(R.string.pref_vibration_01), getString(R.string.pref_vibration_02), "Element", sVibration));
		paramList.add(new Element_Params(getString(R.string.pref_sound_01), getString(R.string.pref_sound_02), "Element", sSon));
		paramList.add(new Element_Params(getString(R.string.pref_acces_01), getString(R.string.pref_acces_02), "Element", sParametres));
		paramList.add(new Element_Params(getString(R.string.pref_titre_02), "", "Titre", "GONE"));
		paramList.add(new Element_Params(getString(R.string.pref_share_01), getString(R.string.pref_share_02), "Element", "GONE"));
		paramList.add(new Element_Params(getString(R.string.pref_eval_01), getString(R.string.pref_eval_02), "Element", "GONE"));
		paramList.add(new Element_Params(getString(R.string.pref_titre_03), "", "Titre", "GONE"));
		paramList.add(new Element_Params(getString(R.string.pref_infos_01), getString(R.string.pref_infos_02), "Element", "GONE"));
		// The last row shows the device brand, uppercased with a fixed locale, followed by the
		// model.
		paramList.add(new Element_Params(getString(R.string.pref_infos_03), getString(R.string.pref_infos_04) + " : " + Build.BRAND.toUpperCase(Locale.FRENCH) + " " + Build.MODEL, "Element", "GONE"));

		// Sent on every rebuild, so each toggle also reports the platform again.
		tracker.sendEvent("Application", "Plateforme", Build.BRAND.toUpperCase(Locale.FRENCH) + " " + Build.MODEL, null);

		// Keep the scroll position when the adapter is replaced
		int idx = lParam.getFirstVisiblePosition();

		// Pixel offset of the first visible child from the top of the list. It stays 0 on the
		// first call, when the list has no children yet.
		View vfirst = lParam.getChildAt(0);
		int pos = 0;

		if(vfirst != null)
		{
			pos = vfirst.getTop();
		}

		lParam.setAdapter(new Adapter_Params(this, R.layout.listeview_params, paramList));
		// Restores both the first visible row and its offset, so a toggle does not scroll the list
		// back to the top.
		lParam.setSelectionFromTop(idx, pos);
	}


	public void setPreferences(String sPreference, String sValue)
	{ 
		// Each helper fetches the private AppPreferences file again and stores it in the field.
		// String, int and boolean values share this one file, so each key has to keep one type.
		preferences = getSharedPreferences("AppPreferences", MODE_PRIVATE); 
		SharedPreferences.Editor prefEditor = preferences.edit();
		prefEditor.putString(sPreference, sValue);
		// commit writes before returning, so the reads that follow in the click listeners see the
		// new value. Its boolean result is ignored.
		prefEditor.commit();
	}

	public String getPreferences(String sPreference, String defValue)
	{ 
		preferences = getSharedPreferences("AppPreferences", MODE_PRIVATE);
		// Returns defValue when the key was never written.
		return preferences.getString(sPreference, defValue);
	}

	public void setIntPreferences(String sPreference, int iValue)
	{ 
		preferences = getSharedPreferences("AppPreferences", MODE_PRIVATE); 
		SharedPreferences.Editor prefEditor = preferences.edit();
		prefEditor.putInt(sPreference, iValue);
		// Same synchronous write as setPreferences, for int values.
		prefEditor.commit();
	}

	public int getIntPreferences(String sPreference, int defValue)
	{ 
		preferences = getSharedPreferences("AppPreferences", MODE_PRIVATE);
		// Returns defValue when the key was never written. The dialog rows use the result directly
		// as a checked position.
		return preferences.getInt(sPreference, defValue);
	}

	public void setBooleanPreferences(String sPreference, boolean bValue)
	{ 
		preferences = getSharedPreferences("AppPreferences", MODE_PRIVATE); 
		SharedPreferences.Editor prefEditor = preferences.edit();
		prefEditor.putBoolean(sPreference, bValue);
		// Same synchronous write, used for the per-language keys.
		prefEditor.commit();
	}

	public boolean getBooleanPreferences(String sPreference, boolean defValue)
	{ 
		preferences = getSharedPreferences("AppPreferences", MODE_PRIVATE);
		// The language code passes the sys_language flags as defValue, so an unwritten key follows
		// the app's language.
		return preferences.getBoolean(sPreference, defValue);
	}

	@Override 
	protected void onStart() 
	{ 
		super.onStart(); 
		// Paired with activityStop in onStop, so the tracker records the time this screen is
		// visible.
		EasyTracker.getInstance().activityStart(this); 
	} 

	@Override 
	protected void onStop() 
	{ 
		super.onStop(); 
		EasyTracker.getInstance().activityStop(this); 
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Back closes the screen. Returning true for every key code also consumes all other keys
		// without passing them to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			finish();
		}
		return true;
	}

}
