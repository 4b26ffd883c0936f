package mlu.smarteez.yoozkeyboard;

import android.graphics.Paint;
import android.graphics.Rect;

//  ----------------------------------------------------------------------
//																		
//   Application : Yooz Keyboard
//   Class : Kbd_TypefaceUtils.java
//   Description : Mesures en pixels des caractères dessinés sur les touches
//
//   ----------------------------------------------------------------------
public class Kbd_TypefaceUtils {

	// Hauteur des glyphes (de leur haut à leur bas) avec ce Paint
	public static float getCharHeight(char[] cCharacters, Paint paint) {
		Rect rBounds = new Rect();
		paint.getTextBounds(cCharacters, 0, cCharacters.length, rBounds);
		return rBounds.height();
	}

	// Largeur d'avance des glyphes avec ce Paint
	public static float getCharWidth(char[] cCharacters, Paint paint) {
		return paint.measureText(cCharacters, 0, cCharacters.length);
	}

	public static float getStringWidth(String sTexte, Paint paint) {
		return paint.measureText(sTexte);
	}
}
