/*
 * Shows a dialog with a single NumberPicker for choosing a year between bounds read from the
 * fragment arguments, starting at the current year, and hands the chosen year to a
 * DatePickerDialog listener.
 */
package mobi.ixtevan.baladiyatibase.utils;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import java.util.Calendar;

import mobi.ixtevan.baladiyatibase.ResourceIds;

public class YearPickerFragment extends DialogFragment {

    private int minYear;
    private int maxYear;
    private DatePickerDialog.OnDateSetListener dateSetListener;

    public void setDateSetListener(DatePickerDialog.OnDateSetListener dateSetListener) {
        this.dateSetListener = dateSetListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        Bundle args = getArguments();
        // Both bounds arrive as strings under "min_year" and "max_year"; a missing key or
        // non-numeric text makes parseInt throw while the dialog is being created.
        minYear = Integer.parseInt(args.getString("min_year"));
        maxYear = Integer.parseInt(args.getString("max_year"));

        Calendar cal = Calendar.getInstance();

        // Inflate layout
        View v = inflater.inflate(ResourceIds.layout.dialog_year_picker, null);
        final NumberPicker picker = (NumberPicker) v.findViewById(ResourceIds.id.picker_year);
        int year = cal.get(Calendar.YEAR);
        picker.setMinValue(minYear);
        picker.setMaxValue(maxYear);
        picker.setValue(year);

        builder.setView(v)
                .setPositiveButton(getResources().getString(ResourceIds.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The listener receives a null view, the picked year, and 0 for both month
                        // and day; setDateSetListener must have been called before OK is pressed,
                        // as there is no null check.
                        dateSetListener.onDateSet(null, picker.getValue(), 0, 0);
                    }
                })
                .setNegativeButton(getResources().getString(ResourceIds.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancels the fragment's own dialog without calling the listener, so the
                        // caller hears nothing on cancel.
                        YearPickerFragment.this.getDialog().cancel();
                    }
                });
        return builder.create();
    }

}
