package com.garsalin.diets.view;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.belrino.model.WeightRecordListModel;
import com.belrino.model.WeightRecordModel;
import com.garsalin.diets.common.StaticPreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Weight over time: the last weight records, in the user's unit, drawn as a line chart image
 * that the chart service builds from the URL.
 */
public class LineChart extends BaseChartActivity {

	private static final String TAG = "LineChart";

	/** True while the chart screen is in front, so the retry dialog is not shown on a dead window. */
	public static boolean activityActive = false;

	/**
	 * Only the newest 30 records are drawn. Older ones are dropped after sorting.
	 */
	private static final int MAX_POINTS = 30;
	private static final int MAX_CHART_WIDTH = 1000;
	/**
	 * Upper limit on width times height of the chart image.
	 */
	private static final int MAX_CHART_PIXELS = 300000;

	private WebView chart;
	private TextView message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityActive = true;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.line_chart);

		TextView header = (TextView) findViewById(R.id.header_txt);
		header.setText(getString(R.string.weight_chart));

		message = (TextView) findViewById(R.id.chart_message);
		chart = (WebView) findViewById(R.id.chart_webview);
		chart.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				Log.e(TAG, String.valueOf(description));
				showPageFailedToLoadMessage();
			}
		});

		loadChart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		activityActive = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		activityActive = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		activityActive = false;
	}

	@Override
	public void loadChart() {
		String url = getChartUrl();
		// No records: show the message in place of the chart.
		if (url == null) {
			chart.setVisibility(View.GONE);
			message.setVisibility(View.VISIBLE);
			message.setText(getString(R.string.chart_no_records));
		} else {
			Log.d(TAG, url);
			message.setVisibility(View.GONE);
			chart.setVisibility(View.VISIBLE);
			chart.loadUrl(url);
		}
	}

	/**
	 * Builds the line chart URL of the newest records, oldest first; null when there is nothing
	 * to draw.
	 */
	String getChartUrl() {
		WeightRecordListModel model = BaseActivity.getSerializedWeightRecords(this);
		if (model == null || !model.hasRecords()) {
			return null;
		}

		// A copy, so sorting leaves the model's own list in its order.
		List<WeightRecordModel> records = new ArrayList<WeightRecordModel>(model.getWeightRecords());
		Collections.sort(records, new Comparator<WeightRecordModel>() {
			public int compare(WeightRecordModel a, WeightRecordModel b) {
				return Long.compare(a.getTime(), b.getTime());
			}
		});
		if (records.size() > MAX_POINTS) {
			// subList is a view of the sorted copy that keeps the newest entries. For example, 45
			// records keep the 16th to the 45th.
			records = records.subList(records.size() - MAX_POINTS, records.size());
		}

		String unit = StaticPreferences.getInstance().getWeightUnit(this);
		boolean roundLbs = StaticPreferences.getInstance().getRoundLbs(this);

		StringBuilder data = new StringBuilder();
		// -Float.MAX_VALUE, not Float.MIN_VALUE, which is the smallest positive float and would
		// break on this start value.
		float max = -Float.MAX_VALUE;
		float min = Float.MAX_VALUE;
		for (WeightRecordModel record : records) {
			float weight = StaticPreferences.convertFromKg(unit, record.getWeight(), this, roundLbs);
			if (data.length() > 0) {
				data.append(COMMA);
			}
			data.append(weight);
			max = Math.max(max, weight);
			min = Math.min(min, weight);
		}

		// a margin keeps a flat line off the chart's edges
		float low = (float) Math.floor(min - 1);
		float high = (float) Math.ceil(max + 1);

		SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM");
		String first = dateFormat.format(new Date(records.get(0).getTime()));
		String last = dateFormat.format(new Date(records.get(records.size() - 1).getTime()));

		StringBuilder url = new StringBuilder(CHARTS_BASE_URL);
		url.append("cht=lc");
		url.append("&").append(CHART_SIZE_URL).append(getChartSize());
		url.append("&chd=t:").append(data);
		// chds scales the data between low and high. For example, weights 70.4 to 72.8 give 69 and
		// 74.
		url.append("&chds=").append(low).append(COMMA).append(high);
		url.append("&chco=4CAF50");
		url.append("&chm=o,4CAF50,0,-1,6");
		url.append("&chxt=x,y");
		url.append("&chxl=0:|").append(encode(first)).append("|").append(encode(last));
		// The y axis is labelled only at low and high.
		url.append("|1:|").append(encode(StaticPreferences.parseCovertedWeightChart(unit, low, this)));
		url.append("|").append(encode(StaticPreferences.parseCovertedWeightChart(unit, high, this)));
		return url.toString();
	}

	private String encode(String text) {
		// Spaces in labels such as "3 Mar" become '+' in the query.
		return text.trim().replace(" ", "+");
	}

	private String getChartSize() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int width = Math.min(metrics.widthPixels, MAX_CHART_WIDTH);
		// The image is 4:3, capped at MAX_CHART_PIXELS. A 1000-pixel-wide screen gives 1000x750 =
		// 750000 pixels, so the height drops to 300000 / 1000 = 300. A 480-wide screen stays
		// 480x360.
		int height = width * 3 / 4;
		if (width * height > MAX_CHART_PIXELS) {
			height = MAX_CHART_PIXELS / width;
		}
		return width + "x" + height;
	}
}
