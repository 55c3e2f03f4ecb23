/*
 * Checks that MoreActivity links to PrivacyActivity and TermsActivity, and that each screen loads
 * its bundled HTML asset into the WebView with id PrivacyPolicy. assertShowsAsset compares the
 * last loaded URL with the android_asset path, then opens the asset to prove the file exists.
 * Accepting the terms must return RESULT_OK and finish the screen.
 */
package com.dorlerex.textbuster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.dorlerex.textbuster.R;
import com.dorlerex.textbuster.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    private static void assertShowsAsset(Activity activity, String asset) throws Exception {
        // Both screens use the view id PrivacyPolicy for their WebView.
        String url = shadowOf((WebView) activity.findViewById(R.id.PrivacyPolicy)).getLastLoadedUrl();
        assertEquals("file:///android_asset/" + asset, url);
        // open throws if the asset is missing, so a correct-looking URL to a missing page still
        // fails.
        activity.getAssets().open(asset).close();
    }

    @Test
    public void moreOpensThePrivacyPolicyAndTheTermsWhichShowTheirPages() throws Exception {
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        TestSupport.click(more, "Privacy policy");
        // getNextStartedActivity consumes the intent, so the second click is checked on its own.
        assertEquals(PrivacyActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
        TestSupport.click(more, "Terms of use");
        assertEquals(TermsActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());

        assertShowsAsset(Robolectric.buildActivity(PrivacyActivity.class).setup().get(), "privacy_policy.html");
        TermsActivity terms = Robolectric.buildActivity(TermsActivity.class).setup().get();
        assertShowsAsset(terms, "terms_of_use_v1.html");
        TestSupport.click(terms, "Accept");
        assertEquals(Activity.RESULT_OK, shadowOf(terms).getResultCode());
        assertTrue(terms.isFinishing());
    }
}
