/*
 * Drives the settings screen through its list rows and the dialogs they open, with French
 * resources. Rows are found by their label and clicked through the adapter, and the main looper is
 * idled after each click so that dialogs, toasts and saved values are ready for the checks. The
 * tests read back the AppPreferences keys that Kbd_SoftKeyboard uses later, such as LANGUE,
 * DIMENSIONNBR and the ON/OFF switches, and the row state the list shows.
 */
package mlu.smarteez.yoozkeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "fr")
public class Activity_ParametresTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = context.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);
	/**
	 * JUnit builds a new test instance for each test, so each test starts from a freshly built
	 * screen and list.
	 */
	private Activity parametres = Robolectric.buildActivity(Activity_Parametres.class).setup().get();
	private ListView liste = parametres.findViewById(R.id.listview_param);

	// Position de la ligne qui porte ce libellé
	private int position(int iLibelle) {
		// The row is found by its displayed name, so its position does not matter; a label with no
		// row fails the test.
		for (int i = 0; i < liste.getCount(); i++) {
			if (((Element_Params) liste.getItemAtPosition(i)).getName().equals(context.getString(iLibelle))) return i;
		}
		throw new AssertionError("pas de ligne " + context.getString(iLibelle));
	}

	// Touche la ligne, comme un doigt sur la liste
	private void toucher(int iLibelle) {
		int i = position(iLibelle);
		// The click passes the row's own view, as a tap on the list would.
		liste.performItemClick(liste.getAdapter().getView(i, null, liste), i, i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String etat(int iLibelle) {
		return ((Element_Params) liste.getItemAtPosition(position(iLibelle))).getNotification();
	}

	private AlertDialog dialogue() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private void choisir(AlertDialog dialog, int which) {
		ListView choix = dialog.getListView();
		choix.performItemClick(choix.getAdapter().getView(which, null, choix), which, which);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void chaqueInterrupteurBasculeEtEnregistreSonEtat() {
		// Rows, keys and defaults are parallel arrays. Each switch is toggled twice and must end
		// on its default.
		int[] lignes = {R.string.pref_num_01, R.string.pref_prediction_01, R.string.pref_input_01, R.string.pref_vibration_01, R.string.pref_sound_01, R.string.pref_acces_01};
		String[] cles = {"NUMERIQUE", "PREDICTION", "OPTIMISATION", "VIBRATION", "SON", "PARAMETRES"};
		String[] defauts = {"ON", "ON", "OFF", "ON", "ON", "ON"};
		for (int i = 0; i < lignes.length; i++) {
			assertEquals(cles[i], defauts[i], etat(lignes[i]));
			toucher(lignes[i]);
			String sNouveau = defauts[i].equals("ON") ? "OFF" : "ON";
			assertEquals(cles[i], sNouveau, prefs.getString(cles[i], null));
			assertEquals(cles[i], sNouveau, etat(lignes[i]));
			toucher(lignes[i]);
			assertEquals(cles[i], defauts[i], prefs.getString(cles[i], null));
		}
		// The latest toast comes from the second PARAMETRES toggle, which turns it back ON.
		assertEquals(context.getString(R.string.pref_acces_04), ShadowToast.getTextOfLatestToast());

		Vibrator vibreur = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		toucher(R.string.pref_vibration_01);
		// Turning vibration off gives no buzz, and turning it back on gives 40 ms, the same length
		// onPress uses in Kbd_SoftKeyboard.
		assertFalse(shadowOf(vibreur).isVibrating());
		toucher(R.string.pref_vibration_01);
		assertEquals(40, shadowOf(vibreur).getMilliseconds());
		assertEquals(context.getString(R.string.pref_vibration_03), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void lesChoixPreselectionnentEtEnregistrentLIndex() {
		int[] lignes = {R.string.pref_theme_01, R.string.pref_size_01, R.string.pref_space_01};
		String[] cles = {"THEMENBR", "DIMENSIONNBR", "ESPACEMENTNBR"};
		int[] defauts = {0, 2, 1};
		for (int i = 0; i < lignes.length; i++) {
			toucher(lignes[i]);
			assertEquals(cles[i], defauts[i], dialogue().getListView().getCheckedItemPosition());
			// 2 - default / 2 never picks the default: theme 0 gives 2, size 2 gives 1, and
			// spacing 1 gives 2 because 1 / 2 is 0.
			choisir(dialogue(), 2 - defauts[i] / 2);
			// The index itself is stored; Kbd_SoftKeyboard reads a size of 1 as 0.85 of the screen
			// height.
			assertEquals(cles[i], 2 - defauts[i] / 2, prefs.getInt(cles[i], -1));
			// Picking an item closes the dialog, with no confirm button.
			assertFalse(dialogue().isShowing());
		}
		// Theme index 2 is also saved by name, and reopening the dialog checks it again.
		assertEquals("Dark", prefs.getString("THEME", null));
		toucher(R.string.pref_theme_01);
		assertEquals(2, dialogue().getListView().getCheckedItemPosition());
	}

	@Test
	public void languesUneAuMoinsLaDerniereSeuleDevientDefautEtOkLaCopieDansLangue() {
		toucher(R.string.pref_language_01);
		AlertDialog dialog = dialogue();
		// Without the device brand set, three languages are offered, and French starts as the only
		// one checked.
		assertEquals(3, dialog.getListView().getCount());

		// Décocher la seule langue est refusé
		choisir(dialog, 0);
		// Unchecking the last active language is refused with a toast, and both the preference and
		// the check mark stay on.
		assertEquals(context.getString(R.string.pref_language_03), ShadowToast.getTextOfLatestToast());
		assertTrue(prefs.getBoolean("FRANCAIS", false));
		assertTrue(dialog.getListView().isItemChecked(0));

		// Décocher la langue par défaut la passe à la première encore cochée
		choisir(dialog, 1);
		choisir(dialog, 2);
		assertTrue(prefs.getBoolean("ANGLAIS", false) && prefs.getBoolean("ARABE", false));
		// With English and Arabic also checked, dropping French moves LANGUEDEFAUT to the first
		// language still checked.
		choisir(dialog, 0);
		assertFalse(prefs.getBoolean("FRANCAIS", true));
		assertEquals("English", prefs.getString("LANGUEDEFAUT", null));

		// Une langue restée seule devient la langue par défaut
		choisir(dialog, 1);
		assertEquals("Arabe", prefs.getString("LANGUEDEFAUT", null));

		// The neutral button copies LANGUEDEFAUT into LANGUE, the key Kbd_SoftKeyboard reads to
		// choose its letters and dictionary.
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Arabe", prefs.getString("LANGUE", null));
	}

	@Test
	public void amazigheProposeeSurUnAppareilYooz() {
		// The brand is set first and the screen is then rebuilt, since the field screen was built
		// before the change; a fourth language then appears.
		ShadowBuild.setBrand("Yooz");
		parametres = Robolectric.buildActivity(Activity_Parametres.class).setup().get();
		liste = parametres.findViewById(R.id.listview_param);
		toucher(R.string.pref_language_01);
		choisir(dialogue(), 3);
		assertEquals(4, dialogue().getListView().getCount());
		assertTrue(prefs.getBoolean("AMAZIGHE", false));
	}

	@Test
	public void langueParDefautParmiLesLanguesActives() {
		prefs.edit().putBoolean("ARABE", true).commit();
		toucher(R.string.pref_language_04);
		AlertDialog dialog = dialogue();
		// The default-language dialog lists only active languages, French and the newly enabled
		// Arabic, with the current default checked.
		assertEquals(2, dialog.getListView().getCount());
		assertEquals(context.getString(R.string.pref_language_ar), dialog.getListView().getItemAtPosition(1));
		assertEquals(0, dialog.getListView().getCheckedItemPosition());
		choisir(dialog, 1);
		assertEquals("Arabe", prefs.getString("LANGUEDEFAUT", null));
		assertTrue(ShadowToast.getTextOfLatestToast().contains(context.getString(R.string.pref_language_ar)));
	}

	@Test
	public void partagerEvaluerAppareilEtRetour() {
		toucher(R.string.pref_share_01);
		Intent choix = shadowOf(parametres).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, choix.getAction());
		Intent envoi = choix.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, envoi.getAction());
		// The shared text holds this package's store page.
		assertTrue(envoi.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=mlu.smarteez.yoozkeyboard"));

		toucher(R.string.pref_eval_01);
		Intent eval = shadowOf(parametres).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, eval.getAction());
		assertEquals("market://details?id=mlu.smarteez.yoozkeyboard", eval.getDataString());
		// Sans store, aucune activité ne prend le lien market : l'écran reste ouvert
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		toucher(R.string.pref_eval_01);
		assertFalse(parametres.isFinishing());

		Element_Params appareil = (Element_Params) liste.getItemAtPosition(liste.getCount() - 1);
		// The last row describes the device as the brand in upper case followed by the model.
		assertTrue(appareil.getDescription().endsWith(Build.BRAND.toUpperCase() + " " + Build.MODEL));

		parametres.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(parametres.isFinishing());
	}

	@Test
	public void mentionsLegalesEnHtmlAvecEntites() {
		toucher(R.string.pref_infos_01);
		Intent mentions = shadowOf(parametres).getNextStartedActivity();
		assertEquals(Activity_Mentions.class.getName(), mentions.getComponent().getClassName());

		Activity ecran = Robolectric.buildActivity(Activity_Mentions.class, mentions).setup().get();
		assertEquals(context.getString(R.string.pref_infos_01), ((TextView) ecran.findViewById(R.id.Titre)).getText().toString());
		String sPage = shadowOf((WebView) ecran.findViewById(R.id.Browser)).getLastLoadDataWithBaseURL().data;
		assertTrue(sPage.startsWith("<html><body>") && sPage.contains("Donn&eacute;es personnelles") && sPage.contains("l&apos;"));
		// Accented letters and apostrophes must reach the page loaded into the WebView as HTML
		// entities, not as raw characters.
		assertFalse(sPage.contains("é") || sPage.contains("'"));
	}
}
