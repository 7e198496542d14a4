/*
 * Checks the app's helper rules directly, without screens: mobile and ID number validation, name
 * lookup in the cached contact list, the HTTP helpers with no network, on failure and against the
 * running backend, and small comparison and formatting helpers. Asynchronous HTTP answers land on
 * other threads and are recorded into results. The tests poll results with waitFor, which keeps
 * the main looper running. Backend addresses come from the lorraro.api system property.
 */
package com.lorraro.customer;

import static com.lorraro.customer.TestSupport.waitFor;
import static com.lorraro.customer.TestSupport.waitForToast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.lorraro.customer.utils.StringUtil;
import com.tencent.qcloud.tim.uikit.utils.H5Util;
import com.tencent.qcloud.tim.uikit.utils.NetWorkUtils;
import com.tencent.qcloud.tim.uikit.utils.ObjectUtils;
import com.tencent.qcloud.tim.uikit.utils.OkHttpUtils;
import com.tencent.qcloud.tim.uikit.utils.PreferencesUtils;
import com.tencent.qcloud.tim.uikit.utils.SocketIoUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private Context app;
    /**
     * Collects what the request callbacks report, in arrival order; JUnit builds a new instance
     * for each test, so the list starts empty every time.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() {
        TestSupport.startBackend();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void mobileNumbersAreElevenDigitsStartingOneThreeToNine() {
        // Eleven digits with 1 first and 3 to 9 second pass; a 2 in second place, ten or twelve
        // digits, a letter or null all fail.
        assertTrue(StringUtil.isMobile("13912345678"));
        assertTrue(StringUtil.isMobile("19912345678"));
        assertFalse(StringUtil.isMobile("12912345678"));
        assertFalse(StringUtil.isMobile("1391234567"));
        assertFalse(StringUtil.isMobile("139123456789"));
        assertFalse(StringUtil.isMobile("1391234567a"));
        assertFalse(StringUtil.isMobile(null));
    }

    @Test
    public void idNumbersNeedTheirCheckDigit() {
        // The final check character may be an upper or lower case X, while a changed last digit,
        // 17 characters, an X in the middle or null all fail.
        assertTrue(StringUtil.isLegalIdNum("11010519491231002X"));
        assertTrue(StringUtil.isLegalIdNum("11010519491231002x"));
        assertTrue(StringUtil.isLegalIdNum("110101199003074477"));
        assertFalse(StringUtil.isLegalIdNum("110101199003074478"));
        assertFalse(StringUtil.isLegalIdNum("110105194912310021"));
        assertFalse(StringUtil.isLegalIdNum("11010119900307447"));
        assertFalse(StringUtil.isLegalIdNum("1101011990030744X7"));
        assertFalse(StringUtil.isLegalIdNum(null));
    }

    @Test
    public void userNamesComeFromTheCachedContactList() {
        // With nothing stored under contactList, the lookup returns null rather than failing.
        assertNull("nothing cached", H5Util.getUserName("13900000001"));
        PreferencesUtils.putString(app, "contactList",
                "{\"code\":0,\"list\":[{\"toUid\":\"13900000001\",\"name\":\"张三\"},{\"toUid\":\"13900000002\",\"name\":\"李四\"}]}");
        // Names are found by matching toUid, and an unknown or null id gives null.
        assertEquals("李四", H5Util.getUserName("13900000002"));
        assertNull(H5Util.getUserName("13900000003"));
        assertNull(H5Util.getUserName(null));
        // Entries are ignored unless the stored answer's code is 0, and unparsable text also
        // yields null instead of an exception.
        PreferencesUtils.putString(app, "contactList", "{\"code\":1,\"list\":[{\"toUid\":\"13900000001\",\"name\":\"张三\"}]}");
        assertNull("a failed answer", H5Util.getUserName("13900000001"));
        PreferencesUtils.putString(app, "contactList", "not json");
        assertNull(H5Util.getUserName("13900000001"));
    }

    /**
     * jsonAnalysis records each payload and callBack appends a marker, so a payload recorded just
     * before the marker is the answer that marker completes.
     */
    private OkHttpUtils.RequestInterface recorder() {
        return new OkHttpUtils.RequestInterface() {
            @Override
            public void jsonAnalysis(String result) {
                results.add(result);
            }

            @Override
            public void callBack() {
                results.add("callBack");
            }
        };
    }

    @Test
    public void withoutNetworkNoRequestIsSent() {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes the check false, and a null context is also treated as
        // offline.
        shadowOf(manager).setActiveNetworkInfo(null);
        assertFalse(NetWorkUtils.IsNetWorkEnable(app));
        assertFalse(NetWorkUtils.IsNetWorkEnable(null));
        // The request is refused up front with a toast, and idling the looper afterwards proves no
        // callback was queued.
        OkHttpUtils.get(app, "user/customerInfo/code?mobNo=13900000009", recorder());
        assertEquals("请检查您的网络是否通畅", ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper();
        assertTrue(results.isEmpty());
    }

    @Test
    public void failedRequestsToastOrReportFail() throws Exception {
        // Port 1 on loopback refuses the connection, which surfaces only as a toast; neither
        // callback is called.
        OkHttpUtils.getUrl(app, "http://127.0.0.1:1/none", recorder());
        waitForToast("网络请求失败，请检查你的网络！");
        assertTrue(results.isEmpty());

        // A null file is reported as fail through jsonAnalysis.
        OkHttpUtils.uploadFile(app, "file/upload", null, recorder());
        waitFor("upload failure", () -> results.contains("fail"));

        OkHttpUtils.downloadFile(app, "http://127.0.0.1:1/none.bin", new OkHttpUtils.RequestDownInterface() {
            @Override
            public void jsonAnalysis(String result) {
                results.add(result);
            }

            @Override
            public void callBack(Response response) {
                results.add("response");
            }
        });
        // A failed download reports downfail and never hands over a response.
        waitFor("download failure", () -> results.contains("downfail"));
        assertFalse(results.contains("response"));
    }

    @Test
    public void libraryCallsReachTheBackend() throws Exception {
        // getUrl is given a full address, while get and uploadFile above are given bare paths.
        OkHttpUtils.getUrl(app, System.getProperty("lorraro.api") + "user/customerInfo/code?mobNo=13900000008", recorder());
        waitFor("getUrl", () -> results.contains("callBack"));
        // The first entry is the body passed to jsonAnalysis, recorded before the callBack marker.
        assertTrue(results.get(0).contains("\"code\":0"));

        results.clear();
        // A three-byte temporary file with a .JPG suffix is enough for the backend to answer with
        // a code field.
        File photo = File.createTempFile("photo", ".JPG");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        OkHttpUtils.uploadFile(app, "file/upload", photo, recorder());
        waitFor("upload answer", () -> results.contains("callBack"));
        assertTrue(results.get(0).contains("\"code\""));

        // A one-element array lets the anonymous callback store the body, since captured locals
        // must be effectively final.
        final String[] body = new String[1];
        OkHttpUtils.downloadFile(app, System.getProperty("lorraro.api") + "user/customerInfo/code?mobNo=13900000008", new OkHttpUtils.RequestDownInterface() {
            @Override
            public void jsonAnalysis(String result) {
                results.add(result);
            }

            @Override
            public void callBack(Response response) {
                try {
                    body[0] = response.body().string();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        waitFor("download", () -> body[0] != null);
        // A successful download reports success through jsonAnalysis and hands the raw response to
        // callBack, whose body still holds the backend's JSON.
        assertTrue(results.contains("success"));
        assertTrue(body[0].contains("\"code\":0"));

        assertEquals("1.0", OkHttpUtils.getVersionName(app));
    }

    @Test
    public void objectUtilsCompareAndConvert() {
        assertTrue(ObjectUtils.isEquals(null, null));
        assertFalse(ObjectUtils.isEquals(null, "a"));
        assertFalse(ObjectUtils.isEquals("a", null));
        assertTrue(ObjectUtils.isEquals("a", "a"));
        // Null orders before any value, and two nulls compare equal.
        assertEquals(-1, ObjectUtils.compare(null, 1));
        assertEquals(1, ObjectUtils.compare(1, null));
        assertEquals(0, ObjectUtils.compare(null, null));
        assertTrue(ObjectUtils.compare(1, 2) < 0);
        // Applying each transform twice must return the original primitive values.
        assertArrayEquals(new long[]{1, 2}, ObjectUtils.transformLongArray(ObjectUtils.transformLongArray(new long[]{1, 2})));
        assertArrayEquals(new int[]{3, 4}, ObjectUtils.transformIntArray(ObjectUtils.transformIntArray(new int[]{3, 4})));
    }

    @Test
    public void callTimesAndRoomNames() {
        // Under an hour the time is shown as minutes and seconds, so 125 s gives 02:05; from 3600
        // s hours are added, so 3725 s (1 h 2 min 5 s) gives 01:02:05.
        assertEquals("00:00", SocketIoUtil.formatTimeS(0));
        assertEquals("02:05", SocketIoUtil.formatTimeS(125));
        assertEquals("59:59", SocketIoUtil.formatTimeS(3599));
        assertEquals("01:00:00", SocketIoUtil.formatTimeS(3600));
        assertEquals("01:02:05", SocketIoUtil.formatTimeS(3725));
        // A URL yields its trailing room name, and a bare name comes back unchanged.
        assertEquals("room1", SocketIoUtil.getRoom("https://meet.example/room1"));
        assertEquals("room1", SocketIoUtil.getRoom("room1"));
    }
}
