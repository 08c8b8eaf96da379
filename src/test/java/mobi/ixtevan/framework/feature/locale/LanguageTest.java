package mobi.ixtevan.framework.feature.locale;

import android.content.Intent;
import android.view.Gravity;
import android.widget.LinearLayout;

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
import mobi.ixtevan.ui.FFTextView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class LanguageTest {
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
        assertEquals(Gravity.LEFT, new FFTextView(english.get(), Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.gravity, "left").build()).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);

        language.setLanguage("ar");
        assertTrue(language.isRtl());
        assertEquals("ar", Locale.getDefault().getLanguage());
        english.pause();
        assertTrue(english.get().isFinishing());
        Intent restart = shadowOf(english.get()).getNextStartedActivity();
        TestActivity arabic = Robolectric.buildActivity(TestActivity.class, restart).setup().get();
        assertEquals("موافق", arabic.getString(ResourceIds.StringIds.ok));

        FFTextView text = new FFTextView(arabic, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.gravity, "left").build());
        assertEquals(Gravity.RIGHT, text.getGravity() & Gravity.RIGHT);

        FFLinearLayout row = new FFLinearLayout(arabic, Robolectric.buildAttributeSet()
                .addAttribute(mobi.ixtevan.ui.R.attr.shouldFlip, "true").build());
        FFTextView child = new FFTextView(arabic);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(10, 10);
        params.leftMargin = 8;
        params.rightMargin = 16;
        params.gravity = Gravity.LEFT;
        row.addView(child, params);
        child.setPadding(1, 0, 2, 0);
        arabic.setContentView(row);
        assertEquals(16, params.leftMargin);
        assertEquals(8, params.rightMargin);
        assertEquals(Gravity.RIGHT, params.gravity);
        assertEquals(2, child.getPaddingLeft());
    }
}
