/*
 * Uses the base inbox details screen with no changes.
 */
package mobi.ixtevan.baladiyetzoukmosbeh.activity;

import mobi.ixtevan.baladiyatibase.activity.InboxDetailsActivityBase;

public class InboxDetailsActivity extends InboxDetailsActivityBase {
}
