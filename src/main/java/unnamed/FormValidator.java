/*
 * Holds the two inputs and checks their trimmed text. isValid gives the yes or no answer.
 * showError, called after a failed check, marks the name first or else the phone, so at most one
 * field is marked per call. onFocusChanged is written to be used as a focus listener that clears a
 * field's mark when the field is entered. reset clears the text and the marks together.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.wellatro.ad.R;

/**
 * Checks the sign-up form of a form ad card (a name and a phone number) before it is sent, and
 * marks the field that is wrong.
 */
public class FormValidator {
    private final EditText nameInput;
    private final EditText phoneInput;

    public FormValidator(EditText nameInput, EditText phoneInput) {
        this.nameInput = nameInput;
        this.phoneInput = phoneInput;
    }

    /** A name is given and the phone number is a mobile number of 11 digits. */
    public boolean isValid() {
        return !TextUtils.isEmpty(nameInput.getText().toString().trim()) && isPhoneValid();
    }

    private boolean isPhoneValid() {
        // The whole trimmed text must be 1 followed by ten digits. "12345678901" passes, while
        // "02345678901" and the ten-digit "1234567890" fail.
        return phoneInput.getText().toString().trim().matches("1\\d{10}");
    }

    /** Marks the first wrong field. */
    public void showError() {
        if (TextUtils.isEmpty(nameInput.getText().toString().trim())) {
            nameInput.setError(nameInput.getContext().getString(R.string.ad_form_name_missing));
        } else if (!isPhoneValid()) {
            phoneInput.setError(phoneInput.getContext().getString(R.string.ad_form_phone_invalid));
        }
    }

    /** A field being edited again drops its error mark. */
    public void onFocusChanged(View view, boolean hasFocus) {
        if (hasFocus && view instanceof EditText) {
            ((EditText) view).setError(null);
        }
    }

    /** Empties both fields. */
    public void clear() {
        // Error marks are kept; reset also clears them.
        nameInput.setText("");
        phoneInput.setText("");
    }

    /** Back to an empty form with no error marks, for the next ad shown in the card. */
    public void reset() {
        clear();
        nameInput.setError(null);
        phoneInput.setError(null);
    }
}
