package work.paybox.paybox_android;

import static org.junit.Assert.assertEquals;

import android.support.v7.app.AppCompatActivity;
import org.junit.Test;

public class SmokeTest extends ServerTest {
    @Test
    public void signedInStartShowsOtp() throws Exception {
        MainActivity main = startMain();
        waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof OTPFragment);
        openDrawerItem(main, R.id.action_items);
        assertEquals("Items", main.getSupportActionBar().getTitle().toString());
    }
}
