// The start command: runs the app as Android would, under Robolectric as the host (see README, "Start the app").
// It starts the backend stand-in on 127.0.0.1, launches the launcher activity com.obbera.mobile.Tutorial, taps
// through the first run as a user would (walkthrough, English, registration with the SMS code the backend stand-in
// recorded), and prints what each screen shows. Run: mvn -q test -Dtest=StartApp [-Dphone=963912345678]
package host;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @BeforeClass
    public static void backend() {
        Host.backend();
    }

    @Test
    public void run() {
        Host.device(true);
        Host.signIn(System.getProperty("phone", "963912345678"), a -> System.out.println("> " + Host.screen(a)));
    }
}
