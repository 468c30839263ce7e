/*
 * Checks each chunk of inserted text. If any character falls in a blocked Unicode category, the
 * whole chunk is dropped; otherwise the chunk is kept unchanged.
 */
package app.ui;

import android.text.InputFilter;
import android.text.Spanned;

import com.solmetec.dice.SignUpActivity;

// Allows only upper- and lowercase letters, other letters and decimal digits
public class SymbolInputFilter implements InputFilter {
    public SymbolInputFilter(SignUpActivity activity) {
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
    {
        int type;

        for (int i = start; i < end; ++i) {
            type = Character.getType(source.charAt(i));

            if (type != Character.OTHER_LETTER && type != Character.DECIMAL_DIGIT_NUMBER) {
                // Types 3 to 30 are blocked, apart from OTHER_LETTER and DECIMAL_DIGIT_NUMBER,
                // while types 0, 1 and 2 pass. For example, "ab1" returns null and is kept, while
                // "a b" contains a space separator and returns "", dropping all three characters.
                if (type >= 3 && type <= 30) {
                    return "";
                }
            }
        }
        return null;
    }
}
