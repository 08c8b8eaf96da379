// Stand-in for YWeatherGetter4a's WeatherInfo (see YahooWeather): the current condition code (a Yahoo
// condition code, 3200 = not available) and the first forecast day's high and low.
package zh.wang.android.apis.yweathergetter4a;

public class WeatherInfo {

    int currentCode;
    final ForecastInfo forecastInfo1 = new ForecastInfo();

    public int getCurrentCode() {
        return currentCode;
    }

    public ForecastInfo getForecastInfo1() {
        return forecastInfo1;
    }

    public static class ForecastInfo {

        int forecastTempHigh;
        int forecastTempLow;

        public int getForecastTempHigh() {
            return forecastTempHigh;
        }

        public int getForecastTempLow() {
            return forecastTempLow;
        }
    }
}
