// Stand-in for YWeatherGetter4a's YahooWeather (zh.wang.android.apis.yweathergetter4a), a wrapper of Yahoo's
// weather service, which is shut down and served by no registry. It asks the stand-in server's weather
// address (set with setBaseUrl) for the weather of a place name; only the members the app calls.
package zh.wang.android.apis.yweathergetter4a;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class YahooWeather {

    public enum SEARCH_MODE {
        GPS,
        PLACE_NAME
    }

    public enum UNIT {
        FAHRENHEIT,
        CELSIUS,
    }

    /** The weather address, e.g. http://127.0.0.1:PORT/weather; null until set, and then every query fails. */
    private static String baseUrl;
    private static int connectTimeout = 20 * 1000;
    private static int socketTimeout = 20 * 1000;
    private static final YahooWeather instance = new YahooWeather();

    private boolean needDownloadIcons;
    private UNIT unit = UNIT.CELSIUS;
    private SEARCH_MODE searchMode;

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    public static YahooWeather getInstance(int connectTimeout, int socketTimeout) {
        YahooWeather.connectTimeout = connectTimeout;
        YahooWeather.socketTimeout = socketTimeout;
        return instance;
    }

    /**
     * isDebuggable is ignored, while the real getter uses it to switch on its logging.
     */
    public static YahooWeather getInstance(int connectTimeout, int socketTimeout, boolean isDebuggable) {
        return getInstance(connectTimeout, socketTimeout);
    }

    /**
     * Only stored, and no icons are downloaded here, while the real getter fetches the condition
     * icons when this is set.
     */
    public void setNeedDownloadIcons(boolean needDownloadIcons) {
        this.needDownloadIcons = needDownloadIcons;
    }

    public void setUnit(UNIT unit) {
        this.unit = unit;
    }

    public void setSearchMode(SEARCH_MODE searchMode) {
        this.searchMode = searchMode;
    }

    /**
     * Queries on a background thread; the listener gets the weather, or null when it could not be had. A
     * listener that is also a YahooWeatherExceptionListener is told why.
     */
    public void queryYahooWeatherByPlaceName(Context context, final String cityAreaOrLocation, final YahooWeatherInfoListener result) {
        final String url = baseUrl;
        final UNIT queryUnit = unit;
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                String body;
                try {
                    if (url == null)
                        throw new IOException("no weather server set");
                    body = fetch(Uri.parse(url).buildUpon().appendQueryParameter("place", cityAreaOrLocation)
                            .appendQueryParameter("unit", queryUnit == UNIT.FAHRENHEIT ? "f" : "c").build().toString());
                } catch (IOException e) {
                    return new Failure(e, true);
                }
                try {
                    return parse(body);
                } catch (JSONException e) {
                    return new Failure(e, false);
                }
            }

            @Override
            protected void onPostExecute(Object o) {
                if (o instanceof Failure && result instanceof YahooWeatherExceptionListener) {
                    Failure failure = (Failure) o;
                    if (failure.connection)
                        ((YahooWeatherExceptionListener) result).onFailConnection(failure.exception);
                    else
                        ((YahooWeatherExceptionListener) result).onFailParsing(failure.exception);
                }
                result.gotWeatherInfo(o instanceof WeatherInfo ? (WeatherInfo) o : null);
            }
        }.execute();
    }

    private static String fetch(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(socketTimeout);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException("weather server answered " + connection.getResponseCode());
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private static WeatherInfo parse(String body) throws JSONException {
        JSONObject root = new JSONObject(body);
        WeatherInfo info = new WeatherInfo();
        info.currentCode = root.getInt("code");
        JSONArray forecast = root.optJSONArray("forecast");
        JSONObject today = forecast != null && forecast.length() > 0 ? forecast.getJSONObject(0) : root;
        info.forecastInfo1.forecastTempHigh = today.getInt("high");
        info.forecastInfo1.forecastTempLow = today.getInt("low");
        return info;
    }

    private static class Failure {
        final Exception exception;
        final boolean connection;

        Failure(Exception exception, boolean connection) {
            this.exception = exception;
            this.connection = connection;
        }
    }
}
