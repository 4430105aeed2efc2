package com.landeza.hexkeyboardlibrary;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * On-screen hex keyboard (R.xml.hexkbd) shown in place of the system keyboard while a registered
 * EditText has focus. Keys type into the focused field.
 */
public class CHexKeyboard
{
	// Edit key codes used in hexkbd.xml; digit keys send their character code.
	private static final int CODE_DELETE = Keyboard.KEYCODE_DELETE;
	private static final int CODE_DONE = Keyboard.KEYCODE_DONE;
	private static final int CODE_LEFT = 55000;
	private static final int CODE_RIGHT = 55001;
	private static final int CODE_ALL_LEFT = 55002;
	private static final int CODE_ALL_RIGHT = 55003;
	private static final int CODE_NEXT = 55006;

	private Activity mHostActivity;
	private KeyboardView mKeyboardView;

	private KeyboardView.OnKeyboardActionListener mOnKeyboardActionListener = new KeyboardView.OnKeyboardActionListener()
	{
		@Override
		public void onKey(int primaryCode, int[] keyCodes)
		{
			View focus = mHostActivity.getWindow().getCurrentFocus();
			if (!(focus instanceof EditText))
				return;
			EditText edittext = (EditText) focus;
			Editable editable = edittext.getText();
			int start = edittext.getSelectionStart();
			switch (primaryCode)
			{
				case CODE_DELETE:
					if (start > 0)
						editable.delete(start - 1, start);
					break;
				case CODE_DONE:
					hideCustomKeyboard();
					break;
				case CODE_LEFT:
					if (start > 0)
						edittext.setSelection(start - 1);
					break;
				case CODE_RIGHT:
					if (start < edittext.length())
						edittext.setSelection(start + 1);
					break;
				case CODE_ALL_LEFT:
					edittext.setSelection(0);
					break;
				case CODE_ALL_RIGHT:
					edittext.setSelection(edittext.length());
					break;
				case CODE_NEXT:
					View next = focus.focusSearch(View.FOCUS_DOWN);
					if (next != null)
						next.requestFocus();
					else
						hideCustomKeyboard();
					break;
				default:
					editable.insert(start, Character.toString((char) primaryCode));
					break;
			}
		}

		@Override public void onPress(int primaryCode) {}
		@Override public void onRelease(int primaryCode) {}
		@Override public void onText(CharSequence text) {}
		@Override public void swipeLeft() {}
		@Override public void swipeRight() {}
		@Override public void swipeDown() {}
		@Override public void swipeUp() {}
	};

	/**
	 * keyboardViewId is the KeyboardView in the host's layout; it starts hidden.
	 */
	public CHexKeyboard(Activity host, int keyboardViewId)
	{
		mHostActivity = host;
		mKeyboardView = (KeyboardView) host.findViewById(keyboardViewId);
		mKeyboardView.setKeyboard(new Keyboard(host, R.xml.hexkbd));
		mKeyboardView.setPreviewEnabled(false);
		mKeyboardView.setOnKeyboardActionListener(mOnKeyboardActionListener);
		mKeyboardView.setVisibility(View.GONE);
		host.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	public boolean isCustomKeyboardVisible()
	{
		return mKeyboardView.getVisibility() == View.VISIBLE;
	}

	private void showCustomKeyboard(View v)
	{
		mKeyboardView.setVisibility(View.VISIBLE);
		mKeyboardView.setEnabled(true);
		if (v != null)
			((InputMethodManager) mHostActivity.getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	public void hideCustomKeyboard()
	{
		mKeyboardView.setVisibility(View.GONE);
		mKeyboardView.setEnabled(false);
	}

	/**
	 * The field gets the hex keyboard instead of the system one whenever it has focus or is
	 * tapped.
	 */
	public void registerEditText(int resid)
	{
		EditText edittext = (EditText) mHostActivity.findViewById(resid);
		edittext.setShowSoftInputOnFocus(false);
		edittext.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (hasFocus)
					showCustomKeyboard(v);
				else
					hideCustomKeyboard();
			}
		});
		edittext.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showCustomKeyboard(v);
			}
		});
	}
}
