/*
 * Calls the app's weather client against a stub geo service and checks current weather, the
 * forecast, the postal address and the handling of a refused token. Every callback puts either its
 * result or the Integer error code onto the answers queue, and answer() waits for the next entry,
 * so each request is made and read back before the next. setUp resets RestMethod's static
 * application and starts the stub with its host in the preferences; tearDown stops whichever stub
 * is running.
 */
package com.welvavex.ag.nabu.map;

import static org.junit.Assert.*;

import android.preference.PreferenceManager;

import com.welvavex.ag.nabu.AppDriver;
import com.welvavex.ag.nabu.StubCloud;
import com.welvavex.ag.nabu.activity.NabuBaseActivity;
import com.welvavex.geo.CacheCleaner;
import com.welvavex.geo.ForecastDay;
import com.welvavex.geo.WeatherClient;
import com.welvavex.geo.WeatherReport;
import com.welvavex.geo.request.PostalAddress;
import com.welvavex.geo.request.RestMethod;
import com.welvavex.stub.geo.GeoStubServer;

import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Weather now and forecast, and the address, for the device's position from the geo service. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

    @Rule
    public StubCloud cloud = new StubCloud();

    private GeoStubServer geo;
    /**
     * The blocking queue hands answers over from whatever thread the client calls back on; it
     * holds four, and add() throws IllegalStateException when full, so each answer must be read
     * before more arrive.
     */
    private final BlockingQueue<Object> answers = new ArrayBlockingQueue<Object>(4);

    private void startGeo() throws Exception {
        geo = new GeoStubServer(0);
        geo.start();
        PreferenceManager.getDefaultSharedPreferences(AppDriver.app()).edit()
                .putString(RestMethod.PREF_HOST, geo.getHost()).putString(RestMethod.PREF_SCHEME, "http").commit();
    }

    @Before
    public void setUp() throws Exception {
        // RestMethod keeps the first application it met for its settings (one per process on a device;
        // here each test has a new one)
        java.lang.reflect.Field settings = RestMethod.class.getDeclaredField("settingsContext");
        settings.setAccessible(true);
        // The null target works because the field is static; without it RestMethod would keep an
        // earlier test's settings.
        settings.set(null, null);
        startGeo();
    }

    @After
    public void tearDown() {
        geo.stop();
    }

    /** The weather client of the app as a screen reaches it (NabuApplication's settings). */
    private static WeatherClient homeWeatherClient() throws Exception {
        // Each call signs in a new app session and returns the client held by its home screen's
        // service provider.
        NabuBaseActivity home = (NabuBaseActivity) new AppDriver().startSignedIn();
        return home.getServiceProvider().getWeatherClient();
    }

    private final WeatherClient.WeatherCallback weather = new WeatherClient.WeatherCallback() {
        public void onWeather(WeatherReport report) {
            answers.add(report);
        }

        public void onFailure(int error) {
            answers.add(error);
        }
    };

    private Object answer() throws InterruptedException {
        // Waits up to 15 seconds; a null from poll means no callback came, which fails the test.
        Object answer = answers.poll(15, TimeUnit.SECONDS);
        assertNotNull("the weather client answers", answer);
        return answer;
    }

    @Test
    public void weatherForecastAndAddressComeBackForTheDevicePosition() throws Exception {
        WeatherClient client = homeWeatherClient();
        MapTest.standAt(44.9778, -93.2650, 10f); // Minneapolis

        // With no coordinates the client uses the position MapTest.standAt just set.
        client.getCurrentWeather(weather);
        Object now = answer();
        assertTrue("weather, not error " + now, now instanceof WeatherReport);
        assertEquals(8.0, ((WeatherReport) now).getTemperature(), 0.001);
        assertEquals("NW", ((WeatherReport) now).getWindDirection());

        client.getForecast(new WeatherClient.ForecastCallback() {
            public void onForecast(Vector<ForecastDay> days) {
                answers.add(days);
            }

            public void onFailure(int error) {
                answers.add(error);
            }
        });
        Object forecast = answer();
        assertTrue("forecast, not error " + forecast, forecast instanceof Vector);
        assertEquals(5, ((Vector<?>) forecast).size());

        client.getLocation(new WeatherClient.LocationCallback() {
            public void onLocation(PostalAddress address) {
                answers.add(address);
            }

            public void onFailure(int error) {
                answers.add(error);
            }
        });
        Object address = answer();
        assertTrue("address, not error " + address, address instanceof PostalAddress);
        assertEquals("Minneapolis", ((PostalAddress) address).getLocality());
        assertEquals("55403", ((PostalAddress) address).getPostalCode());
    }

    @Test
    public void aTokenTheServiceRefusesIsReportedAndANewOneIsTakenAfterTheCacheIsCleared() throws Exception {
        WeatherClient client = homeWeatherClient();
        // The first request succeeds, so the token taken here works.
        client.getCurrentWeather(weather, 41.5338, -84.912827);
        assertTrue(answer() instanceof WeatherReport);

        // the service forgets its tokens (a new service): the app's token is refused with the exception header
        geo.stop();
        startGeo();
        client.clearResults();
        client.getCurrentWeather(weather, 40.25, -105.5);
        // The failure arrives as the code onFailure boxed into an Integer, compared with the
        // constant.
        assertEquals(WeatherClient.ERROR_INVALID_TOKEN, answer());

        // After the cache is cleared, the same request fetches a new token and then returns a
        // report.
        CacheCleaner.getInstance(AppDriver.app()).clear();
        client.getCurrentWeather(weather, 40.25, -105.5);
        Object again = answer();
        assertTrue("weather after a new token " + again, again instanceof WeatherReport);
        assertEquals("W", ((WeatherReport) again).getWindDirection());
    }
}
