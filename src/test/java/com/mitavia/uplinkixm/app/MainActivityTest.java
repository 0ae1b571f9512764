/*
 * Checks MainActivity's buttons and every route to settings: the menu button popup, the hardware
 * menu key, the toolbar action, and the popup in LocalFilesActivity. Started intents are only
 * recorded, so assertSettings builds SettingsActivity from each intent and checks its title and
 * content. The latest popup is cleared after each use, so every route must show a new one.
 */
package com.mitavia.uplinkixm.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.widget.PopupMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        // Points the app at this test's storage root before any activity exists.
        TestSupport.storage();
    }

    @Test
    public void mobileAndHomepageButtonsOpenLocalFilesAndBrowser() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.mobile).performClick();
        assertEquals(LocalFilesActivity.class.getName(), next(main).getComponent().getClassName());
        main.findViewById(R.id.homepage).performClick();
        Intent browser = next(main);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The homepage button opens a browser on an http address.
        assertEquals("http", browser.getData().getScheme());
    }

    @Test
    public void everySettingsEntryOpensSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.menu).performClick();
        clickPopupSettings();
        assertSettings(main);
        // The menu key opens the same popup as the menu button.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        clickPopupSettings();
        assertSettings(main);
        // Runs posted work before the toolbar's menu is asked for the settings item.
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar bar = main.findViewById(android.support.v7.appcompat.R.id.action_bar);
        assertTrue(bar.getMenu().performIdentifierAction(R.id.action_settings, 0));
        assertSettings(main);

        LocalFilesActivity local = Robolectric.buildActivity(LocalFilesActivity.class).setup().get();
        local.findViewById(R.id.menu).performClick();
        clickPopupSettings();
        SettingsActivity settings = assertSettings(local);
        // A back key press, down then up, must finish the settings screen.
        settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(settings.isFinishing());
    }

    private static Intent next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    private static void clickPopupSettings() {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertNotNull(popup);
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menu_settings));
        // Cleared so the next assertNotNull passes only if a new popup was shown.
        ShadowPopupMenu.setLatestPopupMenu(null);
    }

    private static SettingsActivity assertSettings(Activity from) {
        Intent intent = next(from);
        // Each route must reach SettingsActivity with the title_settings title and a non-empty
        // content view.
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        assertEquals(settings.getString(R.string.title_settings), settings.getTitle());
        assertTrue(((ViewGroup) settings.findViewById(android.R.id.content)).getChildCount() > 0);
        return settings;
    }
}
