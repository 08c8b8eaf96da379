/*
 * Drives LocaleFeature and the flipping views under TestApp. The first test starts in the bundle's
 * default "en" and switches to "ar". It checks that the default Locale changes, the open screen
 * finishes on its next pause and asks for a restart, and the restarted screen reads Arabic
 * strings. It then shows that FF views mirror left and right once the language is right-to-left
 * and shouldFlip is set, and that attaching them again does not undo the mirroring. The other two
 * tests run without a default language: the system language is used when offered, and the "fall"
 * language otherwise.
 */
package mobi.ixtevan.framework.feature.locale;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Locale;

import mobi.ixtevan.framework.Framework;
import mobi.ixtevan.framework.ResourceIds;
import mobi.ixtevan.framework.TestActivity;
import mobi.ixtevan.framework.TestApp;
import mobi.ixtevan.ui.FFLinearLayout;
import mobi.ixtevan.ui.FFRelativeLayout;
import mobi.ixtevan.ui.FFTextView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class LanguageTest {
    /**
     * Captured for each test because setLanguage changes the JVM-wide default Locale, which would
     * otherwise leak into later tests.
     */
    private final Locale initial = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(initial);
    }

    @Test
    public void switchingToArabicTranslatesRestartsAndFlipsViews() {
        LocaleFeature language = (LocaleFeature) Framework.getModule(ResourceIds.ViewIds.feature_multilanguage);
        ActivityController<TestActivity> english = Robolectric.buildActivity(TestActivity.class).setup();
        assertEquals("en", language.getLanguage());
        assertFalse(language.isRtl());
        assertEquals("OK", english.get().getString(ResourceIds.StringIds.ok));
        // In English a left gravity stays LEFT.
        assertEquals(Gravity.LEFT, new FFTextView(english.get(), Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.gravity, "left").build()).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);

        language.setLanguage("ar");
        assertTrue(language.isRtl());
        assertEquals("ar", Locale.getDefault().getLanguage());
        // The switch takes effect on the next pause: the screen finishes itself and starts its
        // replacement.
        english.pause();
        assertTrue(english.get().isFinishing());
        Intent restart = shadowOf(english.get()).getNextStartedActivity();
        // The restart intent is built into a fresh activity, as the system would start it.
        TestActivity arabic = Robolectric.buildActivity(TestActivity.class, restart).setup().get();
        assertEquals("موافق", arabic.getString(ResourceIds.StringIds.ok));

        FFTextView text = new FFTextView(arabic, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.gravity, "left").build());
        // The same "left" attribute now comes back mirrored.
        assertEquals(Gravity.RIGHT, text.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        // With no gravity attribute the result is absolute RIGHT, with no START bit set.
        assertEquals(Gravity.RIGHT, new FFTextView(arabic).getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);

        FFLinearLayout row = new FFLinearLayout(arabic, Robolectric.buildAttributeSet()
                .addAttribute(mobi.ixtevan.ui.R.attr.shouldFlip, "true").build());
        FFTextView child = new FFTextView(arabic);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(10, 10);
        // Margins of 8 and 16, left gravity and paddings of 1 and 2 make each swap visible: after
        // attaching they read 16, 8, RIGHT and 2.
        params.leftMargin = 8;
        params.rightMargin = 16;
        params.gravity = Gravity.LEFT;
        row.addView(child, params);
        child.setPadding(1, 0, 2, 0);
        arabic.setContentView(row);
        // The swap is checked only after setContentView has attached the row.
        assertEquals(16, params.leftMargin);
        assertEquals(8, params.rightMargin);
        assertEquals(Gravity.RIGHT, params.gravity);
        assertEquals(2, child.getPaddingLeft());

        FFRelativeLayout box = new FFRelativeLayout(arabic, Robolectric.buildAttributeSet()
                .addAttribute(mobi.ixtevan.ui.R.attr.shouldFlip, "true").build());
        RelativeLayout.LayoutParams rules = new RelativeLayout.LayoutParams(10, 10);
        rules.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        box.addView(new View(arabic), rules);
        arabic.setContentView(box);
        // Attached again, both keep their mirrored sides.
        arabic.setContentView(row);
        arabic.setContentView(box);
        // A second flip would bring leftMargin back to 8 and restore ALIGN_PARENT_LEFT, so these
        // values show each view flips only once.
        assertEquals(16, params.leftMargin);
        assertEquals(RelativeLayout.TRUE, rules.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);
        assertEquals(0, rules.getRules()[RelativeLayout.ALIGN_PARENT_LEFT]);
    }

    @Test
    @Config(application = TestApp.WithoutDefaultLanguage.class, qualifiers = "de")
    public void anUnsupportedSystemLanguageTakesTheFallbackOnceAndKeepsIt() {
        // System language "de" is not in "lng", so the "fall" language "ar" is chosen.
        ActivityController<TestActivity> screen = Robolectric.buildActivity(TestActivity.class).setup();
        assertEquals("ar", ((LocaleFeature) Framework.getModule(ResourceIds.ViewIds.feature_multilanguage)).getLanguage());
        // The screen does not finish after stop, restart and resume, which shows the fallback is
        // applied once and not treated as a later language change.
        screen.pause().stop().restart().resume().pause();
        assertFalse(screen.get().isFinishing());
    }

    @Test
    @Config(application = TestApp.WithoutDefaultLanguage.class, qualifiers = "fr")
    public void aSupportedSystemLanguageOpensScreensInIt() {
        TestActivity screen = Robolectric.buildActivity(TestActivity.class).setup().get();
        // "fr" is in "lng", so strings come from the French resources.
        assertEquals("Erreur", screen.getString(ResourceIds.StringIds.error));
    }
}
