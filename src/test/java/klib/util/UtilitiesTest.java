/*
 * Tests small utilities: XMLParser as a SAX handler for reply documents, CryptText encryption
 * round trips and null results for empty input, KUtil digests, random values, XOR and the Android
 * ID, and Tools stream reading and debug detection. The checks pin down output formats, bounds and
 * empty-input behavior rather than internals.
 */
package klib.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.provider.Settings;
import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import javax.xml.parsers.SAXParserFactory;
import klib.http.XMLParser;
import klib.other.CryptText;
import klib.other.Tools;
import org.axmol.cpp.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.xml.sax.InputSource;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
    /**
     * Runs a namespace-aware SAX parse with a new XMLParser as the handler, then returns the
     * handler so the test can read the fields it filled.
     */
    private static XMLParser parse(String xml) throws Exception {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XMLParser parser = new XMLParser();
        factory.newSAXParser().parse(new InputSource(new StringReader(xml)), parser);
        return parser;
    }

    @Test
    public void xmlParserReadsTheResultCodeAndTrimmedMessage() throws Exception {
        // The code attribute ' 1 ' becomes "1" and the message loses its surrounding spaces. The
        // report element does not change either field.
        XMLParser reply = parse("<system><common><result code=' 1 '/><msg> what's wrong </msg></common><report>x</report></system>");
        assertEquals("1", reply.m_strCode);
        assertEquals("what's wrong", reply.m_strMessage);
        // With no common element, the defaults remain: code "0" and an empty message.
        XMLParser bare = parse("<system><report>data</report></system>");
        assertEquals("0", bare.m_strCode);
        assertEquals("", bare.m_strMessage);
    }

    @Test
    public void cryptTextRoundTripsTextAsLowerCaseHexBlocks() {
        // init is static and is called before any instance is made. Both strings are 16 characters
        // long.
        CryptText.init("0123456789abcdef", "fedcba9876543210");
        CryptText crypt = new CryptText();
        String hex = crypt.encrypt("pinball score");
        // Output is lower-case hex in groups of 32 digits (16 bytes each). The 13-character text
        // gives one group.
        assertTrue(hex, hex.matches("([0-9a-f]{32})+"));
        assertEquals("pinball score", crypt.decrypt(hex));
        // Text beyond ASCII must round trip unchanged too.
        String wide = crypt.encrypt("\u5f39\u73e0 score");
        assertTrue(wide, wide.matches("([0-9a-f]{32})+"));
        assertEquals("\u5f39\u73e0 score", crypt.decrypt(wide));
    }

    @Test
    public void cryptTextBytesRoundTripAndEmptyInputsGiveNull() {
        CryptText.init("0123456789abcdef", "fedcba9876543210");
        CryptText crypt = new CryptText();
        // Twenty bytes with varied values (1, 14, 27, …) give an input that is not a multiple of
        // 16.
        byte[] plain = new byte[20];
        for (int i = 0; i < plain.length; i++) plain[i] = (byte) (i * 13 + 1);
        byte[] sealed = crypt.encrypt(plain);
        // Twenty bytes come back as 32, two 16-byte blocks.
        assertEquals(32, sealed.length);
        assertArrayEquals(plain, crypt.decrypt(sealed));
        // Every overload returns null for null or empty input instead of throwing.
        assertNull(crypt.encrypt((String) null));
        assertNull(crypt.encrypt(""));
        assertNull(crypt.decrypt((String) null));
        assertNull(crypt.decrypt(""));
        assertNull(crypt.encrypt((byte[]) null));
        assertNull(crypt.encrypt(new byte[0]));
        assertNull(crypt.decrypt((byte[]) null));
        assertNull(crypt.decrypt(new byte[0]));
        // An odd-length hex string gives null.
        assertNull(CryptText.hexToBytes("a"));
    }

    @Test
    public void kUtilGivesKnownDigestsBoundedRandomsXorAndTheAndroidId() {
        // Digests are lower-case hex. These are the standard MD5 and SHA-1 values for "abc".
        assertEquals("900150983cd24fb0d6963f7d28e17f72", KUtil.md5("abc"));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", KUtil.sha1("abc"));
        boolean low = false, high = false;
        // 500 draws from -2 to 2 must all stay in range and must hit both ends, which shows both
        // bounds are inclusive. Missing an end by chance has a probability of about 0.8 to the
        // power 500.
        for (int i = 0; i < 500; i++) {
            int n = KUtil.genRandInt(-2, 2);
            assertTrue(String.valueOf(n), n >= -2 && n <= 2);
            low |= n == -2;
            high |= n == 2;
        }
        assertTrue(low && high);
        // Only ASCII letters and digits, at exactly the requested length.
        assertTrue(KUtil.genRandString(40).matches("[0-9a-zA-Z]{40}"));
        // ISO-8859-1 maps each char to one byte and back, so XORing with the same key a second
        // time must restore the text exactly.
        String once = KUtil.XORCrypt("k3y", "Pinball!".getBytes(StandardCharsets.ISO_8859_1));
        assertNotEquals("Pinball!", once);
        assertEquals("Pinball!", KUtil.XORCrypt("k3y", once.getBytes(StandardCharsets.ISO_8859_1)));
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "ABCDEF0123456789");
        // The stored ID "ABCDEF0123456789" is returned in lower case.
        assertEquals("abcdef0123456789", KUtil.getAndroidID(app));
    }

    @Test
    public void toolsReadWholeStreamsAndFollowTheDebuggableFlag() throws Exception {
        byte[] data = new byte[20000];
        // Seed 7 makes the 20000 bytes the same on every run, and the whole stream must come back
        // byte for byte.
        new Random(7).nextBytes(data);
        assertArrayEquals(data, Tools.readBufferStream(new ByteArrayInputStream(data)));

        Activity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        ApplicationInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo;
        for (boolean debuggable : new boolean[] {true, false}) {
            // Sets or clears FLAG_DEBUGGABLE on the package's ApplicationInfo. m_iDebugRelease is
            // then reset to -1, so isDebug answers for the flag just set rather than an earlier
            // answer.
            info.flags = debuggable ? info.flags | ApplicationInfo.FLAG_DEBUGGABLE : info.flags & ~ApplicationInfo.FLAG_DEBUGGABLE;
            ReflectionHelpers.setStaticField(Tools.class, "m_iDebugRelease", -1);
            assertEquals(debuggable, Tools.isDebug());
        }
    }
}
