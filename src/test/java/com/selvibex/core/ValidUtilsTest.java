/*
 * Checks the blank-field checks in ValidUtils and its email and password validation, which return
 * a result carrying either success or a localized error message.
 */
package com.selvibex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.selvibex.core.utils.ValidUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ValidUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void blankFieldsAreEmpty() {
        // A field holding only whitespace counts as empty, and so does null; one such field makes
        // the check true.
        assertTrue(ValidUtils.checkTextFieldsOnEmpty("a", " "));
        assertTrue(ValidUtils.checkTextFieldsOnEmpty("a", null));
        assertFalse(ValidUtils.checkTextFieldsOnEmpty("a", "b"));
        assertTrue(ValidUtils.checkTextFieldsOnFilled("a", "b"));
        assertFalse(ValidUtils.checkTextFieldsOnFilled("a", ""));
    }

    @Test
    public void emailAndPasswordFormats() {
        assertTrue(ValidUtils.checkEmail(context, "pat@fan.example").isSuccess());
        // A missing domain suffix, a space, no name before "@", and null all give the same format
        // message.
        for (String email : new String[] { "pat@fan", "pat fan@fan.example", "@fan.example", null }) {
            assertEquals(context.getString(R.string.incorrect_email_format), ValidUtils.checkEmail(context, email).getMessage());
        }
        assertTrue(ValidUtils.checkPassword(context, "secret").isSuccess());
        // The five-letter "short" fails while the six-letter "secret" passes; a password
        // containing a space also fails.
        assertFalse(ValidUtils.checkPassword(context, "short").isSuccess());
        assertEquals(context.getString(R.string.incorrect_password_format),
                ValidUtils.checkPassword(context, "two words").getMessage());
    }
}
