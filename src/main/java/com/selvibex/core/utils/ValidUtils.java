package com.selvibex.core.utils;

import android.content.Context;

import com.selvibex.core.R;
import com.selvibex.core.api.CheckResult;

import java.util.regex.Pattern;

/**
 * Checks of the text that the user types into forms.
 */
public class ValidUtils {
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final Pattern PASSWORD = Pattern.compile("\\S{6,}");

    /**
     * Null, empty and blank strings are empty.
     */
    public static boolean isEmptyString(String text) {
        return text == null || text.trim().length() == 0;
    }

    public static boolean isNotEmptyString(String text) {
        return !isEmptyString(text);
    }

    /**
     * True when any of the fields is empty.
     */
    public static boolean checkTextFieldsOnEmpty(String... fields) {
        for (String field : fields) {
            if (isEmptyString(field)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when all of the fields are filled.
     */
    public static boolean checkTextFieldsOnFilled(String... fields) {
        return !checkTextFieldsOnEmpty(fields);
    }

    public static CheckResult checkEmail(Context context, String email) {
        return check(context, email, EMAIL, R.string.incorrect_email_format);
    }

    /**
     * A password is at least six characters without spaces.
     */
    public static CheckResult checkPassword(Context context, String password) {
        return check(context, password, PASSWORD, R.string.incorrect_password_format);
    }

    private static CheckResult check(Context context, String text, Pattern pattern, int errorId) {
        if (text != null && pattern.matcher(text).matches()) {
            return new CheckResult(null, true);
        }
        return new CheckResult(context.getString(errorId), false);
    }
}
