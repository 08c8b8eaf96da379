// Stand-in for YWeatherGetter4a's YahooWeatherExceptionListener (see YahooWeather).
package zh.wang.android.apis.yweathergetter4a;

public interface YahooWeatherExceptionListener {
    void onFailConnection(Exception e);

    void onFailParsing(Exception e);
}
