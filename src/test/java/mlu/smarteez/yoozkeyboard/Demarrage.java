/*
 * Starts the app the way a launcher would and records what each screen shows. The launcher intent
 * builds Activity_Main, and the main looper is idled until that splash finishes. The intent the
 * splash started then builds Activity_Parametres, whose list rows are printed, and PNG snapshots
 * of both screens go under target. demarrer launches twice, printing the word counts of four
 * databases in between, then reports whether the second launch changed french.db's modification
 * time. DemarrageClavier reuses attendre, dessiner and enregistrer.
 */
package mlu.smarteez.yoozkeyboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import DataBase.BDD_Dictionary;
import DataBase.BDD_Elements;

/**
 * The app's start in Robolectric (not a test: it asserts nothing). Run it with
 * mvn -B test -Dtest=Demarrage
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Demarrage {

	@Test
	public void demarrer() throws Exception {
		// Both launches share this application context, so files written by the first launch are
		// still there for the second.
		Context context = RuntimeEnvironment.getApplication();
		lancer(context, "1-premier-lancement");
		for (String sBdd : new String[] {"french.db", "english.db", "arabe.db", "amazighe.db"}) {
			System.out.println(sBdd + " : " + new BDD_Elements(context, sBdd).getNbrWords(BDD_Dictionary.TABLE_WORDS) + " mots");
		}
		// Taken before the second launch, so a different value afterwards means that launch
		// rewrote the file.
		long lAvant = context.getDatabasePath("french.db").lastModified();
		lancer(context, "2-lancement-suivant");
		System.out.println("french.db reconstruite : " + (context.getDatabasePath("french.db").lastModified() != lAvant));
	}

	// Lance l'appli par l'intent du lanceur, attend la fin du splash, puis montre l'écran suivant
	static Activity lancer(Context context, String sNom) throws Exception {
		Activity splash = splash(context);
		// The short sleep lets background work progress, then idle() runs the tasks the splash
		// posted to the main thread before its text is read.
		Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Splash : " + ((TextView) splash.findViewById(R.id.infos)).getText());
		photo(splash, sNom + "-splash");
		Intent suivant = attendre(splash);
		System.out.println("Écran suivant : " + suivant.getComponent().getShortClassName());
		// Activity_Parametres is built whatever component the intent names; the printed short
		// class name is the only trace of the real target.
		Activity parametres = Robolectric.buildActivity(Activity_Parametres.class, suivant).setup().get();
		ListView liste = parametres.findViewById(R.id.listview_param);
		for (int i = 0; i < liste.getCount(); i++) {
			Element_Params ligne = (Element_Params) liste.getItemAtPosition(i);
			// A row whose mode is "Titre" gets a "# " prefix and the others are indented; the
			// notification is appended in brackets unless it is "GONE".
			System.out.println(("Titre".equals(ligne.getMode()) ? "# " : "  ") + ligne.getName() + ("GONE".equals(ligne.getNotification()) ? "" : " [" + ligne.getNotification() + "]"));
		}
		photo(parametres, sNom + "-parametres");
		return parametres;
	}

	// Démarre Activity_Main par l'intent du lanceur, comme Android
	static Activity splash(Context context) {
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		return Robolectric.buildActivity(Activity_Main.class, launcher).setup().get();
	}

	static Intent attendre(Activity splash) throws InterruptedException {
		// Polls at most 600 times at 50 ms each, about 30 s of sleep, and stops as soon as the
		// splash is finishing.
		for (int i = 0; i < 600 && !splash.isFinishing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return shadowOf(splash).getNextStartedActivity();
	}

	static void photo(Activity activity, String sNom) throws Exception {
		// Snapshots are always 480 by 800 pixels, whatever the device configuration.
		enregistrer(dessiner(activity.getWindow().getDecorView(), 480, 800), sNom);
	}

	// Mesure la vue à cette taille, puis la place et la dessine à la taille qu'elle a prise
	static Bitmap dessiner(View vue, int iLargeur, int iHauteur) {
		// Measure, then layout, then draw must come in this order: without measuring, the measured
		// size stays 0 and createBitmap rejects a zero size.
		vue.measure(View.MeasureSpec.makeMeasureSpec(iLargeur, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(iHauteur, View.MeasureSpec.EXACTLY));
		vue.layout(0, 0, vue.getMeasuredWidth(), vue.getMeasuredHeight());
		Bitmap bitmap = Bitmap.createBitmap(vue.getMeasuredWidth(), vue.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		vue.draw(new Canvas(bitmap));
		return bitmap;
	}

	static void enregistrer(Bitmap bitmap, String sNom) throws Exception {
		// The path is relative to the working directory, so target must already exist or
		// FileOutputStream throws; for example, sNom "1-premier-lancement-splash" writes
		// target/1-premier-lancement-splash.png, and the quality of 100 has no effect on lossless
		// PNG.
		try (FileOutputStream out = new FileOutputStream(new File("target", sNom + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Image : target/" + sNom + ".png");
	}
}
