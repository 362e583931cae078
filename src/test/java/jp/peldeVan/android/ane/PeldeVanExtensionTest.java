/*
 * Checks the conversion-tracking extension end to end. Each function is called as AIR would call
 * it, and the report is posted to a local measurement server whose URL setUp writes into the app's
 * metadata. The tests read each post's params values as comma-separated fields at fixed positions.
 * setUp resets the static holders, so every test starts with a fresh ad manager and no LTV
 * manager. It also runs AsyncTasks inline, so idling the main looper finishes each request before
 * the next call. The serialize and parse round trip of TrackingParams is checked directly.
 */
package jp.peldeVan.android.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

import java.util.Arrays;
import java.util.List;

import jp.co.evtelin.request.ConversionReporter;
import jp.co.evtelin.request.PlatformType;
import jp.co.evtelin.request.TrackingParams;
import jp.co.evtelin.server.MeasurementServerStandIn;
import jp.peldeVan.android.ane.tracking.AdManagerHolder;
import jp.peldeVan.android.ane.tracking.LtvHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class PeldeVanExtensionTest
{
    private final FREContext context = new PeldeVanExtension().createContext("");
    private MeasurementServerStandIn server;

    @Before
    public void setUp() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        FREContext.runtimeActivity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        AdManagerHolder.reset();
        LtvHolder.ltvManager = null;
        server = new MeasurementServerStandIn();
        // Sets the reporter's SERVER_URL_KEY metadata to the local server, which is where the
        // posts below arrive.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString(ConversionReporter.SERVER_URL_KEY, server.url());
        // Task work runs directly on the calling thread instead of a pool, so the post is made
        // before call moves on.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown()
    {
        // Stops the server this test started.
        server.stop();
    }

    /** Calls a function as AIR does, and lets the request task finish on the main thread. */
    private void call(String name, Object... args) throws Exception
    {
        FREObject[] objects = new FREObject[args.length];
        for (int i = 0; i < args.length; i++)
        {
            objects[i] = args[i] instanceof Integer ? FREObject.newObject((Integer) args[i]) : FREObject.newObject((String) args[i]);
        }
        context.getFunctions().get(name).call(context, objects);
        // Runs pending main-looper work, such as task completion, so the next call sees this one's
        // outcome; the resend test depends on this order.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The fields of each params value of post n. */
    private List<String> fields(int post, int value)
    {
        // Splitting with limit -1 keeps empty trailing fields, so every record keeps all 31
        // positions.
        return Arrays.asList(server.posts().get(post).get(value).split(",", -1));
    }

    @Test
    public void conversionsCarryTheirFieldsInPlace() throws Exception
    {
        call("sendConversion", "http://s/1");
        call("sendConversionWithCAReward", "http://s/2", "u2");
        call("sendConversionForMobage", "http://s/3", "u3");
        call("sendConversionForMobageWithCAReward", "http://s/4");

        // For each call: the platform, field 13 (0 plain, 1 with CA reward) and field 29 (the user
        // id, empty when none was passed).
        String[][] expected = { { "android", "0", "" }, { "android", "1", "u2" }, { "mobage", "0", "u3" }, { "mobage", "1", "" } };
        for (int i = 0; i < expected.length; i++)
        {
            List<String> f = fields(i, 0);
            assertEquals(31, f.size());
            assertEquals(Arrays.asList("1", expected[i][0], "ADMAGESMPHSDK", "2.10.4", "1.1.1", "air.jp.boi.davinci", expected[i][1], "http%3A%2F%2Fs%2F" + (i + 1), "Android", "0", "2", expected[i][2]),
                    Arrays.asList(f.get(0), f.get(1), f.get(4), f.get(5), f.get(8), f.get(9), f.get(13), f.get(14), f.get(20), f.get(22), f.get(28), f.get(29)));
        }
    }

    @Test
    public void ltvCarriesPriceTypeAndAddedParamsOnce() throws Exception
    {
        // Params added before an LTV send are URL-encoded together into field 30, here
        // item%3Dsword%26n%3D2.
        call("addParam", "item", "sword");
        call("addParam", "n", "2");
        // Price 1200 with currency JPY sets field 2 to JPY, field 17 to 1200.0 and field 18 to 1.
        call("sendLtvConversion", 1200, "JPY");
        call("sendLtvConversion", 500);

        List<String> first = fields(0, 0);
        assertEquals(Arrays.asList("2", "android", "JPY", "1200.0", "1", "item%3Dsword%26n%3D2"),
                Arrays.asList(first.get(0), first.get(1), first.get(2), first.get(17), first.get(18), first.get(30)));
        List<String> second = fields(1, 0);
        // The second send has no currency, and the params were already used, so fields 2 and 30
        // are empty.
        assertEquals(Arrays.asList("", "500.0", ""), Arrays.asList(second.get(2), second.get(17), second.get(30)));
    }

    @Test
    public void failedPostIsSentAgainUntilA200() throws Exception
    {
        // The first post gets 500, so the failed record is sent again with the next post.
        server.answer(500);
        call("sendConversion", "http://s/1", "u1");
        server.answer(200);
        call("sendConversion", "http://s/2", "u2");
        call("sendConversion", "http://s/3", "u3");

        // Post sizes 1, 2, 1: the second post holds its own record plus the resent u1 record, and
        // the 200 clears the queue before the third.
        assertEquals(Arrays.asList(1, 2, 1), Arrays.asList(server.posts().get(0).size(), server.posts().get(1).size(), server.posts().get(2).size()));
        assertEquals("u2", fields(1, 0).get(29));
        List<String> resent = fields(1, 1);
        // The resent record keeps its URL and user id, and field 22 now reads 1 instead of 0.
        assertEquals(Arrays.asList("http%3A%2F%2Fs%2F1", "1", "u1"), Arrays.asList(resent.get(14), resent.get(22), resent.get(29)));
        assertEquals("u3", fields(2, 0).get(29));
    }

    @Test
    public void wrongArgumentsSendNothing() throws Exception
    {
        // Wrong argument counts or types (three strings, none, a string price, one addParam
        // argument) all send nothing.
        call("sendConversion", "a", "b", "c");
        call("sendConversionForMobageWithCAReward");
        call("sendLtvConversion", "1200");
        call("addParam", "only");
        // The only post is this LTV send, and its empty field 30 shows the one-argument addParam
        // added nothing.
        call("sendLtvConversion", 1);

        assertEquals(1, server.posts().size());
        assertEquals("", fields(0, 0).get(30));
    }

    @Test
    public void serializeAndParseRoundTrip()
    {
        TrackingParams params = new TrackingParams();
        params.setType(2);
        params.setPlatform(PlatformType.MOBAGE);
        // A label with a space and a comma serializes as a+b%2Cc, so commas inside values never
        // split fields.
        params.setLabel("a b,c");
        params.setSiteId("site");
        params.setCampaign("camp");
        params.incrementAttempts();
        params.setKeyword("k");
        params.setExtra3("e3");
        params.setSource(1);
        params.setReferrer("http://r/");
        params.setAdId("ad");
        params.setIfa("ifa");
        params.setAmount(12.5);
        params.setCount(3);
        params.setEvent("ev");
        params.setExtra1("x1");
        params.setExtra2("x,2");

        TrackingParams restored = new TrackingParams();
        restored.parse(params.serialize());
        // Comparing serializations checks that parse reads every field back, including x,2 with
        // its comma.
        assertEquals(params.serialize(), restored.serialize());
        assertTrue(params.serialize().startsWith("2,mobage,a+b%2Cc,site,"));
    }
}
