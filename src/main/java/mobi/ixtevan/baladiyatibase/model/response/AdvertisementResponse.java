/*
 * Pulls advertisement links, an ad tag and an offset out of an XML-like response body by regular
 * expression. The four links come from the whole body; tag and offset come only from an ads
 * element inside an advertisement element.
 */
package mobi.ixtevan.baladiyatibase.model.response;

import android.content.Context;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mobi.ixtevan.http.RequestBuilder;
import mobi.ixtevan.http.ResponseData;
import mobi.ixtevan.http.api.ApiResponse;

public class AdvertisementResponse extends ApiResponse {
    public String iosLowLink;
    public String iosHighLink;
    public String androidHighLink;
    public String androidLowLink;
    public String adTag;
    public String adOffset;

    public AdvertisementResponse(Context context) {

    }

    @Override
    public void onResponse(RequestBuilder builder, ResponseData responseData) {
        iosLowLink = extractTagValue(responseData.body.toString(), "iOSLowlink");
        iosHighLink = extractTagValue(responseData.body.toString(), "iOSHighlink");
        androidLowLink = extractTagValue(responseData.body.toString(), "AndroidLowLink");
        androidHighLink = extractTagValue(responseData.body.toString(), "AndroidHighLink");

        String advertisement = extractTagValue(responseData.body.toString(), "advertisement");
        if (advertisement != null) {
            // adTag briefly holds the whole ads text, then is overwritten by the tag value, which
            // is null if no tag element matches.
            String ads = extractTagValue(advertisement, "ads");
            adTag = ads;
            if (ads != null) {
                adTag = extractTagValue(ads, "tag");
                adOffset = extractTagValue(ads, "offset");
                if (adTag != null)
                    adTag = adTag.replaceAll("&amp;", "&");
            }
        }
    }

    private String extractTagValue(String str, String tagName) {
        // Only a run of non-whitespace characters between the tags matches, so content with spaces
        // or line breaks, or an empty element, returns null; the first match in the text is used.
        Pattern pattern = Pattern.compile("<" + tagName + ">(\\S+)</" + tagName + ">");
        Matcher matcher = pattern.matcher(str);
        if (matcher.find())
            return matcher.group(1);
        return null;
    }
}
