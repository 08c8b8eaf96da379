/*
 * Inflates its layout into itself and wires the close and download buttons to an optional
 * listener. The list shows whatever adapter the caller sets, and no selection is kept here.
 */
package mobi.ixtevan.baladiyatibase.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import mobi.ixtevan.baladiyatibase.R;

/**
 * Full-screen overlay listing a news item's files, with a close and a download button. The
 * buttons only report to the listener; the caller removes the overlay.
 */
public class PdfPickerView extends RelativeLayout {

	private ListView listView;
	private PdfPickerListener listener;

	public PdfPickerView(Context context) {
		super(context);
		// attachToRoot true puts the layout's views under this view, so the findViewById calls
		// below find them. A layout missing any of the three ids throws a NullPointerException
		// here.
		LayoutInflater.from(context).inflate(R.layout.view_pdf_picker, this, true);
		listView = (ListView) findViewById(R.id.pdf_picker_list);
		// Taps on the dimmed background must not reach the screen below.
		setClickable(true);
		findViewById(R.id.pdf_picker_close).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps before setListener, or after it is set to null, do nothing.
				if (listener != null) {
					listener.onClose();
				}
			}
		});
		findViewById(R.id.pdf_picker_download).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onDownload();
				}
			}
		});
	}

	public void setListener(PdfPickerListener listener) {
		this.listener = listener;
	}

	public void setListAdapter(ListAdapter adapter) {
		// The adapter goes straight to the list and is not kept here.
		listView.setAdapter(adapter);
	}
}
