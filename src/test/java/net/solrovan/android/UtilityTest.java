/*
 * Covers utility's static helpers. The tests check the Digest Authorization header against an MD5
 * response recomputed locally, the pro-version check against an installed key package, and the
 * debugging log that emailLog sends through a chooser. A local regex helper reads header fields
 * back, since the cnonce differs on each call.
 */
package net.solrovan.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {
    /**
     * The key package name also serves as the subject prefix of the emailed log.
     */
    private static final String KEY = "net.solrovan.onvifer.key"; // OnviferActivity.proVersionKey

    @Test
    public void digestAuthorizationFollowsRfc2617() throws Exception {
        String challenge = "Digest realm=\"testrealm@host.com\", qop=\"auth,auth-int\", "
                + "nonce=\"dcd98b7102dd2f0e8b11d0f600bfb0c093\", opaque=\"5ccc069c403ebaf9f0171e9517f40e41\"";
        // The arguments are user, password, the server challenge, the nonce count, the request URI
        // and the method.
        String h = utility.getDigestAuthorization("Mufasa", "Circle Of Life", challenge, 1, "/dir/index.html", "GET");
        assertTrue(h.startsWith("Authorization: Digest username=\"Mufasa\", realm=\"testrealm@host.com\", "));
        // The nonce count is written as 8 hex digits. The challenge offers "auth,auth-int", and
        // the header must pick auth.
        assertTrue(h.contains("nc=00000001") && h.contains("qop=auth,") && h.contains("opaque=\"5ccc069c403ebaf9f0171e9517f40e41\""));
        String ha1 = md5("Mufasa:testrealm@host.com:Circle Of Life");
        String ha2 = md5("GET:/dir/index.html");
        // The cnonce is generated, so it is read back from the header. The expected response is
        // MD5(HA1:nonce:nc:cnonce:auth:HA2).
        String expected = md5(ha1 + ":dcd98b7102dd2f0e8b11d0f600bfb0c093:00000001:" + field(h, "cnonce") + ":auth:" + ha2);
        assertEquals(expected, field(h, "response"));

        // Without qop: response = MD5(HA1:nonce:HA2), the same for every call.
        String plain = utility.getDigestAuthorization("Mufasa", "Circle Of Life",
                "Digest realm=\"testrealm@host.com\", nonce=\"dcd98b7102dd2f0e8b11d0f600bfb0c093\"", 1, "/dir/index.html", "GET");
        // Without qop there is no cnonce, so the response is fixed and can be compared to a
        // constant.
        assertEquals("670fd8c2df070c60b045671b8b24ff02", field(plain, "response"));
        assertFalse(plain.contains("cnonce") || plain.contains("\r\n"));
    }

    @Test
    public void proVersionOnlyWithTheKeyPackageInstalled() {
        Application app = RuntimeEnvironment.getApplication();
        // A null package name must also give false rather than throw.
        assertFalse(utility.isProVersion(app, KEY));
        assertFalse(utility.isProVersion(app, null));
        PackageInfo key = new PackageInfo();
        key.packageName = KEY;
        shadowOf(app.getPackageManager()).installPackage(key);
        assertTrue(utility.isProVersion(app, KEY));
    }

    @Test
    public void emailLogSendsTheDebuggingLogSinceTheLastClear() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The line logged before clearLog must not appear in the mail, and the logDebug and
        // logError calls must not add to it.
        utility.log("old line");
        utility.clearLog();
        utility.log("Video play has started.");
        utility.logInfo("second");
        utility.logDebug("Debug", "logcat only");
        utility.logError(activity, "logcat only");
        utility.emailLog(activity, KEY);

        // emailLog starts a chooser that wraps the actual ACTION_SEND intent, which is unwrapped
        // next.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(KEY + " debugging log", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Video play has started.\nsecond\n", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    private static String field(String header, String name) {
        // Requiring a space or comma before the name stops "nonce" from matching inside "cnonce".
        // The value may be quoted and ends at a quote or comma.
        Matcher m = Pattern.compile("[ ,]" + name + "=\"?([^\",]*)").matcher(header);
        assertTrue(name, m.find());
        return m.group(1);
    }

    private static String md5(String s) throws Exception {
        // Signum 1 keeps the digest positive, and %032x restores the leading zeros that BigInteger
        // drops.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
    }
}
