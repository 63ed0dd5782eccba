/*
 * Stateless checks for form fields; both methods read the field's current text and return a
 * boolean without showing anything to the user.
 */
package com.cybelia.natureseye.helpers;

import android.util.Patterns;
import android.widget.EditText;

/**
 * Checks the contents of form fields before they are sent. A null field counts as invalid.
 */
public class Validator {

    /**
     * @param field the email field, may be null
     * @return true if the field holds an email address such as name@example.com
     */
    public boolean validateEmailField(EditText field) {
        if (field == null) {
            return false;
        }
        // The whole text must match the platform email pattern; nothing trims it, so a leading or
        // trailing space makes it fail.
        return Patterns.EMAIL_ADDRESS.matcher(field.getText().toString()).matches();
    }

    /**
     * @param field the password field, may be null
     * @return true if the field holds any text; the server decides whether it is right
     */
    public boolean validatePasswordField(EditText field) {
        if (field == null) {
            return false;
        }
        return !field.getText().toString().isEmpty();
    }
}
