/*
 * Checks the keyboard service's behaviour end to end through the DemarrageClavier helpers. Each
 * test first writes preferences in "AppPreferences" or creates a dictionary database, then calls
 * demarrer, which replaces clavier and vue. It then feeds key codes, swipes or long presses. It
 * asserts on the shared EditText's text, on preferences the keyboard writes, on which codes the
 * displayed layout holds, on drawn pixels, or on private fields read by reflection. JUnit creates
 * a new instance for each test method, so these fields start fresh every time.
 */
package mlu.smarteez.yoozkeyboard;

import static mlu.smarteez.yoozkeyboard.DemarrageClavier.dessiner;
import static mlu.smarteez.yoozkeyboard.DemarrageClavier.ecouteur;
import static mlu.smarteez.yoozkeyboard.DemarrageClavier.propositions;
import static mlu.smarteez.yoozkeyboard.DemarrageClavier.taper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.inputmethodservice.Keyboard;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import DataBase.BDD_Dictionary;
import DataBase.BDD_Elements;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "fr")
public class Kbd_SoftKeyboardTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = context.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);
	private final EditText editeur = new EditText(context);
	/**
	 * Reassigned on every demarrer call; a second call inside one test restarts against the
	 * editor's current state.
	 */
	private Kbd_SoftKeyboard clavier;
	private Kbd_KeyboardView vue;

	private void demarrer(EditorInfo info) {
		clavier = DemarrageClavier.demarrer(editeur, info);
		vue = DemarrageClavier.vue(clavier);
	}

	private Keyboard.Key touche(int iCode) {
		return DemarrageClavier.touche(vue, iCode);
	}

	@Test
	public void majusculeVerrouillageEtSuppressionArriventDansLEditeur() {
		// Trace: "Bon" uses shift for B, two shifts turn on CapsLock, "jo" gives "JO", a third
		// shift turns it off, and "ur " follows. That gives "BonJOur ", two deletes leave
		// "BonJOu", and "!" gives "BonJOu!".
		demarrer(new EditorInfo());
		taper(vue, "Bon");
		ecouteur(vue).onKey(Keyboard.KEYCODE_SHIFT, null);
		ecouteur(vue).onKey(Keyboard.KEYCODE_SHIFT, null);
		assertTrue(prefs.getBoolean("CapsLock", false));
		taper(vue, "jo");
		ecouteur(vue).onKey(Keyboard.KEYCODE_SHIFT, null);
		assertFalse(prefs.getBoolean("CapsLock", true));
		assertFalse(vue.isShifted());
		taper(vue, "ur ");
		ecouteur(vue).onKey(Keyboard.KEYCODE_DELETE, null);
		ecouteur(vue).onKey(Keyboard.KEYCODE_DELETE, null);
		taper(vue, "!");
		assertEquals("BonJOu!", editeur.getText().toString());
	}

	@Test
	public void entreeFaitLActionDeLEditeurSinonUnRetourALaLigne() {
		// A one-element array lets the lambda record the action it receives.
		int[] action = {0};
		editeur.setOnEditorActionListener((v, iAction, event) -> { action[0] = iAction; return true; });
		editeur.setSingleLine(true);
		editeur.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		demarrer(new EditorInfo());
		taper(vue, "ok");
		// In a single-line editor whose options ask for IME_ACTION_SEARCH, code 10 runs that
		// editor action and inserts no text.
		ecouteur(vue).onKey(10, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(EditorInfo.IME_ACTION_SEARCH, action[0]);
		assertEquals(EditorInfo.IME_ACTION_SEARCH, prefs.getInt("imeOptions", -1));
		assertEquals("ok", editeur.getText().toString());

		// Un éditeur de plusieurs lignes refuse l'action : Entrée va à la ligne
		editeur.setSingleLine(false);
		editeur.setSelection(2);
		// Restarting refills the EditorInfo from the now multi-line editor; with the cursor at 2,
		// after "ok", code 10 appends a newline.
		demarrer(new EditorInfo());
		ecouteur(vue).onKey(10, null);
		assertEquals("ok\n", editeur.getText().toString());
	}

	@Test
	public void laDispositionSuitLangueNumeriqueEtDimension() {
		demarrer(new EditorInfo());
		assertTrue(touche(97) != null && touche(49) != null);
		// The height at the default size is kept to compare with DIMENSIONNBR 4 below.
		int iHauteur = touche(97).height;

		// Arabic with NUMERIQUE OFF must drop code 1633 and code 97 but show code 1590, with
		// taller keys.
		prefs.edit().putString("LANGUE", "Arabe").putString("NUMERIQUE", "OFF").putInt("DIMENSIONNBR", 4).commit();
		demarrer(new EditorInfo());
		assertTrue(touche(1590) != null && touche(97) == null);
		assertNull(touche(1633));
		assertTrue(touche(1590).height > iHauteur);

		prefs.edit().putString("LANGUE", "Amazighe").putString("NUMERIQUE", "ON").commit();
		demarrer(new EditorInfo());
		assertTrue(touche(11568) != null && touche(49) != null);
	}

	@Test
	public void appuiLongUnAccentLeTapeEtPlusieursOuvrentLeMiniClavier() {
		demarrer(new EditorInfo());
		// A key with a single long-press variant types it directly and opens no popup.
		assertTrue(vue.onLongPress(touche('c')));
		assertEquals("ç", editeur.getText().toString());

		assertTrue(vue.onLongPress(touche('e')));
		assertTrue(vue.isPopupOpened());
		Kbd_PopupKeyboardView mini = ReflectionHelpers.getField(vue, "mMiniKeyboard");
		// This key has four variants, so a mini keyboard opens; its first key is typed and the
		// mini keyboard closes.
		assertEquals(4, mini.getKeyboard().getKeys().size());
		ecouteur(mini).onKey(mini.getKeyboard().getKeys().get(0).codes[0], null);
		assertFalse(vue.isPopupOpened());
		assertEquals("çé", editeur.getText().toString());

		// Retour ferme le mini clavier ouvert
		vue.onLongPress(touche('e'));
		// onKeyDown returns true when Back is consumed to close the open mini keyboard.
		assertTrue(clavier.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(vue.isPopupOpened());
	}

	@Test
	public void appuiLongSurChangementDeModeOuvreLesSmileys() {
		demarrer(new EditorInfo());
		vue.onLongPress(touche(Keyboard.KEYCODE_MODE_CHANGE));
		assertTrue(touche(-1001) != null && touche(-1017) != null);
		// The view is laid out and drawn before the smiley code is sent.
		dessiner(vue);
		ecouteur(vue).onKey(-1007, null);
		assertEquals("\uD83D\uDE0D", editeur.getText().toString());
		// One mode change returns from smileys to the layout with code 97, and a second goes on to
		// the one with code 64.
		ecouteur(vue).onKey(Keyboard.KEYCODE_MODE_CHANGE, null);
		assertTrue(touche(97) != null);
		ecouteur(vue).onKey(Keyboard.KEYCODE_MODE_CHANGE, null);
		assertTrue(touche(64) != null);
	}

	@Test
	public void optionsOuvreLesParametresSelonParametres() {
		demarrer(new EditorInfo());
		vue.onLongPress(touche(Keyboard.KEYCODE_CANCEL));
		assertEquals(Activity_Parametres.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

		// Once PARAMETRES is OFF, the options key starts no activity at all.
		prefs.edit().putString("PARAMETRES", "OFF").commit();
		ecouteur(vue).onKey(Kbd_KeyboardView.KEYCODE_OPTIONS, null);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void unGlissementChangeDeLangueParmiLesLanguesActives() {
		// French and Arabic are both active. Right swipes go Français to Arabe to Français, and a
		// left swipe returns to Arabe.
		prefs.edit().putBoolean("ARABE", true).commit();
		demarrer(new EditorInfo());
		ecouteur(vue).swipeRight();
		assertEquals("Arabe", prefs.getString("LANGUE", null));
		assertTrue(touche(1590) != null);
		ecouteur(vue).swipeRight();
		assertEquals("Français", prefs.getString("LANGUE", null));
		ecouteur(vue).swipeLeft();
		assertEquals("Arabe", prefs.getString("LANGUE", null));

		prefs.edit().putBoolean("FRANCAIS", false).commit();
		// With French turned off, Arabic is the only active language, so the swipe keeps it.
		ecouteur(vue).swipeLeft();
		assertEquals("Arabe", prefs.getString("LANGUE", null));
	}

	@Test
	public void vibrationSelonVibration() {
		demarrer(new EditorInfo());
		Vibrator vibreur = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		prefs.edit().putString("VIBRATION", "OFF").commit();
		ecouteur(vue).onPress('a');
		// Vibration depends on the VIBRATION preference at each press: none when OFF, 40 ms when
		// ON.
		assertFalse(shadowOf(vibreur).isVibrating());
		prefs.edit().putString("VIBRATION", "ON").commit();
		ecouteur(vue).onPress('a');
		assertEquals(40, shadowOf(vibreur).getMilliseconds());
	}

	@Test
	public void iconesEntreeEtMajSuiventImeOptionsEtCapsLockEtGetKeyTrouveLaTouche() {
		demarrer(new EditorInfo());
		Keyboard.Key entree = touche(10), maj = touche(Keyboard.KEYCODE_SHIFT);
		// A point just inside the top of the key finds the same Key object; a point outside the
		// keyboard finds none.
		assertSame(entree, vue.getKey(entree.x + entree.width / 2, entree.y + 1));
		assertNull(vue.getKey(-5, -5));
		int iRetour = dessiner(vue).getPixel(entree.x + entree.width / 2, entree.y + entree.height / 2);

		editeur.setSingleLine(true);
		editeur.setImeOptions(EditorInfo.IME_ACTION_SEND);
		demarrer(new EditorInfo());
		ecouteur(vue).onKey(Keyboard.KEYCODE_SHIFT, null);
		Bitmap envoi = dessiner(vue);
		int iMaj = envoi.getPixel(maj.x + maj.width / 2, maj.y + maj.height / 2);
		// The centre pixel of the same key differs once the editor asks for IME_ACTION_SEND
		// instead of default options.
		assertNotEquals(iRetour, envoi.getPixel(entree.x + entree.width / 2, entree.y + entree.height / 2));

		ecouteur(vue).onKey(Keyboard.KEYCODE_SHIFT, null);
		// A second shift, the caps-lock state in the first test, redraws the shift key differently
		// from one shift.
		assertNotEquals(iMaj, dessiner(vue).getPixel(maj.x + maj.width / 2, maj.y + maj.height / 2));
	}

	@Test
	public void relacherFermeLApercuApresUnCourtDelai() {
		demarrer(new EditorInfo());
		vue.showPreviewPopup(touche('a'), "Label");
		android.widget.PopupWindow apercu = ReflectionHelpers.getField(vue, "mPreviewPopup");
		assertTrue(apercu.isShowing());
		// Releasing the key leaves the preview showing; it closes only after the looper advances
		// 200 ms.
		ecouteur(vue).onRelease('a');
		assertTrue(apercu.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertFalse(apercu.isShowing());
	}

	private int bandeau() {
		// Returns the visibility of the private candidates frame, read by reflection.
		return ((View) ReflectionHelpers.getField(clavier, "mCandidatesFrame")).getVisibility();
	}

	private void choisir(int i) {
		((TextView[]) ReflectionHelpers.getField(clavier, "tCandidats"))[i].performClick();
	}

	@Test
	public void lesMotsDuDictionnaireSontProposesEtUnChoixEstEcrit() {
		// The database must exist before demarrer so the service reads these words from the start.
		new BDD_Elements(context, "french.db").createDatabase();
		demarrer(new EditorInfo());
		taper(vue, "bon");
		assertEquals("bon", editeur.getText().toString());
		assertEquals(View.VISIBLE, bandeau());
		assertEquals("bonjour bonsoir", propositions(clavier));
		// Picking index 1 replaces the typed "bon" with "bonsoir" plus a space and hides the band.
		choisir(1);
		assertEquals("bonsoir ", editeur.getText().toString());
		assertNotEquals(View.VISIBLE, bandeau());
	}

	@Test
	public void predictionOffCacheLeBandeau() {
		prefs.edit().putString("PREDICTION", "OFF").commit();
		new BDD_Elements(context, "french.db").createDatabase();
		demarrer(new EditorInfo());
		taper(vue, "bon");
		assertNotEquals(View.VISIBLE, bandeau());
		assertEquals("bon", editeur.getText().toString());
	}

	@Test
	public void optimisationRendSesAccentsAuMot() {
		new BDD_Elements(context, "french.db").createDatabase();
		demarrer(new EditorInfo());
		// The first "ecole " is typed before OPTIMISATION is ON and stays unaccented; later words
		// get their accents back.
		taper(vue, "ecole ");
		prefs.edit().putString("OPTIMISATION", "ON").commit();
		taper(vue, "ecole, deja ");
		assertEquals("ecole école, déjà ", editeur.getText().toString());
	}

	@Test
	public void lApprentissageMonteUnMotChoisiEtAjouteUnMotNouveau() {
		new BDD_Elements(context, "french.db").createDatabase();
		demarrer(new EditorInfo());
		// Choosing "bonsoir" twice ranks it above "bonjour" for the same prefix.
		for (int i = 0; i < 2; i++) {
			taper(vue, "bon");
			choisir(1);
		}
		taper(vue, "bon");
		assertEquals("bonsoir bonjour", propositions(clavier));

		taper(vue, " Zébulon ");
		BDD_Elements bdd = ReflectionHelpers.getField(clavier, "elementBdd");
		// An unknown word is stored with weight 1, and an unaccented lowercase query finds it in
		// its stored form.
		assertEquals(1, bdd.getPond("Zébulon", BDD_Dictionary.TABLE_WORDS));
		Cursor c = bdd.getExactPrediction("zebulon", 1, BDD_Dictionary.TABLE_WORDS);
		c.moveToFirst();
		assertEquals("Zébulon", c.getString(0));
		c.close();
	}

	@Test
	public void leDictionnaireSuitLaLangueEtUnDictionnaireAbsentNeDonneRien() {
		// Only english.db is created, so French typing gets no suggestions; after one swipe the
		// layout language is English and "hel" gives "hello".
		prefs.edit().putBoolean("ANGLAIS", true).commit();
		new BDD_Elements(context, "english.db").createDatabase();
		demarrer(new EditorInfo());
		taper(vue, "bon");
		assertEquals("", propositions(clavier));
		ecouteur(vue).swipeRight();
		taper(vue, " hel");
		assertEquals("hello", propositions(clavier));
		assertEquals("bon hel", editeur.getText().toString());
	}

	@Test
	public void unCurseurDeplaceLaisseLeMotEnCoursTelQuel() {
		demarrer(new EditorInfo());
		taper(vue, "bon");
		editeur.setSelection(0);
		// Reports the cursor moving from 3 to 0 while the composing span is 0 to 3; the next
		// letter goes in at 0 and the word "bon" is left unchanged.
		clavier.onUpdateSelection(3, 3, 0, 0, 0, 3);
		taper(vue, "a");
		assertEquals("abon", editeur.getText().toString());
	}
}
