/*
 * Holds an action dialog's texts and a back flag read from a SafeJsonObject; handleResponse shows
 * the texts and passes back to closeScreen.
 */
package mobi.ixtevan.http.json.dialog;

import mobi.ixtevan.http.json.SafeJsonObject;

public class ErrorDialogData
{

    public boolean back;
    public String type;
    public String title;
    public String message;
    public String ok;

    public ErrorDialogData( SafeJsonObject obj )
    {
        // Only a value of 1 sets back; 0, 2 or a missing key give false.
        back = obj.optInt( "back" , 0 ) == 1;
        type = obj.optString( "type" );
        title = obj.optString( "title" );
        message = obj.optString( "message" );
        ok = obj.optString( "ok" );
    }
}
