/*
 * Signs in, opens PingActivity, presses submit and waits until the response view is shown; its
 * text must be a Pong with message pong and a time starting with a three-letter word, and the text
 * is the assertion message, so a mismatch prints what arrived.
 */
package com.cybelia.natureseye;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The ping screen shows the Pong that came back. */
public class PingTest extends WithServer {

    @Test
    public void submitShowsPong() throws Exception {
        signIn("us-east-1:1");
        PingActivity activity = Robolectric.buildActivity(PingActivity.class).setup().get();
        TextView response = activity.findViewById(R.id.ping_response);
        activity.findViewById(R.id.submit_button).performClick();
        waitFor("the pong", response::isShown);
        assertTrue(response.getText().toString(), response.getText().toString().matches("Pong\\{message='pong', time='\\w{3} .+'}"));
    }
}
