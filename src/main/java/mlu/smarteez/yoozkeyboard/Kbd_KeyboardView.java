/*
 * Renders a custom soft keyboard. Each draw pass re-reads theme and spacing from shared
 * preferences to rebuild its paints, works out the layout kind from marker key codes, then paints
 * each key as a rounded rectangle with text, a corner hint of its first popup character and an
 * icon, as its code, press state and the preferences call for. Pressing a key shows an enlarged
 * preview in a popup window. A long press does one of three things: it sends a special code to the
 * listener, enters a single popup character, or builds a mini keyboard and shows it in a second
 * popup. Mini keyboards are cached per key, and while one is open the main view is dimmed and
 * previews are suppressed. All settings come from one private preferences file, read through the
 * small helpers at the end.
 */
package mlu.smarteez.yoozkeyboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Kbd_KeyboardView extends KeyboardView {

    /**
     * Code sent to the listener when the mode-change key is long pressed.
     */
    static final int KEYCODE_SMILEY = -102; // smiley menu

    static final int KEYCODE_SPACE = 32; // ' '
    /**
     * Code sent to the listener on a long press of the cancel key. A key that itself carries this
     * code sends KEYCODE_OPTIONS_LONGPRESS when long pressed, and its icon scale depends on the
     * stored language.
     */
    static final int KEYCODE_OPTIONS = -100;

    static final int KEYCODE_OPTIONS_LONGPRESS = -101;


    private Context mContext;
    /**
     * Pixel sizes read from dimension resources in initCharacters. Only the two padding values are
     * scaled by the spacing preference. Each value is truncated to int after any scaling.
     */
    private int iPaddingKeyRightLeft, iPaddingKeyTopBottom, iLabelTextSize, iPopupTextSize, iPopupTextSizeBig, iLabelEmoji, iPreviewTextSize, iRoundRect;
    /**
     * Background rectangle reused for every key in onDraw. It is reallocated whenever
     * initCharacters runs, which happens at the start of each draw pass.
     */
    private RectF rectkeyF;
    /**
     * Keyboard view inside the mini keyboard container shown by the latest long press. It is
     * reassigned from the container each time one is opened, whether that container is new or
     * cached.
     */
    private Kbd_PopupKeyboardView mMiniKeyboard;
    private View mMiniKeyboardContainer;
    private PopupWindow mPopupKeyboard, mPreviewPopup;
    private TextView mPreviewText;
    /**
     * Set when onLongPress shows a mini keyboard and cleared by dismissPopupKeyboard. While it is
     * true, most pressed keys skip the blue highlight, no preview popup appears, and onDraw covers
     * the view with the dark overlay.
     */
    private boolean mMiniKeyboardOnScreen;
    /**
     * Receives this view's position in its window, so the mini keyboard offsets computed from key
     * coordinates can be converted for showAtLocation.
     */
    private final int[] mCoordinates = new int[2];
    private int mPopupX, mPopupY, mPopupPreviewX, mPopupPreviewY, popupWidth, popupHeight;
    /**
     * Paints rebuilt per theme by initCharacters. keyBackground_black is drawn only as the
     * full-view overlay while a mini keyboard is open.
     */
    private Paint keyBackground_gray, keyBackground_white, keyBackground_black, labelCharacters, labelCharactersNum, labelEmojis, labelPreview, popupCharacters, popupCharactersNum, popupCharactersBig, keyBackground_blue;
    private Drawable iconFra, iconAng, iconAra, iconAma, iconSpace;

    /**
     * Inflated and measured mini keyboard containers, keyed by the key that opened them. A second
     * long press on the same key reuses the container instead of building a new Keyboard.
     */
    private Map<Keyboard.Key, View> mMiniKeyboardCache;
    /**
     * Reference glyph for label height. Every label baseline is derived from it, so labels share
     * one baseline whatever their own glyphs are.
     */
    private static final char[] KEY_LABEL_REFERENCE_CHAR = {'M',};
    /**
     * Reference glyphs for popup-hint metrics. onDraw takes the hint height from the shifted form
     * and the width from the unshifted form, so hint placement does not vary with each key's
     * character.
     */
    private static final char[] KEY_POPUP_REFERENCE_CHAR = {'à'};
    private static final char[] KEY_POPUP_REFERENCE_CHAR_SHIFT = {'À'};

    /**
     * Created on the constructing thread and used only to delay the preview dismissal. Its whole
     * queue is cleared each time a dismissal is requested.
     */
    private Handler myHandler;
    /**
     * Set to true after a long press enters a single popup character. Nothing in this class resets
     * it.
     */
    public boolean longPressedDone = false;
    private String sLanguage;
    /**
     * Set in onDraw from the system-language string. They serve as defaults for the per-language
     * preferences, so when nothing has been stored the system language counts as selected.
     */
    private boolean bLanguageFR, bLanguageEN, bLanguageAR;
    private SharedPreferences preferences;

    /**
     * Posted with a delay by dismissPreviewPopupKeyboard. A later dismissal request removes it by
     * clearing the handler queue before it runs.
     */
    private Runnable mDismissPreviewRunnable = new Runnable() {
        @Override
        public void run() {
            mPreviewPopup.dismiss();
        }
    };


    /**
     * Constructor used for inflation from XML. mContext must be set before initCharacters, because
     * the preference helpers it calls read through mContext.
     */
    public Kbd_KeyboardView(Context context, AttributeSet attributeSet) {

        super(context, attributeSet);
        mContext = context;
        myHandler = new Handler();
        mMiniKeyboardCache = new HashMap<>();
        // The mini keyboard popup is created once and reused. Each long press only swaps its
        // content view and size.
        mPopupKeyboard = new PopupWindow(mContext);
        // With no background drawable, the popup shows only its content view.
        mPopupKeyboard.setBackgroundDrawable(null);
        initCharacters();
        initPreviewPopup();
    }

    /**
     * Same setup as the two-argument constructor, with a default style passed to the base class.
     */
    public Kbd_KeyboardView(Context context, AttributeSet attributeSet, int defStyle) {

        super(context, attributeSet, defStyle);
        mContext = context;
        myHandler = new Handler();
        mMiniKeyboardCache = new HashMap<>();
        mPopupKeyboard = new PopupWindow(mContext);
        mPopupKeyboard.setBackgroundDrawable(null);
        initCharacters();
        initPreviewPopup();
    }


    /**
     * Inflates the preview resource and casts it to a TextView, so that resource's root must be a
     * TextView. The text view becomes the whole content of a reusable popup.
     */
    public void initPreviewPopup() {

        mPreviewPopup = new PopupWindow(mContext);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mPreviewText = (TextView) inflater.inflate(R.xml.preview, null);
        mPreviewPopup.setContentView(mPreviewText);
        mPreviewPopup.setBackgroundDrawable(null);
        // Because the popup is not touchable, a finger moving over the keys keeps reaching the
        // keyboard underneath the preview.
        mPreviewPopup.setTouchable(false);
    }


    /**
     * Rebuilds every size and paint from resources and preferences. It runs from the constructors
     * and again at the start of every onDraw, so a theme or spacing change shows on the next
     * redraw.
     */
    public void initCharacters() {

        // The spacing preference maps 0, 1 and 2 to padding multipliers 1, 1.5 and 2, and any
        // other value leaves 1. A missing preference reads as 1, so the default multiplier is 1.5.
        double dDelta = 1;

        if (getIntPreferences("ESPACEMENTNBR", 1) == 0)
            dDelta = 1;
        if (getIntPreferences("ESPACEMENTNBR", 1) == 1)
            dDelta = 1.5;
        if (getIntPreferences("ESPACEMENTNBR", 1) == 2)
            dDelta = 2;

        // Both insets come from the same dimension, so horizontal and vertical padding are equal.
        // For example, a key_padding of 3.0 with multiplier 1.5 gives 4.5, which truncates to 4.
        iPaddingKeyRightLeft = (int) (getResources().getDimension(R.dimen.key_padding) * dDelta);
        iPaddingKeyTopBottom = (int) (getResources().getDimension(R.dimen.key_padding) * dDelta);
        iRoundRect = (int) getResources().getDimension(R.dimen.key_corner);
        iLabelTextSize = (int) getResources().getDimension(R.dimen.text_Label);
        // Emoji labels are drawn 10% larger than letters: a 40 px label size gives 44 px.
        iLabelEmoji = (int) (iLabelTextSize * 1.1);
        iPreviewTextSize = (int) getResources().getDimension(R.dimen.text_xxxl);
        iPopupTextSize = (int) getResources().getDimension(R.dimen.text_popup);
        iPopupTextSizeBig = (int) getResources().getDimension(R.dimen.text_popup_big);


        labelPreview = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        labelPreview.setTextSize(iPreviewTextSize);


        // The theme preference selects one of three paint sets. A missing preference matches the
        // first branch. "Dark" selects the second, and any other value falls to the last branch,
        // which also loads the _dark icon resources.
        if (getPreferences("THEME", "Yooz Theme").equals("Yooz Theme")) {

            this.setBackgroundColor(Color.parseColor("#EEEEEE"));

            keyBackground_white = new Paint();
            keyBackground_white.setColor(Color.parseColor("#CCCCCC"));
            keyBackground_white.setStyle(Paint.Style.FILL);
            keyBackground_white.setShadowLayer(2, 1, 1, Color.parseColor("#000000"));

            keyBackground_gray = new Paint();
            keyBackground_gray.setColor(Color.parseColor("#88888C"));
            keyBackground_gray.setStyle(Paint.Style.FILL);
            keyBackground_gray.setShadowLayer(2, 1, 1, Color.parseColor("#000000"));

            keyBackground_blue = new Paint();
            keyBackground_blue.setColor(Color.parseColor("#97AAC2"));
            keyBackground_blue.setStyle(Paint.Style.FILL);
            keyBackground_blue.setShadowLayer(2, 1, 1, Color.parseColor("#000000"));

            // Only a colour is set; this paint fills the whole view as the overlay while a mini
            // keyboard is open.
            keyBackground_black = new Paint();
            keyBackground_black.setColor(Color.parseColor("#90000000"));


            labelCharacters = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
            labelCharacters.setTextSize(iLabelTextSize);
            labelCharacters.setColor(Color.parseColor("#FFFFFF"));

            labelEmojis = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
            labelEmojis.setTextSize(iLabelEmoji);
            labelEmojis.setColor(Color.parseColor("#FFFFFF"));

            popupCharacters = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
            popupCharacters.setTextAlign(Paint.Align.CENTER);
            popupCharacters.setTextSize(iPopupTextSize);
            popupCharacters.setColor(Color.parseColor("#DDDDDD"));

            popupCharactersBig = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
            popupCharactersBig.setTextAlign(Paint.Align.CENTER);
            popupCharactersBig.setTextSize(iPopupTextSizeBig);
            popupCharactersBig.setColor(Color.parseColor("#DDDDDD"));

            labelCharactersNum = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
            labelCharactersNum.setTextSize(iLabelTextSize);
            labelCharactersNum.setColor(Color.parseColor("#555555"));

            popupCharactersNum = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
            popupCharactersNum.setTextAlign(Paint.Align.CENTER);
            popupCharactersNum.setTextSize(iPopupTextSize);
            popupCharactersNum.setColor(Color.parseColor("#777777"));


            // Space-key icons, one per language plus a plain one. The first two theme branches
            // load the same drawables.
            iconFra = mContext.getResources().getDrawable(R.drawable.language_keyboard_fra);
            iconAng = mContext.getResources().getDrawable(R.drawable.language_keyboard_ang);
            iconAra = mContext.getResources().getDrawable(R.drawable.language_keyboard_ara);
            iconAma = mContext.getResources().getDrawable(R.drawable.language_keyboard_ama);
            iconSpace = mContext.getResources().getDrawable(R.drawable.language_keyboard_space);

            // Allocated in every branch, because onDraw writes each key's bounds into it.
            rectkeyF = new RectF();
        } else if (getPreferences("THEME", "Yooz Theme").equals("Dark")) {

            // The dark theme uses a shadow radius of 5 where the other two themes use 2.
            this.setBackgroundColor(Color.parseColor("#222222"));

            keyBackground_white = new Paint();
            keyBackground_white.setColor(Color.parseColor("#333333"));
            keyBackground_white.setStyle(Paint.Style.FILL);
            keyBackground_white.setShadowLayer(5, 1, 1, Color.parseColor("#000000"));

            keyBackground_gray = new Paint();
            keyBackground_gray.setColor(Color.parseColor("#555555"));
            keyBackground_gray.setStyle(Paint.Style.FILL);
            keyBackground_gray.setShadowLayer(5, 1, 1, Color.parseColor("#000000"));

            keyBackground_blue = new Paint();
            keyBackground_blue.setColor(Color.parseColor("#254c7b"));
            keyBackground_blue.setStyle(Paint.Style.FILL);
            keyBackground_blue.setShadowLayer(5, 1, 1, Color.parseColor("#000000"));

            keyBackground_black = new Paint();
            keyBackground_black.setColor(Color.parseColor("#90000000"));


            labelCharacters = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
            labelCharacters.setTextSize(iLabelTextSize);
            labelCharacters.setColor(Color.parseColor("#FFFFFF"));

            labelEmojis = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
            labelEmojis.setTextSize(iLabelEmoji);
            labelEmojis.setColor(Color.parseColor("#FFFFFF"));

            popupCharacters = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
            popupCharacters.setTextAlign(Paint.Align.CENTER);
            popupCharacters.setTextSize(iPopupTextSize);
            popupCharacters.setColor(Color.parseColor("#DDDDDD"));

            labelCharactersNum = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
            labelCharactersNum.setTextSize(iLabelTextSize);
            labelCharactersNum.setColor(Color.parseColor("#FFFFFF"));

            popupCharactersNum = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
            popupCharactersNum.setTextAlign(Paint.Align.CENTER);
            popupCharactersNum.setTextSize(iPopupTextSize);
            popupCharactersNum.setColor(Color.parseColor("#DDDDDD"));

            popupCharactersBig = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
            popupCharactersBig.setTextAlign(Paint.Align.CENTER);
            popupCharactersBig.setTextSize(iPopupTextSizeBig);
            popupCharactersBig.setColor(Color.parseColor("#DDDDDD"));


            iconFra = mContext.getResources().getDrawable(R.drawable.language_keyboard_fra);
            iconAng = mContext.getResources().getDrawable(R.drawable.language_keyboard_ang);
            iconAra = mContext.getResources().getDrawable(R.drawable.language_keyboard_ara);
            iconAma = mContext.getResources().getDrawable(R.drawable.language_keyboard_ama);
            iconSpace = mContext.getResources().getDrawable(R.drawable.language_keyboard_space);


            rectkeyF = new RectF();
        } else {

            // Fallback branch. Its colours differ from the other two sets, and it loads the _dark
            // icon variants.
            this.setBackgroundColor(Color.parseColor("#999999"));

            keyBackground_white = new Paint();
            keyBackground_white.setColor(Color.parseColor("#FFFFFF"));
            keyBackground_white.setStyle(Paint.Style.FILL);
            keyBackground_white.setShadowLayer(2, 1, 1, Color.parseColor("#000000"));

            keyBackground_gray = new Paint();
            keyBackground_gray.setColor(Color.parseColor("#DDDDDD"));
            keyBackground_gray.setStyle(Paint.Style.FILL);
            keyBackground_gray.setShadowLayer(2, 1, 1, Color.parseColor("#000000"));

            keyBackground_blue = new Paint();
            keyBackground_blue.setColor(Color.parseColor("#97AAC2"));
            keyBackground_blue.setStyle(Paint.Style.FILL);
            keyBackground_blue.setShadowLayer(2, 1, 1, Color.parseColor("#000000"));

            keyBackground_black = new Paint();
            keyBackground_black.setColor(Color.parseColor("#60000000"));


            labelCharacters = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
            labelCharacters.setTextSize(iLabelTextSize);
            labelCharacters.setColor(Color.parseColor("#333333"));

            labelEmojis = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
            labelEmojis.setTextSize(iLabelEmoji);
            labelEmojis.setColor(Color.parseColor("#333333"));

            popupCharacters = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
            popupCharacters.setTextAlign(Paint.Align.CENTER);
            popupCharacters.setTextSize(iPopupTextSize);
            popupCharacters.setColor(Color.parseColor("#666666"));

            labelCharactersNum = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
            labelCharactersNum.setTextSize(iLabelTextSize);
            labelCharactersNum.setColor(Color.parseColor("#333333"));

            popupCharactersNum = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
            popupCharactersNum.setTextAlign(Paint.Align.CENTER);
            popupCharactersNum.setTextSize(iPopupTextSize);
            popupCharactersNum.setColor(Color.parseColor("#666666"));

            popupCharactersBig = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
            popupCharactersBig.setTextAlign(Paint.Align.CENTER);
            popupCharactersBig.setTextSize(iPopupTextSizeBig);
            popupCharactersBig.setColor(Color.parseColor("#666666"));

            iconFra = mContext.getResources().getDrawable(R.drawable.language_keyboard_fra_dark);
            iconAng = mContext.getResources().getDrawable(R.drawable.language_keyboard_ang_dark);
            iconAra = mContext.getResources().getDrawable(R.drawable.language_keyboard_ara_dark);
            iconAma = mContext.getResources().getDrawable(R.drawable.language_keyboard_ama_dark);
            iconSpace = mContext.getResources().getDrawable(R.drawable.language_keyboard_space_dark);

            rectkeyF = new RectF();
        }
    }

    /**
     * Replaces the base class's key drawing entirely, since super.onDraw is never called. A first
     * pass over the keys classifies the layout. A second pass draws each key's background and
     * label, its popup hint, its icon and, for the mode-change key, a small smiley hint. The dim
     * overlay is drawn last.
     */
    @Override
    public void onDraw(Canvas canvas) {

        char[] cLabel;
        char[] cLabelShifted;
        float fFacteur;
        int key_height, key_width, img_width, img_height;
        float fTop, fLeft, centerY, labelX, xValue, yValue, baseline, baselinePopup, labelCharWidth, labelCharHeight;
        boolean isPopup;
        String sKeyboardType = "";
        int iNbrSelection;

        // Rebuilding paints here means every invalidate picks up the current theme, without
        // recreating the view.
        initCharacters();
        bLanguageFR = false;
        bLanguageEN = false;
        bLanguageAR = false;
        // The language flags are derived from a resource string on each pass. They only matter as
        // defaults for the language-selection preferences read later.
        sLanguage = mContext.getResources().getString(R.string.sys_language);

        if (sLanguage.equals("Français"))
            bLanguageFR = true;
        if (sLanguage.equals("English"))
            bLanguageEN = true;
        if (sLanguage.equals("Arabe"))
            bLanguageAR = true;


        // A key with popup characters sets isPopup for the whole layout. Later marker matches
        // overwrite earlier ones, so the last matching key in list order decides the type. A
        // layout with none of the marker codes stays "Smiley".
        final List<Keyboard.Key> keys = getKeyboard().getKeys();
        isPopup = false;
        sKeyboardType = "Smiley";

        for (Keyboard.Key key : keys) {

            if (key.popupCharacters != null)
                isPopup = true;
            if (key.codes[0] == 97)
                sKeyboardType = "Latin";
            if (key.codes[0] == 1590)
                sKeyboardType = "Arabe";
            if (key.codes[0] == 11568)
                sKeyboardType = "Amazighe";
            if (key.codes[0] == 11574)
                sKeyboardType = "Amazighe";
            if (key.codes[0] == 64)
                sKeyboardType = "Symbols";
        }

        // Popup-hint metrics do not depend on the key, so they are measured once per pass, outside
        // the key loop.
        final float popupCharHeight = Kbd_TypefaceUtils.getCharHeight(KEY_POPUP_REFERENCE_CHAR_SHIFT, popupCharacters);
        final float popupCharWidth = Kbd_TypefaceUtils.getCharWidth(KEY_POPUP_REFERENCE_CHAR, popupCharacters);

        final float popupCharHeightBig = Kbd_TypefaceUtils.getCharHeight(KEY_POPUP_REFERENCE_CHAR, popupCharactersBig);
        final float popupCharWidthBig = Kbd_TypefaceUtils.getCharWidth(KEY_POPUP_REFERENCE_CHAR, popupCharactersBig);

        for (Keyboard.Key key : keys) {

            // Inset by the padding on each side: a key at x=0 with width 100 and padding 6 spans 6
            // to 94.
            rectkeyF.left = key.x + iPaddingKeyRightLeft;
            rectkeyF.top = key.y + iPaddingKeyTopBottom;
            rectkeyF.right = key.x + key.width - iPaddingKeyRightLeft;
            rectkeyF.bottom = key.y + key.height - iPaddingKeyTopBottom;

            // On JELLY_BEAN and later, smiley codes receive text labels and are drawn as text. On
            // older levels they get drawables further down. The label is written into the shared
            // Key object, so it persists after this pass.
            if (key.codes[0] <= -1000 && key.codes[0] >= -1017 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            {
                switch (key.codes[0])
                {
                    case -1001: key.label = "\uD83D\uDE03";
                        break;
                    case -1002: key.label = "\uD83D\uDE0A";
                        break;
                    case -1003: key.label = "\uD83D\uDE09";
                        break;
                    case -1004: key.label = "\uD83D\uDE01";
                        break;
                    case -1005: key.label = "\uD83D\uDE0B";
                        break;
                    case -1006: key.label = "\uD83D\uDE1C";
                        break;
                    case -1007: key.label = "\uD83D\uDE0D";
                        break;
                    case -1008: key.label = "\uD83D\uDE18";
                        break;
                    case -1009: key.label = "\uD83D\uDE14";
                        break;
                    case -1010: key.label = "\uD83D\uDE22";
                        break;
                    case -1011: key.label = "\uD83D\uDE2D";
                        break;
                    case -1012: key.label = "\uD83D\uDE16";
                        break;
                    case -1013: key.label = "\uD83D\uDE35";
                        break;
                    case -1014: key.label = "\uD83D\uDE33";
                        break;
                    case -1015: key.label = "\uD83D\uDE1E";
                        break;
                    case -1016: key.label = "\uD83D\uDE12";
                        break;
                    case -1017: key.label = "\uD83D\uDE21";
                        break;
                }
            }


            if (key.label != null) {

                String sLabel = key.label.toString();
                cLabel = sLabel.toCharArray();
                String sLabelShifted = sLabel.toUpperCase(Locale.FRANCE);
                cLabelShifted = sLabelShifted.toCharArray();

                centerY = key.height * 0.5f;

                // The baseline is the key's vertical centre plus half the reference glyph height.
                // With key y=0, height 100 and a glyph height of 30, the baseline is 65.
                labelCharHeight = Kbd_TypefaceUtils.getCharHeight(KEY_LABEL_REFERENCE_CHAR, labelCharacters);
                baseline = key.y + centerY + labelCharHeight / 2;

                // Lower baseline used on layouts with popup hints, so the label sits below the
                // corner hint. For height 100 it is y+75.
                baselinePopup = key.y + key.height * 0.75f;

                // A single-character label is measured per char, in shifted or unshifted form.
                // Longer labels are re-measured as strings. Shifted widths use French-locale
                // uppercase, matching what is drawn.
                labelCharWidth = Kbd_TypefaceUtils.getCharWidth(cLabel, labelCharacters);



                if (isShifted() == true)
                {
                    labelCharWidth = Kbd_TypefaceUtils.getCharWidth(cLabelShifted, labelCharacters);
                }

                if (sLabel.length() > 1) {
                    labelCharWidth = Kbd_TypefaceUtils.getStringWidth(sLabel, labelCharacters);

                    if (isShifted() == true )
                    {
                        labelCharWidth = Kbd_TypefaceUtils.getStringWidth(sLabel.toUpperCase(Locale.FRANCE), labelCharacters);
                    }
                }

                // Every smiley key is centred with the width of "MM" rather than its own measured
                // label, so all smiley keys get the same offset.
                if (key.codes[0] <= -1000 && key.codes[0] >= -1017)
                {
                    labelCharWidth = Kbd_TypefaceUtils.getStringWidth("MM", labelCharacters);
                }

                // Centres the label horizontally: a key at x=0, width 100, with a label 20 wide
                // gives labelX 40.
                labelX = key.x + (key.width - labelCharWidth) / 2;



                // Digit keys (ASCII 48 to 57) and code 1633 use the white background and the
                // number paint. A press shows the preview only while no mini keyboard is open.
                if (((key.codes[0] >= 48) && (key.codes[0] <= 57)) || (key.codes[0] == 1633)) {
                    if (key.pressed && !mMiniKeyboardOnScreen)
                    {
                        canvas.drawRoundRect(rectkeyF, iRoundRect, iRoundRect, keyBackground_blue);
                        canvas.drawText(sLabel, 0, sLabel.length(), labelX, baseline, labelCharactersNum);
                        // The preview is shown from inside onDraw, so it reappears on any redraw
                        // that finds this key pressed.
                        showPreviewPopup(key, "Label");
                    }
                    else
                    {
                        canvas.drawRoundRect(rectkeyF, iRoundRect, iRoundRect, keyBackground_white);
                        canvas.drawText(sLabel, 0, sLabel.length(), labelX, baseline, labelCharactersNum);
                    }
                }
                else if (key.codes[0] <= -1000 && key.codes[0] >= -1017)
                {
                    // Smiley keys are blue when pressed and gray otherwise, and never open a
                    // preview.
                    if (key.pressed && !mMiniKeyboardOnScreen) {

                        canvas.drawRoundRect(rectkeyF, iRoundRect, iRoundRect, keyBackground_blue);
                        canvas.drawText(sLabel, 0, sLabel.length(), labelX, baseline, labelEmojis);
                    } else {
                        canvas.drawRoundRect(rectkeyF, iRoundRect, iRoundRect, keyBackground_gray);
                        canvas.drawText(sLabel, 0, sLabel.length(), labelX, baseline, labelEmojis);
                    }
                }

                else if (key.codes[0] == KEYCODE_SPACE)
                {
                    // The space key draws only its background; its icon is added below. Unlike
                    // other labeled keys, its pressed highlight does not check
                    // mMiniKeyboardOnScreen.
                    if (key.pressed) {
                        canvas.drawRoundRect(rectkeyF, iRoundRect, iRoundRect, keyBackground_blue);
                    } else {
                        canvas.drawRoundRect(rectkeyF, iRoundRect, iRoundRect, keyBackground_gray);
                    }
                }
                else
                {
                    // All remaining labeled keys: a blue background and a preview when pressed
                    // (with no mini keyboard open), gray otherwise.
                    if (key.pressed && !mMiniKeyboardOnScreen)
                    {
                        // On layouts with any popup hint, except Arabe and Amazighe, the label
                        // drops to the lower baseline. Arabe labels instead rise by 5% of the key
                        // height, which is 5 px for a height of 100.
                        if (isPopup && (!sKeyboardType.equals("Arabe")) && (!sKeyboardType.equals("Amazighe")))
                            baseline = baselinePopup;

                        if (sKeyboardType.equals("Arabe"))
                            baseline = baseline - key.height * 0.05f;

                        canvas.drawRoundRect(rectkeyF, iRoundRect, iRoundRect, keyBackground_blue);

                        // Shifted labels are drawn uppercase using French-locale rules.
                        if (isShifted() == true)
                            canvas.drawText(sLabel.toUpperCase(Locale.FRANCE), 0, sLabel.length(), labelX, baseline, labelCharacters);
                        else
                            canvas.drawText(sLabel, 0, sLabel.length(), labelX, baseline, labelCharacters);

                        showPreviewPopup(key, "Label");
                    }
                    else
                    {
                        if (isPopup && (!sKeyboardType.equals("Arabe")) && (!sKeyboardType.equals("Amazighe")))
                            baseline = baselinePopup;

                        if (sKeyboardType.equals("Arabe"))
                            baseline = baseline - key.height * 0.05f;

                        canvas.drawRoundRect(rectkeyF, iRoundRect, iRoundRect, keyBackground_gray);

                        if (isShifted() == true)
                            canvas.drawText(sLabel.toUpperCase(Locale.FRANCE), 0, sLabel.length(), labelX, baseline, labelCharacters);
                        else
                            canvas.drawText(sLabel, 0, sLabel.length(), labelX, baseline, labelCharacters);
                    }
                }
            } else {
                // Keys without a label reverse the colours of labeled keys: blue when idle, gray
                // when pressed.
                if (key.pressed) {
                    canvas.drawRoundRect(rectkeyF, iRoundRect, iRoundRect, keyBackground_gray);
                } else {
                    canvas.drawRoundRect(rectkeyF, iRoundRect, iRoundRect, keyBackground_blue);
                }
            }

            // Draws only the first popup character as a hint near the key's top-right corner.
            if (key.popupCharacters != null) {


                // Popup sets containing U+0651 use the big paint. The hint is placed half a
                // padding in from the right edge, and its baseline sits 15% of the key height plus
                // one glyph height plus the padding below the key top.
                if (key.popupCharacters.toString().contains (String.valueOf('\u0651')))
                {
                    xValue = key.x + key.width - popupCharWidthBig - iPaddingKeyRightLeft / 2;

                    yValue = (float) (key.y + key.height * 0.15 + popupCharHeightBig + iPaddingKeyTopBottom);

                    canvas.drawText(key.popupCharacters.toString().substring(0, 1), xValue, yValue, popupCharactersBig);
                }
                else {

                    String sPopupCharacters = key.popupCharacters.toString().substring(0, 1);
                    // Shifted letters are drawn uppercase and sit one extra padding lower.
                    // Non-letter hints keep their form and the single-padding offset.
                    if ((isShifted() == true) && (Character.isLetter(sPopupCharacters.charAt(0)))) {
                        // The popup paints are centre-aligned, so x is the glyph centre, one
                        // reference width in from the right edge. For x=0, width 100 and a glyph
                        // width of 12, the centre is at 88.
                        xValue = key.x + key.width - popupCharWidth;
                        yValue = key.y + popupCharHeight + iPaddingKeyTopBottom * 2;

                        if (((key.codes[0] >= 48) && (key.codes[0] <= 57)) || (key.codes[0] == 1633))
                            canvas.drawText(sPopupCharacters.toUpperCase(Locale.FRANCE), xValue, yValue, popupCharactersNum);
                        else
                            canvas.drawText(sPopupCharacters.toUpperCase(Locale.FRANCE), xValue, yValue, popupCharacters);
                    } else {
                        xValue = key.x + key.width - popupCharWidth;
                        yValue = key.y + popupCharHeight + iPaddingKeyTopBottom;

                        if (((key.codes[0] >= 48) && (key.codes[0] <= 57)) || (key.codes[0] == 1633))
                            canvas.drawText(sPopupCharacters, xValue, yValue, popupCharactersNum);
                        else
                            canvas.drawText(sPopupCharacters, xValue, yValue, popupCharacters);
                    }
                }

            }

            // Starts from the key's own icon, which the shift, enter, pre-JELLY_BEAN smiley and
            // space rules below may replace.
            Drawable icon = key.icon;

            // The shift icon follows the CapsLock preference, except when the stored language is
            // Amazighe, where the key's own icon is kept. The LANGUE lookup defaults to the system
            // language.
            if (key.codes[0] == Keyboard.KEYCODE_SHIFT && !(getPreferences("LANGUE", sLanguage).equals("Amazighe"))) {
                if (getBooleanPreferences("CapsLock", false))
                    icon = mContext.getResources().getDrawable(R.drawable.sym_keyboard_shifted);
                else
                    icon = mContext.getResources().getDrawable(R.drawable.sym_keyboard_shift);
            }

            // Enter key
            if (key.codes[0] == 10) {

                Log.i("YOOZ", "imeOptions : " + getIntPreferences("imeOptions", 0));

                // The enter icon follows the stored imeOptions value, matched exactly against
                // EditorInfo action constants. DONE reuses the go icon, and any unmatched value,
                // including a value with extra flag bits, shows the return icon.
                switch (getIntPreferences("imeOptions", 0))
                {
                    case EditorInfo.IME_ACTION_GO: icon = mContext.getResources().getDrawable(R.drawable.sym_keyboard_go); break;
                    case EditorInfo.IME_ACTION_SEARCH: icon = mContext.getResources().getDrawable(R.drawable.sym_keyboard_search); break;
                    case EditorInfo.IME_ACTION_SEND: icon = mContext.getResources().getDrawable(R.drawable.sym_keyboard_send); break;
                    case EditorInfo.IME_ACTION_NEXT: icon = mContext.getResources().getDrawable(R.drawable.sym_keyboard_next_field); break;
                    case EditorInfo.IME_ACTION_DONE: icon = mContext.getResources().getDrawable(R.drawable.sym_keyboard_go); break;
                    default: icon = mContext.getResources().getDrawable(R.drawable.sym_keyboard_return); break;
                }
            }


            // Below JELLY_BEAN, smiley codes map to bundled drawables. Code -1000 lies in the
            // range but has no case, so its icon becomes null.
            if (key.codes[0] <= -1000 && key.codes[0] >= -1017 && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            {
                switch (key.codes[0])
                {
                    case -1001: icon = mContext.getResources().getDrawable(R.drawable.smiley_content);
                        break;
                    case -1002: icon = mContext.getResources().getDrawable(R.drawable.smiley_content_clinoeil);
                        break;
                    case -1003: icon = mContext.getResources().getDrawable(R.drawable.smiley_moque);
                        break;
                    case -1004: icon = mContext.getResources().getDrawable(R.drawable.smiley_moque_clinoeil);
                        break;
                    case -1005: icon = mContext.getResources().getDrawable(R.drawable.smiley_langue);
                        break;
                    case -1006: icon = mContext.getResources().getDrawable(R.drawable.smiley_langue_clinoeil);
                        break;
                    case -1007: icon = mContext.getResources().getDrawable(R.drawable.smiley_coeur);
                        break;
                    case -1008: icon = mContext.getResources().getDrawable(R.drawable.smiley_bisou);
                        break;
                    case -1009: icon = mContext.getResources().getDrawable(R.drawable.smiley_lunette);
                        break;
                    case -1010: icon = mContext.getResources().getDrawable(R.drawable.smiley_narquoi);
                        break;
                    case -1011: icon = mContext.getResources().getDrawable(R.drawable.smiley_fatigue);
                        break;
                    case -1012: icon = mContext.getResources().getDrawable(R.drawable.smiley_malade);
                        break;
                    case -1013: icon = mContext.getResources().getDrawable(R.drawable.smiley_choque);
                        break;
                    case -1014: icon = mContext.getResources().getDrawable(R.drawable.smiley_doute);
                        break;
                    case -1015: icon = mContext.getResources().getDrawable(R.drawable.smiley_triste);
                        break;
                    case -1016: icon = mContext.getResources().getDrawable(R.drawable.smiley_ko);
                        break;
                    case -1017: icon = mContext.getResources().getDrawable(R.drawable.smiley_tres_triste);
                        break;

                    default: icon = null;
                }
            }

            // Counts the enabled input languages. With nothing stored, only the system language
            // counts, and Amazighe defaults to off. For example, a fresh install with an English
            // system language gives 1.
            iNbrSelection = 0;
            if (getBooleanPreferences("FRANCAIS", bLanguageFR)) iNbrSelection += 1;
            if (getBooleanPreferences("ANGLAIS", bLanguageEN)) iNbrSelection += 1;
            if (getBooleanPreferences("ARABE", bLanguageAR)) iNbrSelection += 1;
            if (getBooleanPreferences("AMAZIGHE", false)) iNbrSelection += 1;

            // The space key shows the plain icon when at most one language is enabled. Otherwise
            // it shows the icon for the stored LANGUE, and a LANGUE matching none of the four
            // keeps the plain icon.
            if (key.codes[0] == KEYCODE_SPACE) {
                icon = iconSpace;

                if (iNbrSelection > 1)
                {
                    if (getPreferences("LANGUE", sLanguage).equals("Français")) icon = iconFra;
                    if (getPreferences("LANGUE", sLanguage).equals("English")) icon = iconAng;
                    if (getPreferences("LANGUE", sLanguage).equals("Arabe")) icon = iconAra;
                    if (getPreferences("LANGUE", sLanguage).equals("Amazighe")) icon = iconAma;
                }
            }


            if (icon != null) {
                // Sets the share of the key width given to the icon: 0.5 by default, 0.8 for
                // space, 0.75 for smileys, and 0.7 for options and mode change, or 0.5 when the
                // language is Arabe or Amazighe.
                fFacteur = 0.5f;
                if (key.codes[0] == Keyboard.KEYCODE_DELETE)
                    fFacteur = 0.5f;
                if (key.codes[0] == KEYCODE_SPACE)
                    fFacteur = 0.8f;
                if (key.codes[0] <= -1000 && key.codes[0] >= -1017)
                    fFacteur = 0.75f;
                if (key.codes[0] == KEYCODE_OPTIONS || key.codes[0] == Keyboard.KEYCODE_MODE_CHANGE)
                    if ((getPreferences("LANGUE", sLanguage).equals("Arabe")) || (getPreferences("LANGUE", sLanguage).equals("Amazighe")))
                        fFacteur = 0.5f;
                    else
                        fFacteur = 0.7f;

                // Fits the icon inside a box of fFacteur times the key width by 60% of the key
                // height, keeping its aspect ratio. For a 100×80 key with factor 0.5, the box is
                // 50×48. A 20×40 image first gets height 100, which exceeds 48, so the result is
                // 24×48.
                key_width = (int) (key.width * fFacteur);
                key_height = (int) (key.height * 0.6f);

                // Both ratios divide by these intrinsic sizes, so icons drawn here need a positive
                // intrinsic width and height.
                img_width = icon.getIntrinsicWidth();
                img_height = icon.getIntrinsicHeight();

                int icon_width = key_width;
                int icon_height = (key_width * img_height / img_width);

                if (icon_height > key_height) {
                    icon_height = key_height;
                    icon_width = (key_height * img_width / img_height);
                }


                // Centres the icon using integer division: (80 − 48) / 2 = 16 px below the key
                // top.
                fTop = key.y + (key.height - icon_height) / 2;
                fLeft = key.x + (key.width - icon_width) / 2;

                // Translating lets the bounds start at 0,0. The reverse translate restores view
                // coordinates for the keys drawn after this one.
                canvas.translate(fLeft, fTop);
                icon.setBounds(0, 0, icon_width, icon_height);
                icon.draw(canvas);
                canvas.translate(-fLeft, -fTop);
            }

            // Small smiley hint on the mode change key
            if (key.codes[0] == Keyboard.KEYCODE_MODE_CHANGE && !sKeyboardType.equals("Smiley"))
            {
                // The hint appears on the mode-change key in every layout except Smiley. It starts
                // at a quarter of each key dimension, and one side is then adjusted to the
                // drawable's aspect ratio. A square drawable uses the smaller quarter: a 120×80
                // key gives 30×20, then 20×20.
                Drawable iconSmiley = mContext.getResources().getDrawable(R.drawable.sym_keyboard_smiley);

                img_width = (int) (key.width * 0.25);
                img_height = (int) (key.height * 0.25);

                if (iconSmiley.getIntrinsicWidth() < iconSmiley.getIntrinsicHeight())
                    img_height = iconSmiley.getIntrinsicHeight() * img_width / iconSmiley.getIntrinsicWidth();
                else if (iconSmiley.getIntrinsicWidth() > iconSmiley.getIntrinsicHeight())
                    img_width = iconSmiley.getIntrinsicWidth() * img_height / iconSmiley.getIntrinsicHeight();
                else
                {
                    if (key.width < key.height)
                        img_height = img_width ;
                    else
                        img_width = img_height ;
                }

                // Placed half its own height below the key top, with a right margin of half its
                // width. For x=0, width 120 and a 20 px icon, it spans 90 to 110.
                fTop = (int) (key.y + img_height *0.5);
                fLeft = (int) (key.x + key.width - img_width * 1.5);

                canvas.translate(fLeft, fTop);
                iconSmiley.setBounds(0, 0, img_width, img_height);
                iconSmiley.draw(canvas);
                canvas.translate(-fLeft, -fTop);
            }
        }

        // Overlay a dark rectangle to dim the keyboard
        if (mMiniKeyboardOnScreen) {
            // Drawn after every key, so the dimming covers the whole keyboard while the mini
            // keyboard is open.
            canvas.drawRect(0, 0, getWidth(), getHeight(), keyBackground_black);
        }

    }

    /**
     * Returns true when the press is handled here. The mode-change, cancel and options keys send
     * special codes to the listener. Keys with popup characters enter their single character or
     * open a mini keyboard. Any other key goes to the base class.
     */
    @Override
    protected boolean onLongPress(Keyboard.Key key) {

        if (key.codes[0] == Keyboard.KEYCODE_MODE_CHANGE) {
            getOnKeyboardActionListener().onKey(KEYCODE_SMILEY, null);
            return true;

        } else if (key.codes[0] == Keyboard.KEYCODE_CANCEL) {
            getOnKeyboardActionListener().onKey(KEYCODE_OPTIONS, null);
            return true;

        } else if (key.codes[0] == KEYCODE_OPTIONS) {
            getOnKeyboardActionListener().onKey(KEYCODE_OPTIONS_LONGPRESS, null);
            return true;

        }
        // Long press on a key with popup characters: input the single one or open the mini keyboard
        else if (key.popupCharacters != null) {
            // A single popup character is shown in the preview and sent as its char value. A popup
            // of "5" sends 53.
            if (key.popupCharacters.toString().length() == 1) {
                showPreviewPopup(key, "Popup");
                int iKeyCode = key.popupCharacters.toString().charAt(0);
                getOnKeyboardActionListener().onKey(iKeyCode, null);
                longPressedDone = true;
                return true;
            } else {

                // The preview is closed at once, so it does not sit above the mini keyboard.
                if (mPreviewPopup.isShowing()) {
                    mPreviewPopup.dismiss();
                }

                // A mini keyboard opens only when the key declares a popup keyboard resource.
                // Otherwise the method returns false below, without calling the base class.
                int popupKeyboardId = key.popupResId;
                if (popupKeyboardId != 0) {

                    mMiniKeyboardContainer = mMiniKeyboardCache.get(key);

                    if (mMiniKeyboardContainer == null) {
                        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        mMiniKeyboardContainer = inflater.inflate(R.layout.popup_keyboard, null);
                        mMiniKeyboard = mMiniKeyboardContainer.findViewById(R.id.keyboardView);
                        // Any key tapped in the mini keyboard closes it first, then forwards its
                        // code to this view's listener. The remaining callbacks do nothing.
                        mMiniKeyboard.setOnKeyboardActionListener(new OnKeyboardActionListener() {

                            public void onKey(int primaryCode, int[] keyCodes) {
                                dismissPopupKeyboard();
                                getOnKeyboardActionListener().onKey(primaryCode, null);
                            }

                            public void onPress(int primaryCode) {
                            }

                            public void onRelease(int primaryCode) {
                            }

                            public void onText(CharSequence text) {
                            }

                            public void swipeUp() {
                            }

                            public void swipeDown() {
                            }

                            public void swipeLeft() {
                            }

                            public void swipeRight() {
                            }

                        });

                        Keyboard keyboard;
                        if (key.popupCharacters != null) {
                            // Builds the keys from the popup characters, using the popup resource
                            // as a template. A column count of -1 fits as many keys per row as the
                            // width allows, and this view's horizontal padding is passed in.
                            keyboard = new Keyboard(getContext(), popupKeyboardId, key.popupCharacters, -1, getPaddingLeft() + getPaddingRight());
                        } else {
                            keyboard = new Keyboard(getContext(), popupKeyboardId);
                        }

                        mMiniKeyboard.setKeyboard(keyboard);
                        mMiniKeyboard.setPopupParent(this);
                        // Measuring with AT_MOST of this view's size gives the measured width and
                        // height used for placement. The container is cached along with that
                        // measurement.
                        mMiniKeyboardContainer.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
                        mMiniKeyboardCache.put(key, mMiniKeyboardContainer);
                    } else {
                        mMiniKeyboard = mMiniKeyboardContainer.findViewById(R.id.keyboardView);
                    }

                    getLocationInWindow(mCoordinates);

                    mPopupX = key.x;
                    mPopupY = key.y;

                    // Aligns the popup's right edge with the key's right edge and its bottom with
                    // the key top. For a key at x=300, width 60, and a container 200 wide, x
                    // becomes 160. For key y=100 and a container 120 tall, y becomes −20.
                    mPopupX = mPopupX + key.width - mMiniKeyboardContainer.getMeasuredWidth();
                    mPopupY = mPopupY - mMiniKeyboardContainer.getMeasuredHeight();

                    // Adds the container padding and this view's window position. Only the offset
                    // given to the mini keyboard clamps x at 0; the popup itself is placed at the
                    // raw x.
                    final int x = mPopupX + mMiniKeyboardContainer.getPaddingRight() + mCoordinates[0];
                    final int y = mPopupY + mMiniKeyboardContainer.getPaddingBottom() + mCoordinates[1];

                    mMiniKeyboard.setPopupOffset(x < 0 ? 0 : x, y);
                    // The mini keyboard mirrors the current shift state.
                    mMiniKeyboard.setShifted(isShifted());

                    mPopupKeyboard.setContentView(mMiniKeyboardContainer);
                    mPopupKeyboard.setWidth(mMiniKeyboardContainer.getMeasuredWidth());
                    mPopupKeyboard.setHeight(mMiniKeyboardContainer.getMeasuredHeight());
                    mPopupKeyboard.showAtLocation(this, Gravity.NO_GRAVITY, x, y);
                    Log.i("YOOZ", "showAtLocation : " + mPopupKeyboard.toString());

                    // The flag is set before invalidating, so the redraw adds the dim overlay and
                    // suppresses highlights.
                    mMiniKeyboardOnScreen = true;
                    invalidateAllKeys();
                    return true;
                }
            }
            return false;
        }

        return super.onLongPress(key);
    }


    /**
     * Linear search over the keys. Edges are inclusive, so a point on the border between two keys
     * matches the earlier one in list order. Returns null when no key contains the point.
     */
    public Keyboard.Key getKey(int x, int y) {

        Keyboard.Key key = null;

        List<Keyboard.Key> keys = getKeyboard().getKeys();

        for (Keyboard.Key k : keys) {
            if (x >= k.x && x <= k.x + k.width) {
                if (y >= k.y && y <= k.y + k.height) {
                    key = k;
                    break;
                }
            }
        }

        return key;
    }


    /**
     * Closes any visible preview at once, then sizes the new one at the key width by 1.3 times the
     * key height and centres it vertically on the key top. For height 80, the popup is 104 tall at
     * key.y − 52. "Label" shows the key label. Any other mode shows popupCharacters, which must
     * then be non-null.
     */
    public void showPreviewPopup(Keyboard.Key key, String sMode) {

        Log.i("YOOZ", "showPreviewPopup");

        dismissPreviewPopupKeyboard(0);


        popupWidth = key.width;
        popupHeight = (int) (key.height * 1.3);

        // The position is taken from key coordinates, shifted left by the text view's left
        // padding, with no window offset added.
        mPopupPreviewX = key.x - mPreviewText.getPaddingLeft();
        mPopupPreviewY = key.y - popupHeight / 2;

        if (sMode.equals("Label")) {
            if (key.label != null) {

                if (isShifted() == true)
                    mPreviewText.setText(key.label.toString().toUpperCase(Locale.FRANCE));
                else
                    mPreviewText.setText(key.label.toString());



                mPreviewPopup.setWidth(popupWidth);
                mPreviewPopup.setHeight(popupHeight);
                Log.i("YOOZ", "showAtLocation");
                // Not shown while a mini keyboard is open, though the text and size are still
                // updated.
                if(!mMiniKeyboardOnScreen)
                    mPreviewPopup.showAtLocation(this, Gravity.NO_GRAVITY, mPopupPreviewX, mPopupPreviewY);
            }
        } else {
            if (isShifted() == true)
                mPreviewText.setText(key.popupCharacters.toString().toUpperCase(Locale.FRANCE));
            else
                mPreviewText.setText(key.popupCharacters.toString());


            mPreviewPopup.setWidth(popupWidth);
            mPreviewPopup.setHeight(popupHeight);

            if(!mMiniKeyboardOnScreen)
                mPreviewPopup.showAtLocation(this, Gravity.NO_GRAVITY, mPopupPreviewX, mPopupPreviewY);
        }

    }


    /**
     * Acts only when the preview is showing, and first clears every pending callback on the
     * handler. A positive delay schedules the dismissal; zero or a negative value dismisses
     * immediately, as showPreviewPopup does with 0.
     */
    public void dismissPreviewPopupKeyboard(long lDuréeCible) {

        if (mPreviewPopup.isShowing()) {

            myHandler.removeCallbacksAndMessages(null);

            if (lDuréeCible > 0) {
                myHandler.postDelayed(mDismissPreviewRunnable, lDuréeCible);
            } else {
                mPreviewPopup.dismiss();
            }
        }
    }


    /**
     * True from the opening of a mini keyboard until dismissPopupKeyboard closes it.
     */
    public boolean isPopupOpened() {
        return mMiniKeyboardOnScreen;
    }


    /**
     * The flag is cleared only if the popup was showing. All keys are always redrawn, which
     * removes the dim overlay.
     */
    public void dismissPopupKeyboard() {
        if (mPopupKeyboard.isShowing()) {
            mPopupKeyboard.dismiss();
            mMiniKeyboardOnScreen = false;
        }
        invalidateAllKeys();
    }


    /**
     * Writes a string into the same private file the getters read, and commits synchronously.
     */
    public void setPreferences(String sPreference, String sValue) {
        preferences = mContext.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = preferences.edit();
        prefEditor.putString(sPreference, sValue);
        prefEditor.commit();
    }


    /**
     * Each getter looks up the preference file anew and stores it in the preferences field,
     * returning the default when the key is absent.
     */
    public String getPreferences(String sPreference, String defValue) {
        preferences = mContext.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);
        return preferences.getString(sPreference, defValue);
    }


    /**
     * bValue is unboxed for getBoolean, so it must not be null.
     */
    public boolean getBooleanPreferences(String sPreference, Boolean bValue) {
        preferences = mContext.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);
        return preferences.getBoolean(sPreference, bValue);
    }


    public int getIntPreferences(String sPreference, int iValue) {
        preferences = mContext.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);
        return preferences.getInt(sPreference, iValue);
    }


}
