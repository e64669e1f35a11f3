// The start command: runs the app as Android would, under Robolectric as the host (see README, "Start the app").
// It starts the backend stand-in on 127.0.0.1, launches the launcher activity com.obbera.mobile.Tutorial, taps
// through the first run as a user would (walkthrough, English, registration with the SMS code the backend stand-in
// recorded), and prints what each screen shows. Run: mvn -q test -Dtest=StartApp [-Dphone=963912345678]
package host;

import android.app.Activity;

import com.obbera.mobile.R;
import com.obbera.mobile.Tutorial;

import backend.Backend;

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

    static Activity shown;

    static void show(Activity a) {
        if (a != null) System.out.println("> " + Host.screen(a));
        shown = a;
    }

    @Test
    public void run() {
        String phone = System.getProperty("phone", "963912345678");
        Host.device(true);
        show(Host.launch(Tutorial.class, null));
        while (shown.getClass().getSimpleName().equals("MaterialTutorialActivity")) {
            show(Host.tapText(Host.screen(shown).contains("[Done]") ? "Done" : "Next"));
        }
        show(Host.tap(R.id.english));
        Host.type(R.id.phonenumber, phone);
        show(Host.tap(R.id.register));
        Host.type(R.id.activationcode, Backend.smsFor(phone));
        show(Host.tap(R.id.confirm));
    }
}
