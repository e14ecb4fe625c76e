package info.brasanor.slidingmenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void setUp() {
        Steps.begin();
    }

    @Test
    public void onlineSignInStoresTheUserAndOpensHome() {
        ActivitySignin signin = Steps.signIn("pos1", "pass1");
        MainActivity main = Steps.next(signin, MainActivity.class);
        DatabaseHandler db = new DatabaseHandler(main);
        assertEquals("pos1", db.getUserInfo().get(2));
    }
}
