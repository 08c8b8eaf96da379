// Stand-in for YWeatherGetter4a's YahooWeatherInfoListener (see YahooWeather).
package zh.wang.android.apis.yweathergetter4a;

public interface YahooWeatherInfoListener {
    void gotWeatherInfo(WeatherInfo weatherInfo);
}
