package mlu.smarteez.yoozkeyboard;

import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

//  ----------------------------------------------------------------------
//																		
//   Application : Yooz Keyboard
//   Class : Kbd_PopupKeyboardView.java
//   Description : Mini clavier des accents, ouvert par Kbd_KeyboardView
//
//   ----------------------------------------------------------------------
public class Kbd_PopupKeyboardView extends KeyboardView {

	public Kbd_PopupKeyboardView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}
}
