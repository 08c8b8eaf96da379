/*
 * Holds the texts and link of a confirm prompt, read with SafeJsonObject.optString so a missing
 * key or "null" text becomes ""; onResult uses it for the update dialog.
 */
package mobi.ixtevan.http.json.dialog;

import mobi.ixtevan.http.json.SafeJsonObject;

public class ConfirmDialogData
{

    public String type;
    public String title;
    public String message;
    public String ok;
    public String cancel;
    public String url;

    public ConfirmDialogData( SafeJsonObject obj )
    {
        type = obj.optString( "type" );
        title = obj.optString( "title" );
        message = obj.optString( "message" );
        ok = obj.optString( "ok" );
        cancel = obj.optString( "cancel" );
        url = obj.optString( "url" );
    }
}
