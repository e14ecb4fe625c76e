/*
 * Tests the profile screen that pos1 reaches from drawer entry 2. save fills name, mobile and
 * email, presses update and returns the latest toast, so every outcome is read from the toast
 * text. One test shows that a good save is stored on StubServer and shown again when the screen is
 * reopened. The other shows that each refused save leaves both the server record and the local
 * DatabaseHandler record with the old name.
 */
package info.brasanor.slidingmenu;

import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import easycom.et.evd.R;
import server.StubServer;

import static info.brasanor.slidingmenu.Steps.text;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UserProfileTest {
    MainActivity main;

    @Before
    public void setUp() {
        Steps.begin();
        main = Steps.menu("pos1", "pass1", 2);
        main.findViewById(R.id.txt_name).performClick();
        Steps.idle();
    }

    String save(String name, String mobile, String email) {
        ((EditText) main.findViewById(R.id.txt_name)).setText(name);
        ((EditText) main.findViewById(R.id.txt_mobile)).setText(mobile);
        ((EditText) main.findViewById(R.id.txt_email)).setText(email);
        main.findViewById(R.id.btn_update).performClick();
        Steps.idle();
        // The latest toast is read, so each outcome of update, success or refusal, is identified
        // by the message it shows.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void saveRewritesTheLocalRecordFromTheReply() {
        assertEquals("pos1@example.com", text(main, R.id.txt_email));
        ((EditText) main.findViewById(R.id.txt_address)).setText("Bole Road 14");
        assertEquals("Profile updated", save("Abebe K.", "0911000009", "abebe@example.com"));
        assertEquals("Bole Road 14", StubServer.user("pos1").get("address"));
        // Reopening drawer entry 2 rebuilds the screen, so the fields come from the stored record
        // and not from what was typed.
        Steps.drawer(main, 2);
        assertEquals("Abebe K. 0911000009 abebe@example.com Bole Road 14", text(main, R.id.txt_name) + " "
                + text(main, R.id.txt_mobile) + " " + text(main, R.id.txt_email) + " " + text(main, R.id.txt_address));
    }

    @Test
    public void checks() {
        // Empty name, mobile and email each give their own message. A single space gets past the
        // emptiness check but is refused as Name is required.
        assertEquals("Please fill name", save("", "0911000009", "a@example.com"));
        assertEquals("Please fill mobile", save("Abebe K.", "", "a@example.com"));
        assertEquals("Please fill email", save("Abebe K.", "0911000009", ""));
        assertEquals("Name is required", save(" ", "0911000009", "a@example.com"));
        // After the four refusals the name is unchanged on the server and at index 6 of the local
        // user info.
        assertEquals("Abebe Kebede", StubServer.user("pos1").get("name"));
        assertEquals("Abebe Kebede", new DatabaseHandler(main).getUserInfo().get(6));
    }
}
