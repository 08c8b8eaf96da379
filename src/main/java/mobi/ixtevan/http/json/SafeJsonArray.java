/*
 * Wraps org.json arrays so nested arrays and objects come back as SafeJsonArray or SafeJsonObject,
 * which carries the SafeJsonObject string rules down to every level. Each nested value is rebuilt
 * by serializing it and parsing the text again, so the returned object is a separate copy. The
 * standard get and opt getters are overridden to go through these safe methods.
 */
package mobi.ixtevan.http.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Returns nested arrays and objects as SafeJsonArray / SafeJsonObject copies
public class SafeJsonArray extends JSONArray
{

    /**
     * Copies the array by parsing its text form; a JSONException from parsing propagates to the
     * caller.
     */
    public SafeJsonArray( JSONArray array ) throws JSONException
    {
        super( array.toString() );
    }


    public SafeJsonArray() {
    }


    /**
     * Calls super explicitly, because calling the overridden getJSONArray here would loop back
     * into this method; an out-of-range index or a non-array value throws.
     */
    public SafeJsonArray getSafeArray( int index ) throws JSONException
    {
        JSONArray array = super.getJSONArray( index );
        return new SafeJsonArray( array );
    }


    /**
     * Returns null when the index is out of range, the value is not an array, or the copy fails to
     * parse; that failure is only printed.
     */
    public SafeJsonArray optSafeArray( int index )
    {
        try
        {
            JSONArray array = super.optJSONArray( index );
            return array == null ? null : new SafeJsonArray( array );
        } catch ( JSONException e )
        {
            e.printStackTrace();
        }
        return null;
    }


    public SafeJsonObject getSafeObject( int index ) throws JSONException
    {
        JSONObject obj = super.getJSONObject( index );
        return new SafeJsonObject( obj );
    }


    public SafeJsonObject optSafeObject( int index )
    {
        try
        {
            JSONObject obj = super.optJSONObject( index );
            return obj == null ? null : new SafeJsonObject( obj );
        } catch ( JSONException e )
        {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public JSONArray getJSONArray( int index ) throws JSONException
    {
        return getSafeArray( index );
    }


    @Override
    public JSONObject getJSONObject( int index ) throws JSONException
    {
        return getSafeObject( index );
    }


    @Override
    public JSONArray optJSONArray( int index )
    {
        return optSafeArray( index );
    }


    @Override
    public JSONObject optJSONObject( int index )
    {
        return optSafeObject( index );
    }

}
