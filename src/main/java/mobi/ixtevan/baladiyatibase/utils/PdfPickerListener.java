/*
 * Callback pair for PdfPickerView's two buttons.
 */
package mobi.ixtevan.baladiyatibase.utils;

/**
 * Told when the file picker's close or download button is pressed.
 */
public interface PdfPickerListener {
	void onClose();

	void onDownload();
}
