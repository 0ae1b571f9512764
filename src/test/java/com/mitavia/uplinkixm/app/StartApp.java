/*
 * Starts the app with the launcher intent, as a user would, and prints what happens instead of
 * asserting. When the card.folder property is set, a FlashAirCardStandIn serves that folder
 * through the JVM proxy properties. Without it, no card is reachable and MainActivity is expected
 * to stay with a toast.
 */
package com.mitavia.uplinkixm.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.mitavia.flashair.standin.FlashAirCardStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The README's start of the app: mvn -B test -Dtest=StartApp [-Dcard.folder=/path/to/card] */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestSupport.storage();
        String folder = System.getProperty("card.folder");
        // With no card.folder property, no server starts and the proxy properties stay unset.
        FlashAirCardStandIn card = folder == null ? null : FlashAirCardStandIn.start(new File(folder), 0);
        if (card != null) {
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(card.getPort()));
        }
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
            // Waits until MainActivity has either started the iXm screen or shown a toast,
            // whichever comes first.
            TestSupport.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null
                    || ShadowToast.getTextOfLatestToast() != null);
            Intent next = shadowOf(main).getNextStartedActivity();
            // No started activity means MainActivity stayed open, and the toast says why.
            if (next == null) {
                System.out.println("MainActivity stays, toast: " + ShadowToast.getTextOfLatestToast());
                return;
            }
            IxmConnectedActivity ixm = Robolectric.buildActivity(IxmConnectedActivity.class, next).setup().get();
            // Reuses IxmCardTest's helpers to finish the listing and print each row.
            IxmCardTest.settle();
            System.out.println("IxmConnectedActivity opened (MainActivity finished: " + main.isFinishing() + "), it lists:");
            for (String row : IxmCardTest.rows(ixm)) {
                System.out.println("  " + row);
            }
        } finally {
            // Runs even when the start fails, so the proxy and the server do not outlive this run.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            if (card != null) {
                card.stop();
            }
        }
    }
}
