package mobi.ixtevan.baladiyatibase.utils;

import android.graphics.Color;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;

import java.util.ArrayList;

import mobi.ixtevan.baladiyatibase.R;
import mobi.ixtevan.baladiyatibase.model.PollOption;
import mobi.ixtevan.framework.Framework;
import mobi.ixtevan.framework.feature.typeface.TypefaceFeature;

/**
 * Fills a PieChart with one slice per poll option and fixed display settings. setupChart applies
 * the settings and stores the chart in the static field. It then calls populateChart, which builds
 * the data and reads the context from that field, and finally clears the field and returns the
 * same chart.
 */
public class PieChartHelper {
	/**
	 * setupChart assigns this before calling populateChart, which reads it for the context, and
	 * clears it afterwards so that no chart outlives its screen.
	 */
	private static PieChart chart;

	public static PieChart setupChart(PieChart pieChart,
			ArrayList<PollOption> options) {
		chart = pieChart;

		chart.setUsePercentValues(true);
		chart.setDescription("");

		chart.setExtraOffsets(5, 10, 5, 5);

		chart.setDragDecelerationFrictionCoef(0.95f);

		chart.setDrawHoleEnabled(false);
		chart.setHoleRadius(75);

		chart.setRotationAngle(0);

		chart.setRotationEnabled(false);
		chart.setHighlightPerTapEnabled(true);

		populateChart(options);
		chart = null;
		return pieChart;
	}

	private static void populateChart(ArrayList<PollOption> options) {
		ArrayList<Entry> yVals = new ArrayList<Entry>();
		ArrayList<String> xVals = new ArrayList<String>();
		ArrayList<Integer> colors = new ArrayList<Integer>();
		int i = 0;
		// Each slice's value is the option's answer count and its x index is the option's
		// position; labels are empty strings, so slices show only the percent text.
		for (PollOption option : options) {
			yVals.add(new Entry(Float
					.parseFloat("" + option.getAnswersCount()), i));
			xVals.add("");
			// Color.parseColor throws IllegalArgumentException for a color string it does not
			// accept, which ends the whole setup.
			colors.add(Color.parseColor(option.getColor()));
			i++;
		}

		PieDataSet dataSet = new PieDataSet(yVals, "Savings");
		dataSet.setSelectionShift(5f);
		dataSet.setColors(colors);

		PieData data = new PieData(xVals, dataSet);
		data.setValueFormatter(new PercentFormatter());

		data.setValueTextSize(14f);
		data.setValueTextColor(Color.WHITE);
		data.setValueTypeface(((TypefaceFeature) Framework.getModule(R.id.feature_fonts)).findTypeface(chart.getContext().getString(R.string.font_bold)));
		chart.setData(data);
		// Passing null clears any highlighted slice.
		chart.highlightValues(null);
		chart.getLegend().setEnabled(false);
		chart.invalidate();
	}
}
