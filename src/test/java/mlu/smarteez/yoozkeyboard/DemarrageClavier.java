/*
 * Drives the Kbd_SoftKeyboard input method inside Robolectric without a real system input manager.
 * demarrer creates the service and gives its window a token. It attaches an EditText's input
 * connection and creates the candidates and input views, then starts the input view. Keys then go
 * through the KeyboardView's action listener, the same path a touch takes. taper turns each
 * character into key presses on the displayed layout, with shift and mode-change fallbacks. The
 * main run saves snapshots of several layouts, then switches to Arabic and a dark theme through
 * shared preferences; Kbd_SoftKeyboardTest reuses all these helpers.
 */
package mlu.smarteez.yoozkeyboard;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * The keyboard's start in Robolectric (not a test: it asserts nothing). Run it with
 * mvn -B test -Dtest=DemarrageClavier
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "fr-w411dp-h891dp")
public class DemarrageClavier {

	@Test
	public void demarrer() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Runs Activity_Main until it finishes, so whatever its start does is complete before the
		// keyboard service is created.
		Demarrage.attendre(Robolectric.buildActivity(Activity_Main.class).setup().get());
		EditText editeur = new EditText(context);
		Kbd_SoftKeyboard clavier = demarrer(editeur, new EditorInfo());
		Kbd_KeyboardView vue = vue(clavier);

		taper(vue, "Bonjour à tous, j'écris 2 mots @ toi");
		System.out.println("Éditeur : " + editeur.getText());
		photo(vue, "clavier-lettres");
		taper(vue, " bon");
		System.out.println("Propositions pour \"bon\" : " + propositions(clavier));
		ecouteur(vue).onKey(Keyboard.KEYCODE_SHIFT, null);
		photo(vue, "clavier-majuscules");
		ecouteur(vue).onKey(Keyboard.KEYCODE_MODE_CHANGE, null);
		photo(vue, "clavier-symboles");
		ecouteur(vue).onKey(Kbd_KeyboardView.KEYCODE_SMILEY, null);
		photo(vue, "clavier-smileys");

		// commit() writes synchronously, so the restart of the input view on the next line already
		// reads the new language.
		context.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE).edit().putString("LANGUE", "Arabe").commit();
		clavier.onStartInputView(new EditorInfo(), false);
		photo(vue, "clavier-arabe");
		// No onStartInputView call follows, so the drawing shows the dark theme only if the view
		// reads this preference while drawing.
		context.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE).edit().putString("THEME", "Dark").commit();
		photo(vue, "clavier-arabe-theme-sombre");
	}

	// Démarre le service et le lie à l'éditeur comme Android le fait
	static Kbd_SoftKeyboard demarrer(EditText editeur, EditorInfo info) {
		Kbd_SoftKeyboard clavier = Robolectric.setupService(Kbd_SoftKeyboard.class);
		InputMethod im = (InputMethod) clavier.onCreateInputMethodInterface();
		// The window gets a binder token through a hidden method, since no input manager is
		// present here to assign one.
		ReflectionHelpers.callInstanceMethod(clavier.getWindow(), "setToken", ReflectionHelpers.ClassParameter.from(IBinder.class, new Binder()));
		// The connection is bound before the views exist, and onStartInputView comes last, so it
		// sees the connection and both views.
		im.startInput(editeur.onCreateInputConnection(info), info);
		clavier.setCandidatesView(clavier.onCreateCandidatesView());
		clavier.setInputView(clavier.onCreateInputView());
		clavier.onStartInputView(info, false);
		return clavier;
	}

	static Kbd_KeyboardView vue(Kbd_SoftKeyboard clavier) {
		// mInputView is private; the generic getField casts it to the caller's type.
		return ReflectionHelpers.getField(clavier, "mInputView");
	}

	// L'écouteur que la vue appelle pour chaque touche
	static KeyboardView.OnKeyboardActionListener ecouteur(KeyboardView vue) {
		// getOnKeyboardActionListener is protected in KeyboardView, hence the reflective call made
		// against that class.
		return ReflectionHelpers.callInstanceMethod(KeyboardView.class, vue, "getOnKeyboardActionListener");
	}

	static String propositions(Kbd_SoftKeyboard clavier) {
		String sMots = "";
		// Only visible candidate views are joined with spaces, and the result is "" when none is
		// visible.
		for (TextView t : (TextView[]) ReflectionHelpers.getField(clavier, "tCandidats")) {
			if (t.getVisibility() == View.VISIBLE) sMots += t.getText() + " ";
		}
		return sMots.trim();
	}

	// Tape le texte touche par touche, avec Maj pour une majuscule
	static void taper(Kbd_KeyboardView vue, String sTexte) {
		KeyboardView.OnKeyboardActionListener ecouteur = ecouteur(vue);
		for (char c : sTexte.toCharArray()) {
			// An uppercase letter is typed as a shift press followed by its lowercase key, so "B"
			// becomes shift then 'b'.
			if (Character.isUpperCase(c)) appuyer(ecouteur, vue, Keyboard.KEYCODE_SHIFT);
			if (!appuyer(ecouteur, vue, Character.toLowerCase(c))) {
				// Caractère des symboles ou d'un mini clavier
				ecouteur.onKey(Keyboard.KEYCODE_MODE_CHANGE, null);
				// If the symbols layout lacks the character too, its code is sent to the listener
				// with no key; a second mode change then returns to the previous layout.
				if (!appuyer(ecouteur, vue, c)) ecouteur.onKey(c, null);
				ecouteur.onKey(Keyboard.KEYCODE_MODE_CHANGE, null);
			}
		}
		// Idling once at the end runs main-thread work posted while typing before callers read
		// text or suggestions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static boolean appuyer(KeyboardView.OnKeyboardActionListener ecouteur, Kbd_KeyboardView vue, int iCode) {
		Keyboard.Key key = touche(vue, iCode);
		if (key == null) return false;
		// Press, key, then release, in the order a real touch produces them, with the key's full
		// code array passed on.
		ecouteur.onPress(iCode);
		ecouteur.onKey(iCode, key.codes);
		ecouteur.onRelease(iCode);
		return true;
	}

	// La touche du clavier affiché qui porte ce code
	static Keyboard.Key touche(Kbd_KeyboardView vue, int iCode) {
		for (Keyboard.Key key : vue.getKeyboard().getKeys()) {
			// Only each key's first code is compared; the first match wins, and null means the
			// displayed layout has no such key.
			if (key.codes[0] == iCode) return key;
		}
		return null;
	}

	static void photo(Kbd_KeyboardView vue, String sNom) throws Exception {
		Demarrage.enregistrer(dessiner(vue), sNom);
	}

	static Bitmap dessiner(Kbd_KeyboardView vue) {
		// The bitmap has the keyboard's own minimum width and height, not the window's size.
		return Demarrage.dessiner(vue, vue.getKeyboard().getMinWidth(), vue.getKeyboard().getHeight());
	}
}
