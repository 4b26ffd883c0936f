package mlu.smarteez.yoozkeyboard;

import DataBase.BDD_Dictionary;
import DataBase.BDD_Elements;
import DataBase.Words;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.media.AudioManager;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

//  ----------------------------------------------------------------------
//																		
//   Application : Yooz Keyboard
//   Class : Kbd_SoftKeyboard.java
//   Description : Service de saisie qui démarre le clavier
//
//   ----------------------------------------------------------------------
public class Kbd_SoftKeyboard extends InputMethodService implements KeyboardView.OnKeyboardActionListener {

	// Langues dans l'ordre du changement de langue, avec leurs préférences et leurs dictionnaires
	private static final List<String> LANGUES = Arrays.asList("Français", "English", "Arabe", "Amazighe");
	private static final String[] CLES_LANGUES = {"FRANCAIS", "ANGLAIS", "ARABE", "AMAZIGHE"};
	private static final String[] BDD_LANGUES = {"french.db", "english.db", "arabe.db", "amazighe.db"};
	// Hauteur du clavier selon DIMENSIONNBR ; 2 garde la taille des claviers xml
	private static final float[] DIMENSIONS = {0.7f, 0.85f, 1f, 1.15f, 1.3f};

	private Kbd_KeyboardView mInputView;
	private TextView[] tCandidats;
	private Keyboard mLettres;						// Lettres de la langue courante
	private int iShift;								// 0 : minuscules, 1 : une majuscule, 2 : verrouillage
	private StringBuilder mComposing = new StringBuilder();	// Mot en cours de saisie
	private BDD_Elements elementBdd;				// Dictionnaire de la langue courante
	private String sBdd;
	private SharedPreferences preferences;

	@Override
	public void onCreate() {
		super.onCreate();
		preferences = getSharedPreferences("AppPreferences", MODE_PRIVATE);
	}

	@Override
	public View onCreateInputView() {
		mInputView = (Kbd_KeyboardView) getLayoutInflater().inflate(R.layout.input, null);
		mInputView.setOnKeyboardActionListener(this);
		return mInputView;
	}

	@Override
	public View onCreateCandidatesView() {
		View vCandidats = getLayoutInflater().inflate(R.layout.candidates, null);
		tCandidats = new TextView[] {vCandidats.findViewById(R.id.candidat01), vCandidats.findViewById(R.id.candidat02), vCandidats.findViewById(R.id.candidat03)};
		for (final TextView tCandidat : tCandidats) {
			tCandidat.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					valider(tCandidat.getText().toString());
					getCurrentInputConnection().commitText(" ", 1);
				}
			});
		}
		return vCandidats;
	}

	@Override
	public void onStartInputView(EditorInfo info, boolean restarting) {
		super.onStartInputView(info, restarting);
		// Action de l'éditeur, lue par la vue pour l'icône de la touche Entrée
		preferences.edit().putInt("imeOptions", actionEditeur(info)).commit();
		mComposing.setLength(0);
		chargerClavier();
	}

	@Override
	public void onFinishInput() {
		super.onFinishInput();
		mComposing.setLength(0);
		if (elementBdd != null) {
			elementBdd.close();
			elementBdd = null;
			sBdd = null;
		}
	}

	@Override
	public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd, int candidatesStart, int candidatesEnd) {
		super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
		// Le curseur a quitté le mot en cours : il reste tel qu'il est écrit
		if (mComposing.length() > 0 && (newSelStart != candidatesEnd || newSelEnd != candidatesEnd)) {
			mComposing.setLength(0);
			proposer();
			getCurrentInputConnection().finishComposingText();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Retour ferme d'abord le mini clavier des accents
		if (keyCode == KeyEvent.KEYCODE_BACK && mInputView != null && mInputView.isPopupOpened()) {
			mInputView.dismissPopupKeyboard();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// ---------------------------------------------------------------------
	// chargerClavier
	// ---------------------------------------------------------------------
	//
	// Cette fonction affiche les lettres de LANGUE et ouvre son dictionnaire
	//
	// -----------------------------------------------------------------------
	private void chargerClavier() {
		String sLangue = preferences.getString("LANGUE", getString(R.string.sys_language));
		int iLettres = R.xml.latin;
		if (sLangue.equals("Arabe")) iLettres = R.xml.arabe;
		if (sLangue.equals("Amazighe")) iLettres = R.xml.amazighe;
		// La rangée numérique n'est chargée qu'avec son mode
		mLettres = creerClavier(iLettres, preferences.getString("NUMERIQUE", getString(R.string.sys_num)).equals("ON") ? R.id.numerique : 0);
		afficher(mLettres);

		String sNouvelle = BDD_LANGUES[Math.max(LANGUES.indexOf(sLangue), 0)];
		if (!sNouvelle.equals(sBdd)) {
			if (elementBdd != null) elementBdd.close();
			sBdd = sNouvelle;
			elementBdd = new BDD_Elements(this, sBdd).open();
		}
	}

	// Action de la touche Entrée ; aucune quand l'éditeur la refuse (plusieurs lignes)
	private int actionEditeur(EditorInfo info) {
		if ((info.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) return EditorInfo.IME_ACTION_NONE;
		return info.imeOptions & EditorInfo.IME_MASK_ACTION;
	}

	// Les hauteurs de touches en %p suivent la hauteur donnée au clavier
	private Keyboard creerClavier(int iXml, int iMode) {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		return new Keyboard(this, iXml, iMode, dm.widthPixels, (int) (dm.heightPixels * DIMENSIONS[preferences.getInt("DIMENSIONNBR", 2)]));
	}

	private void afficher(Keyboard keyboard) {
		mInputView.setKeyboard(keyboard);
		setShift(iShift);
	}

	// Majuscules ; le verrouillage est enregistré sous CapsLock pour l'icône de la vue
	private void setShift(int iEtat) {
		iShift = iEtat;
		preferences.edit().putBoolean("CapsLock", iShift == 2).commit();
		mInputView.setShifted(iShift > 0);
		mInputView.invalidateAllKeys();
	}

	// ---------------------------------------------------------------------
	// Prédiction et apprentissage
	// ---------------------------------------------------------------------

	// Les trois mots les plus lourds qui commencent par le mot en cours
	private void proposer() {
		boolean bAfficher = preferences.getString("PREDICTION", "ON").equals("ON") && mComposing.length() > 0;
		if (bAfficher) {
			Cursor c = elementBdd.getPrediction(mComposing.toString(), 3, BDD_Dictionary.TABLE_WORDS);
			for (int i = 0; i < tCandidats.length; i++) {
				boolean bMot = c != null && c.moveToPosition(i);
				tCandidats[i].setText(bMot ? c.getString(0) : "");
				tCandidats[i].setVisibility(bMot ? View.VISIBLE : View.INVISIBLE);
			}
			if (c != null) c.close();
		}
		setCandidatesViewShown(bAfficher);
	}

	// Fin du mot en cours ; l'optimisation lui rend ses accents
	private void finirMot() {
		if (mComposing.length() > 0) {
			String sMot = mComposing.toString();
			if (preferences.getString("OPTIMISATION", "OFF").equals("ON")) {
				Cursor c = elementBdd.getExactPrediction(sMot, 1, BDD_Dictionary.TABLE_WORDS);
				if (c != null) {
					if (c.moveToFirst()) sMot = c.getString(0);
					c.close();
				}
			}
			valider(sMot);
		}
	}

	// Écrit le mot et l'apprend : son poids monte de un, ou il entre au dictionnaire
	private void valider(String sMot) {
		getCurrentInputConnection().commitText(sMot, 1);
		int iPond = elementBdd.getPond(sMot, BDD_Dictionary.TABLE_WORDS);
		if (iPond >= 0) {
			elementBdd.updateEnregistrement(sMot, iPond + 1, BDD_Dictionary.TABLE_WORDS);
		} else if (iPond == -1) {
			String sNormalize = Normalizer.normalize(sMot.toLowerCase(Locale.FRANCE), Normalizer.Form.NFD).replaceAll("\\p{Mn}", "");
			elementBdd.insertOneEnregistrement(new Words(sNormalize, sMot, 1), BDD_Dictionary.TABLE_WORDS);
		}
		mComposing.setLength(0);
		proposer();
	}

	// Passe LANGUE à la langue active suivante (iSens 1) ou précédente (iSens -1)
	private void changerLangue(int iSens) {
		String sSysteme = getString(R.string.sys_language);
		List<String> actives = new ArrayList<String>();
		for (int i = 0; i < CLES_LANGUES.length; i++) {
			// Mêmes valeurs par défaut que la vue : la langue du système, Amazighe désactivée
			if (preferences.getBoolean(CLES_LANGUES[i], i < 3 && LANGUES.get(i).equals(sSysteme))) actives.add(LANGUES.get(i));
		}
		if (actives.size() > 1) {
			finirMot();
			int iLangue = actives.indexOf(preferences.getString("LANGUE", sSysteme));
			preferences.edit().putString("LANGUE", actives.get((iLangue + iSens + actives.size()) % actives.size())).commit();
			chargerClavier();
		}
	}

	// -------------------------------------------------------------------------
	// OnKeyboardActionListener
	// -------------------------------------------------------------------------

	@Override
	public void onKey(int primaryCode, int[] keyCodes) {
		InputConnection ic = getCurrentInputConnection();

		if (primaryCode == Keyboard.KEYCODE_DELETE) {
			if (mComposing.length() > 0) {
				mComposing.setLength(mComposing.length() - 1);
				ic.setComposingText(mComposing, 1);
				proposer();
			} else {
				ic.deleteSurroundingText(1, 0);
			}
		} else if (primaryCode == Keyboard.KEYCODE_SHIFT) {
			setShift((iShift + 1) % 3);
		} else if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE) {
			afficher(mInputView.getKeyboard() == mLettres ? creerClavier(R.xml.symboles, 0) : mLettres);
		} else if (primaryCode == Kbd_KeyboardView.KEYCODE_SMILEY) {
			afficher(creerClavier(R.xml.smileys, 0));
		} else if (primaryCode <= -1001 && primaryCode >= -1017) {
			// L'émoticône que la vue affiche sur la touche
			for (Keyboard.Key key : mInputView.getKeyboard().getKeys()) {
				if (key.codes[0] == primaryCode) {
					finirMot();
					ic.commitText(key.label, 1);
				}
			}
		} else if (primaryCode == Kbd_KeyboardView.KEYCODE_OPTIONS) {
			if (preferences.getString("PARAMETRES", "ON").equals("ON")) {
				startActivity(new Intent(this, Activity_Parametres.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		} else if (primaryCode == Kbd_KeyboardView.KEYCODE_OPTIONS_LONGPRESS) {
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showInputMethodPicker();
		} else if (primaryCode == Keyboard.KEYCODE_CANCEL) {
			requestHideSelf(0);
		} else if (primaryCode == 10) {
			finirMot();
			int iAction = actionEditeur(getCurrentInputEditorInfo());
			// GO, SEARCH, SEND, NEXT et DONE se suivent
			if (iAction >= EditorInfo.IME_ACTION_GO && iAction <= EditorInfo.IME_ACTION_DONE) {
				ic.performEditorAction(iAction);
			} else {
				ic.commitText("\n", 1);
			}
		} else if (primaryCode > 0) {
			String sTexte = String.valueOf((char) primaryCode);
			if (iShift > 0) sTexte = sTexte.toUpperCase(Locale.FRANCE);
			// Une lettre prolonge le mot en cours ; tout autre caractère le termine
			if (Character.isLetter(primaryCode)) {
				mComposing.append(sTexte);
				ic.setComposingText(mComposing, 1);
				proposer();
				if (iShift == 1) setShift(0);
			} else {
				finirMot();
				ic.commitText(sTexte, 1);
			}
		}
	}

	@Override
	public void onPress(int primaryCode) {
		if (preferences.getString("VIBRATION", "ON").equals("ON")) {
			((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(40);
		}
		if (preferences.getString("SON", "ON").equals("ON")) {
			((AudioManager) getSystemService(AUDIO_SERVICE)).playSoundEffect(AudioManager.FX_KEY_CLICK, 0.5f);
		}
	}

	@Override
	public void onRelease(int primaryCode) {
		mInputView.dismissPreviewPopupKeyboard(100);
	}

	@Override
	public void onText(CharSequence text) {
		finirMot();
		getCurrentInputConnection().commitText(text, 1);
	}

	@Override
	public void swipeLeft() {
		changerLangue(-1);
	}

	@Override
	public void swipeRight() {
		changerLangue(1);
	}

	@Override
	public void swipeDown() {
	}

	@Override
	public void swipeUp() {
	}
}
