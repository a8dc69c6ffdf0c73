/*
 * Launches Splash with a remote config answer chosen by each test, and checks the outcome. A newer
 * version shows an update dialog whose button opens the app link. Otherwise PlanA opens, with
 * TempDB filled and the answer cached in the "zk" preferences. Every OkHttp call here returns the
 * config field through the ConfigAnswer shadow, so nothing goes to the network.
 */
package ru.z2.fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import androidx.appcompat.app.AlertDialog;

import okhttp3.Call;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;

/** The remote config decides between the update dialog and PlanA. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SplashTest.ConfigAnswer.class)
public class SplashTest {

    /**
     * Read by the shadow when a call executes, so start sets it before building Splash.
     */
    static String config;

    /** The config address cannot be reached here: its call answers with the test's config. */
    @Implements(className = "okhttp3.internal.connection.RealCall", isInAndroidSdk = false)
    public static class ConfigAnswer {
        /**
         * The call being executed, so the answer carries its request.
         */
        @RealObject Call call;

        @Implementation
        protected Response execute() {
            // Always a 200 whose body is the config string, with no media type.
            return new Response.Builder().request(call.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create(config, null)).build();
        }
    }

    /**
     * A full config whose only variable is lastversion; the tests treat 3 as newer than the app
     * and 2 as current.
     */
    private static String config(int lastversion) {
        return "{\"lastversion\":" + lastversion + ",\"planB\":false,\"planC\":false,\"package\":\"https://app.test/z2\","
                + "\"sbanner\":\"small-unit\",\"bbanner\":\"big-unit\",\"adsPlanB\":false,\"domain\":\"http://site.test\"}";
    }

    private static Splash start(String answer) {
        config = answer;
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Splash ends either by finishing after starting PlanA or by showing a dialog, and the
        // test waits for whichever comes first.
        Host.waitFor(() -> splash.isFinishing() || ShadowDialog.getLatestDialog() != null);
        return splash;
    }

    private static void assertOpensPlanA(Splash splash) {
        assertTrue(splash.isFinishing());
        assertEquals(PlanA.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newerVersionShowsTheUpdateDialogWhoseButtonOpensTheAppLink() {
        Splash splash = start(config(3));

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(splash.isFinishing());
        // While the dialog is up, nothing has been started.
        assertNull(shadowOf(splash).getNextStartedActivity());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Intent view = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://app.test/z2", view.getDataString());
    }

    @Test
    public void withNoAppForTheLinkTheUpdateButtonOffersTheChooser() {
        Splash splash = start(config(3));
        // With activity checks on, starting an intent that no activity resolves fails. Only the
        // chooser is registered, so the plain view of the link has no app.
        shadowOf(splash.getApplication()).checkActivities(true);
        ResolveInfo chooser = new ResolveInfo(); // the device's chooser
        chooser.activityInfo = new ActivityInfo();
        chooser.activityInfo.packageName = "android";
        chooser.activityInfo.name = "ChooserActivity";
        shadowOf(splash.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), chooser);

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        assertEquals("https://app.test/z2", ((Intent) started.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
    }

    @Test
    public void currentVersionIsCachedFillsTempDbAndOpensPlanA() {
        // Preset to true so the answer's false must overwrite it.
        TempDB.adsPlanB = true;
        Splash splash = start(config(2));

        assertOpensPlanA(splash);
        assertEquals("https://app.test/z2", TempDB.appPackageName);
        assertEquals("small-unit", TempDB.s_banner);
        assertEquals("big-unit", TempDB.b_banner);
        assertFalse(TempDB.adsPlanB);
        assertEquals("http://site.test", TempDB.domain);
        SharedPreferences zk = splash.getSharedPreferences("zk", 0);
        // The raw answer is cached under "response", with a "date" beside it.
        assertEquals(config(2), zk.getString("response", null));
        assertNotNull(zk.getString("date", null));
    }

    @Test
    public void answerWithoutLastversionIsNotCachedAndOpensPlanA() {
        // Preset so the test can see that the answer's domain was not applied.
        TempDB.domain = "http://before.test";
        Splash splash = start("{\"domain\":\"http://other.test\"}");

        assertOpensPlanA(splash);
        assertEquals("http://before.test", TempDB.domain);
        assertFalse(splash.getSharedPreferences("zk", 0).contains("response"));
    }
}
