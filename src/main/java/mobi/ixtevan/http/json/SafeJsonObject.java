/*
 * Extends org.json objects so nested arrays and objects are returned as reparsed SafeJsonArray or
 * SafeJsonObject copies, and string reads turn any text equal to "null", in any letter case, into
 * an empty string. The overridden getJSONArray, getJSONObject and opt variants forward to the safe
 * methods, which reach the base class through super so they do not recurse. The dialog data
 * classes read their fields through optString here.
 */
package mobi.ixtevan.http.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Returns nested arrays and objects as safe copies and reads "null" strings as empty
public class SafeJsonObject extends JSONObject
{

    public SafeJsonObject()
    {
    }


    public SafeJsonObject( String json ) throws JSONException
    {
        super( json );
    }


    /**
     * Copies obj by parsing its text form, so later edits to either object do not reach the other.
     */
    public SafeJsonObject( JSONObject obj ) throws JSONException
    {
        super( obj.toString() );
    }


    public SafeJsonArray getSafeArray( String key ) throws JSONException
    {
        JSONArray array = super.getJSONArray( key );
        return new SafeJsonArray( array );
    }


    /**
     * Null when the key is missing, the value is not an array, or reparsing fails; that failure is
     * only printed.
     */
    public SafeJsonArray optSafeArray( String key )
    {
        try
        {
            JSONArray array = super.optJSONArray( key );
            return array == null ? null : new SafeJsonArray( array );
        } catch ( JSONException e )
        {
            e.printStackTrace();
        }
        return null;
    }


    public SafeJsonObject getSafeObject( String key ) throws JSONException
    {
        JSONObject obj = super.getJSONObject( key );
        return new SafeJsonObject( obj );
    }


    public SafeJsonObject optSafeObject( String key )
    {
        try
        {
            JSONObject obj = super.optJSONObject( key );
            return obj == null ? null : new SafeJsonObject( obj );
        } catch ( JSONException e )
        {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String getString( String key ) throws JSONException
    {
        // Example: a stored "NULL" returns "", while "nil" comes back unchanged; a missing key
        // still throws from super.
        return super.getString( key ).equalsIgnoreCase( "null" ) ? "" : super.getString( key );
    }


    @Override
    public String optString( String key )
    {
        return super.optString( key ).equalsIgnoreCase( "null" ) ? "" : super.optString( key );
    }


    @Override
    public String optString( String key, String fallback )
    {
        // The fallback goes through the same check, so optString("k", "null") on a missing key
        // yields "".
        return super.optString( key, fallback ).equalsIgnoreCase( "null" ) ? "" : super.optString( key, fallback );
    }

    @Override
    public JSONArray getJSONArray( String key ) throws JSONException
    {
        return getSafeArray( key );
    }


    @Override
    public JSONObject getJSONObject( String key ) throws JSONException
    {
        return getSafeObject( key );
    }


    @Override
    public JSONArray optJSONArray( String key )
    {
        return optSafeArray( key );
    }


    @Override
    public JSONObject optJSONObject( String key )
    {
        return optSafeObject( key );
    }

}
