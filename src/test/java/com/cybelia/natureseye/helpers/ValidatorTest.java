package com.cybelia.natureseye.helpers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the sign-in, reset and new-user forms rest on. */
@RunWith(RobolectricTestRunner.class)
public class ValidatorTest {

    private final Validator validator = new Validator();

    private static EditText field(String text) {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        field.setText(text);
        return field;
    }

    @Test
    public void emailNeedsAnAddress() {
        assertTrue(validator.validateEmailField(field("dana@example.com")));
        assertFalse(validator.validateEmailField(field("dana@")));
        assertFalse(validator.validateEmailField(field("dana.example.com")));
        assertFalse(validator.validateEmailField(field("")));
        assertFalse(validator.validateEmailField(null));
    }

    @Test
    public void passwordNeedsAnyText() {
        assertTrue(validator.validatePasswordField(field(" ")));
        assertFalse(validator.validatePasswordField(field("")));
        assertFalse(validator.validatePasswordField(null));
    }
}
