/*
 * Runs the splash screen through Demarrage. A first launch fills all four dictionaries and clears
 * BddEmpty, and a later launch keeps the stored words and ignores Back while it loads; both end on
 * Activity_Parametres.
 */
package mlu.smarteez.yoozkeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import DataBase.BDD_Dictionary;
import DataBase.BDD_Elements;
import DataBase.Words;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Activity_MainTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void premierLancementCreeLesQuatreDictionnairesPuisOuvreLesParametres() throws Exception {
		// Le fil de travail attend les ressources tant que l'écran n'est pas mis en page : le texte
		// de deux lignes qu'il pose ensuite relance la mise en page, ce que seul le fil de l'écran peut
		Activity splash;
		synchronized (context.getAssets()) {
			splash = Demarrage.splash(context);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Intent suivant = Demarrage.attendre(splash);

		assertEquals(Activity_Parametres.class.getName(), suivant.getComponent().getClassName());
		assertEquals(context.getString(R.string.dictionaries), ((TextView) splash.findViewById(R.id.infos)).getText().toString());
		assertFalse(context.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE).getBoolean("BddEmpty", true));
		// These are the file names listed in BDD_LANGUES of Kbd_SoftKeyboard; 80 is the least each
		// one must hold after loading.
		for (String sBdd : new String[] {"french.db", "english.db", "arabe.db", "amazighe.db"}) {
			assertTrue(sBdd, new BDD_Elements(context, sBdd).getNbrWords(BDD_Dictionary.TABLE_WORDS) >= 80);
		}
	}

	@Test
	public void lancementSuivantNeRecreeRienEtIgnoreRetourPendantLeChargement() throws Exception {
		Demarrage.attendre(Demarrage.splash(context));
		BDD_Elements bdd = new BDD_Elements(context, "french.db").open();
		// A word that no asset list holds marks the current contents, so rebuilding french.db on
		// the next launch would change the count read below.
		bdd.insertOneEnregistrement(new Words("zzmarque", "zzmarque", 1), BDD_Dictionary.TABLE_WORDS);
		int iMots = bdd.getNbrWords(BDD_Dictionary.TABLE_WORDS);

		Activity splash = Demarrage.splash(context);
		// The pause and the idle come before the Back press, so the screen is checked while it
		// still shows the loading text.
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		// Back is not consumed and the screen does not finish either, so loading cannot be cut
		// short.
		assertFalse(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(splash.isFinishing());
		assertEquals(context.getString(R.string.loading), ((TextView) splash.findViewById(R.id.infos)).getText().toString());

		assertEquals(Activity_Parametres.class.getName(), Demarrage.attendre(splash).getComponent().getClassName());
		// The count is the same as before the relaunch, so the marker word was kept and nothing
		// was reloaded.
		assertEquals(iMots, new BDD_Elements(context, "french.db").getNbrWords(BDD_Dictionary.TABLE_WORDS));
	}
}
