/*
 * Replaces the system keyboard with an on-screen KeyboardView for chosen EditText fields. The
 * constructor loads the key layout and sets the window to keep the system soft keyboard hidden;
 * bindEditText then makes focus, click and touch on a field show or hide the view. Each key press
 * plays a click at the volume saved in preferences and is then turned into an edit of the focused
 * field, a focus move, hiding the keyboard, or a dispatched KeyEvent.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.media.AudioManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.preference.PreferenceManager;

import com.jalsalix.fuelfinder.R;

public class CustomKeyboard {

    public KeyboardView keyboardView;
    public Activity activity;

    /**
     * Only onKey does any work; the other callbacks are required by the interface and are left
     * empty.
     */
    public KeyboardView.OnKeyboardActionListener keyListener = new KeyboardView.OnKeyboardActionListener() {
        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            String currentText;
            long eventTime;
            int level = 25;
            AudioManager audioManager;
            float volume;
            int sound_id;
            SharedPreferences prefs;
            prefs = PreferenceManager.getDefaultSharedPreferences(activity);

            // Read on every press, defaulting to 25, so a change in the settings applies from the
            // next key.
            level = prefs.getInt(activity.getString(R.string.pref_sound_level_key), 25);

            audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);

            // Turns the percentage into the 0 to 1 range that playSoundEffect expects: 25 becomes
            // 0.25.
            volume = level / 100f;


            // 55006, which clears the field below, shares the delete sound with KEYCODE_DEL, and
            // 55005, which moves focus, gets the return sound.
            switch (primaryCode) {
                case 55006:
                    sound_id = AudioManager.FX_KEYPRESS_DELETE;
                    break;
                case KeyEvent.KEYCODE_DEL:
                    sound_id = AudioManager.FX_KEYPRESS_DELETE;
                    break;
                case 55005:
                    sound_id = AudioManager.FX_KEYPRESS_RETURN;
                    break;
                case Keyboard.KEYCODE_CANCEL:
                    sound_id = AudioManager.FX_KEY_CLICK;
                    break;
                default:
                    sound_id = AudioManager.FX_KEYPRESS_STANDARD;
            }

            audioManager.playSoundEffect(sound_id, volume);


            switch (primaryCode) {
                case KeyEvent.KEYCODE_COMMA:
                    // The focused view must be an EditText; any other view makes the cast throw
                    // ClassCastException, and no focus at all gives a NullPointerException.
                    EditText focusedEditText = (EditText) activity.getWindow().getCurrentFocus();
                    currentText = focusedEditText.getText().toString();
                    // Högst ett kommatecken per fält
                    if (currentText.length() - currentText.replace(",", "").length() < 1) {
                        // Reached only when the text has no comma yet: for "12,5" the lengths are
                        // 4 and 3, a difference of 1, so a second comma is never sent.
                        eventTime = System.currentTimeMillis();
                        // The soft-keyboard and keep-touch-mode flags mark the event as coming
                        // from an on-screen key so touch mode is not left.
                        KeyEvent event = new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_COMMA, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
                        activity.dispatchKeyEvent(event);
                    }
                    break;
                case 55006:
                    focusedEditText = (EditText) activity.getWindow().getCurrentFocus();
                    focusedEditText.getText().clear();
                    break;
                case 55005:
                    focusedEditText = (EditText) activity.getWindow().getCurrentFocus();
                    // Moves to the next focusable view below; on the last field focusSearch
                    // returns null and focus stays where it is.
                    View next = focusedEditText.focusSearch(View.FOCUS_DOWN);
                    if (next != null) {
                        next.requestFocus();
                    }
                    break;
                case Keyboard.KEYCODE_CANCEL:
                    hideKeyboard();
                    break;
                default:
                    eventTime = System.currentTimeMillis();
                    // Any other code is sent to the activity as an Android key-down event, so the
                    // keyboard layout must use KeyEvent key codes for ordinary keys.
                    KeyEvent event = new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, primaryCode, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
                    activity.dispatchKeyEvent(event);

            }
        }

        @Override
        public void onPress(int primaryCode) {
        }

        @Override
        public void onRelease(int primaryCode) {
        }

        @Override
        public void onText(CharSequence text) {
        }

        @Override
        public void swipeDown() {
        }

        @Override
        public void swipeLeft() {
        }

        @Override
        public void swipeRight() {
        }

        @Override
        public void swipeUp() {
        }
    };


    /**
     * keyboardViewId must name a KeyboardView in the activity's layout.
     * SOFT_INPUT_STATE_ALWAYS_HIDDEN keeps the system keyboard from opening when the window gains
     * focus.
     */
    public CustomKeyboard(Activity act, int keyboardViewId, int keyboardResId) {
        activity = act;
        keyboardView = activity.findViewById(keyboardViewId);
        Keyboard keyboard = new Keyboard(activity, keyboardResId);
        keyboardView.setKeyboard(keyboard);
        keyboardView.setPreviewEnabled(false);
        keyboardView.setOnKeyboardActionListener(keyListener);
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Disabling as well as hiding keeps the gone view from taking key presses.
     */
    public void hideKeyboard() {
        keyboardView.setVisibility(View.GONE);
        keyboardView.setEnabled(false);
    }

    /**
     * Call once per field after the constructor; leaving a field calls hideKeyboard, and focusing
     * or clicking it calls showKeyboard.
     */
    public void bindEditText(int editTextId) {
        EditText editText = activity.findViewById(editTextId);
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showKeyboard(v);
                } else {
                    hideKeyboard();
                }
            }
        });
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKeyboard(v);
            }
        });
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                EditText edittext = (EditText) v;
                int inType = edittext.getInputType();        // Spara nuvarande inType
                edittext.setInputType(InputType.TYPE_NULL);  // Hindrar systemtangentbordet från att visas
                edittext.onTouchEvent(event);               // Låt fältet hantera touchen
                edittext.setInputType(inType);               // Återskaffa original inType
                // Returning true consumes the touch, so nothing else handles it after the field's
                // own onTouchEvent.
                return true;
            }
        });

        // Adds the no-suggestions flag to whatever input type the layout set, without clearing its
        // other bits.
        editText.setInputType(editText.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }


    /**
     * A null view still shows the keyboard; only the request to hide the system keyboard is
     * skipped.
     */
    public void showKeyboard(View v) {
        keyboardView.setVisibility(View.VISIBLE);
        keyboardView.setEnabled(true);
        if (v != null)
            ((InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}
