/*
 * Tests the history tables and the Goal, History and Chart tabs. Records are written straight into
 * the database and read back through the hour, day and month statistic tables as sorted
 * key-to-value strings. Tabs are checked by tapping them and reading list rows, or by drawing the
 * chart and counting pixels of one colour. setUp builds the main activity first, and the test then
 * takes the database helper from the activity base. Native graphics mode makes the drawn pixels
 * real.
 */
package com.lanratra.ibraceletplus.dup;

import static com.lanratra.ibraceletplus.dup.ScreensTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lanratra.ibraceletplus.dup.theme.dup.DupChartView;
import com.lanratra.ibraceletplus.dup.theme.dup.DupMainActivity;
import com.lanratra.ibraceletplus.dup.theme.dup.DupSleepTasksView;
import com.lanratra.ibraceletplus.dup.utils.AuthDevicesSessionManager;
import com.lanratra.ibraceletplus.dup.utils.BleDeviceItem;
import com.lanratra.ibraceletplus.dup.utils.CommonAttributes;
import com.lanratra.ibraceletplus.dup.utils.IBraceletplusSQLiteHelper;
import com.lanratra.ibraceletplus.dup.utils.SleepHistoryItem;
import com.lanratra.ibraceletplus.dup.utils.SportHistoryItem;
import com.lanratra.ibraceletplus.dup.utils.SysUtils;
import com.lanratra.ibraceletplus.dup.widget.ChartEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The band's history as the database keeps it and the Goal, History and Chart tabs show it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HistoryTest {
	private static final int DAILY = CommonAttributes.history_date_daily;
	private static final int SLEEP = CommonAttributes.history_date_sleep;
	/**
	 * Dates are built from this value once per test, so a test running across midnight would mix
	 * two days.
	 */
	private final LocalDate today = LocalDate.now();
	private Activity activity;
	private IBraceletplusSQLiteHelper db;

	@Before
	public void setUp() {
		AuthDevicesSessionManager.authDevices.clear();
		activity = Robolectric.buildActivity(DupMainActivity.class).setup().get();
		db = BleFragmentActivity.iBraceletplusHelper;
	}

	@Test
	public void historyRecordsSumPerHourDayAndMonthWithSleepStages() {
		// an earlier value for 10:00, then the same records synced twice: each counts once
		record("2023-11-30 10:00", DAILY, 999);
		// Writing everything twice shows that a record for the same time and type replaces the
		// earlier one rather than adding to it. The later 50 at 10:00 likewise replaces the
		// earlier 999.
		for (int sync = 0; sync < 2; sync++) {
			for (int m = 0; m < 6; m++) {
				// Six records of 100 steps in one hour sum to 600 for that hour's key.
				record("2023-11-30 09:" + m + "0", DAILY, 100);
			}
			record("2023-11-30 10:00", DAILY, 50);
			record("2023-11-30 23:00", DAILY, 7);
			// Stage by value: 31 is awake (>30); 30 and 21 are extremely light (>20); 20 and 11
			// are light (>10); 10 is deep. At 600 s each this gives 600/1200/1200/600.
			int[] night = {31, 30, 21, 20, 11, 10};
			for (int m = 0; m < 6; m++) {
				record("2023-11-30 23:" + m + "0", SLEEP, night[m]);
			}
			// Values 0 and 5 are both deep, so the next day gets two deep records, 1200 s.
			record("2023-12-01 00:00", SLEEP, 0);
			record("2023-12-01 00:10", SLEEP, 5);
			record("2023-12-01 00:00", DAILY, 300);
			record("2023-12-01 23:50", DAILY, 200);
			record("2023-12-02 08:00", DAILY, 1000);
		}
		// The hour table uses only daily records. The sleep records in the same hours add nothing
		// to these sums.
		assertEquals("{2023-11-30 09=600, 2023-11-30 10=50, 2023-11-30 23=7}",
				steps("sport_history_statistic_hour", "2023-11-30", "2023-12-01"));
		// the day view: a date and the next date on hour keys leaves out the next day
		assertEquals("{2023-12-01 00=300, 2023-12-01 23=200}",
				steps("sport_history_statistic_hour", "2023-12-01", "2023-12-02"));
		// Day sums: 600 + 50 + 7 = 657 for the first day and 300 + 200 = 500 for the next.
		assertEquals("{2023-11-30=657, 2023-12-01=500, 2023-12-02=1000}",
				steps("sport_history_statistic_day", "2023-11-30", "2023-12-02"));
		// the year view "yyyy-01".."yyyy-12" holds December
		assertEquals("{2023-11=657, 2023-12=1500}", steps("sport_history_statistic_month", "2023-01", "2023-12"));
		SportHistoryItem day = IBraceletplusSQLiteHelper.getSportHistoryByDate(db, "2023-12-01", DAILY);
		assertEquals(500, day.getStep());
		// A day's distance uses the same calcDistance as live steps, here applied to 500.
		assertEquals(BleFragmentActivity.calcDistance(500), day.getDistance());
		SportHistoryItem empty = IBraceletplusSQLiteHelper.getSportHistoryByDate(db, "2023-11-29", DAILY);
		// A day with no records yields an item with all zeros rather than null.
		assertEquals("0 0 0", empty.getStep() + " " + empty.getDistance() + " " + empty.getCalorie());

		// awake/extremely light/light/deep seconds: >30, >20, >10, else; 600 s a record
		assertEquals("{2023-11-30 23=600/1200/1200/600}",
				sleep("sleep_history_statistic_hour", "2023-11-30", "2023-12-01"));
		assertEquals("{2023-11-30=600/1200/1200/600, 2023-12-01=0/0/0/1200}",
				sleep("sleep_history_statistic_day", "2023-11-30", "2023-12-01"));
		assertEquals("{2023-11=600/1200/1200/600, 2023-12=0/0/0/1200}",
				sleep("sleep_history_statistic_month", "2023-01", "2023-12"));
	}

	@Test
	public void runningDataAndTheStoredBandRoundTrip() {
		IBraceletplusSQLiteHelper other = new IBraceletplusSQLiteHelper(activity, CommonAttributes.APP_DBNAME, null,
				CommonAttributes.APP_DBVER);
		// The default passed in comes back while the key has never been stored.
		assertEquals("4000", IBraceletplusSQLiteHelper.getRunningData(db, "goal_step", "4000"));
		IBraceletplusSQLiteHelper.addRunningData(db, "goal_step", "6000");
		IBraceletplusSQLiteHelper.addRunningData(db, "goal_step", "8000");
		IBraceletplusSQLiteHelper.addRunningData(db, CommonAttributes.P_USER_PASSPORT, "passport-1");
		// A second helper on the same database file sees the latest value, so the second add
		// replaced the first.
		assertEquals("8000", IBraceletplusSQLiteHelper.getRunningData(other, "goal_step", null));
		assertEquals("passport-1", IBraceletplusSQLiteHelper.getRunningData(other, "", null));

		assertNull(IBraceletplusSQLiteHelper.getBleDeviceInfo(db).getBleDeviceAddress());
		IBraceletplusSQLiteHelper.insertDeviceInfoData(db, "Band A", "AA:BB:CC:DD:EE:01");
		IBraceletplusSQLiteHelper.insertDeviceInfoData(db, "Band B", "AA:BB:CC:DD:EE:02");
		// Inserting a second band replaces the first, so only Band B is read back.
		BleDeviceItem band = IBraceletplusSQLiteHelper.getBleDeviceInfo(other);
		assertEquals("Band B AA:BB:CC:DD:EE:02", band.getBleDeviceName() + " " + band.getBleDeviceAddress());
		IBraceletplusSQLiteHelper.deleteDeviceInfoData(db, "");
		assertNull(IBraceletplusSQLiteHelper.getBleDeviceInfo(other).getBleDeviceAddress());
		// Only the extra helper is closed; the shared one belongs to the activity base.
		other.close();
	}

	@Test
	public void goalTabListsTheFiveGoalsOfTodayWithLiveStepsAndTheNight() {
		// The stored daily records for today sum to 2000, but the steps row below must show the
		// live value 5000 stored as temp_running_data_step.
		record(today + " 08:00", DAILY, 1000);
		record(today + " 08:10", DAILY, 1000);
		IBraceletplusSQLiteHelper.addRunningData(db, "temp_running_data_step", "5000");
		// Twenty-four sleep records run from 01:00 to 04:50. At 600 s each they make 14400 s, four
		// hours, which is why the sleep row reads 4 and 0.
		for (int i = 0; i < 24; i++) {
			record(today + String.format(" %02d:%d0", 1 + i / 6, i % 6), SLEEP, 5 + i);
		}
		click(R.id.radio_goal);
		ListView list = activity.findViewById(R.id.lv_goal);
		assertEquals(View.VISIBLE, list.getVisibility());
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			titles.append(rowText(list, i, R.id.tvTitle)).append(';');
		}
		assertEquals(activity.getString(R.string.daily_activity) + ";" + activity.getString(R.string.daily_step) + ";"
				+ activity.getString(R.string.daily_distance) + ";" + activity.getString(R.string.daily_calorie) + ";"
				+ activity.getString(R.string.daily_sleep) + ";", titles.toString());
		assertEquals("5000", rowText(list, 1, R.id.tvTitleData));
		assertEquals(activity.getString(R.string.dup_sleep_today_message, 4, 0), rowText(list, 4, R.id.tvTitleData));
	}

	@Test
	public void historyCalendarDayShowsItsGoalsStepsBackAndReturns() {
		// Picks day 1 of the current month, or day 2 when today is the 1st, so the chosen day is
		// never today.
		LocalDate day = today.withDayOfMonth(today.getDayOfMonth() == 1 ? 2 : 1);
		record(day + " 10:00", DAILY, 1234);
		record(day.minusDays(1) + " 10:00", DAILY, 777);
		IBraceletplusSQLiteHelper.addRunningData(db, "temp_running_data_step", "5000");
		click(R.id.radio_history);
		View calendar = activity.findViewById(R.id.ll_history_calendar);
		View detail = activity.findViewById(R.id.ll_history_calendar_detail);
		ListView list = activity.findViewById(R.id.lv_goal_history);
		// The calendar marks a day with steps and leaves an empty day plain.
		View card = activity.findViewById(R.id.historyCalendarCard);
		assertNotNull(find(card, String.valueOf(day.getDayOfMonth())).getBackground());
		// The following day has no records, so its calendar cell has no background.
		assertNull(find(card, String.valueOf(day.getDayOfMonth() + 1)).getBackground());

		tapDay(day);
		assertEquals(View.VISIBLE, detail.getVisibility());
		assertEquals(View.GONE, calendar.getVisibility());
		assertEquals(5, list.getAdapter().getCount());
		// For a day other than today the steps row shows the stored sum, 1234, not the live 5000.
		assertEquals("1234", rowText(list, 1, R.id.tvTitleData));
		// The previous-page control steps back one day, whose stored steps are 777.
		click(R.id.llHistoryDetailPrePage);
		assertEquals("777", rowText(list, 1, R.id.tvTitleData));

		click(R.id.llBack);
		assertEquals(View.GONE, detail.getVisibility());
		assertEquals(View.VISIBLE, calendar.getVisibility());
		tapDay(day);
		// The detail title returns to the calendar just as the back control does.
		click(R.id.llHistoryDetailTitle);
		assertEquals(View.GONE, detail.getVisibility());
		assertEquals(View.VISIBLE, calendar.getVisibility());
	}

	@Test
	public void sleepChartOfASyncedNightHasBars() {
		new AuthDevicesSessionManager().addDevice(TestBand.ADDRESS);
		TestBand band = new TestBand();
		TestBand.bind();
		((DupMainActivity) activity).reconnect();
		band.acceptConnection();
		click(R.id.radio_chart);
		click(R.id.ll_history_sleep);
		// a quiet daily hour: read as type 1 it would pass for deep sleep
		for (int m = 0; m < 6; m++) {
			// Six type 0 records of 5 steps from 08:00 to 08:50 today, each ended by the 0x3F
			// frame, must leave the sleep chart with no sleep-coloured pixels in day and month
			// views.
			band.notify(0xF3, 8, 0x31, 0, today.getYear() - 2000, today.getMonthValue(), today.getDayOfMonth(), 8, m * 10, 0, 5);
		}
		band.notify(0xF3, 0, 0x3F);
		int sleepBar = R.color.sport_second_axis_x_data_chart_sleep_total;
		assertEquals(0, chartPixels(sleepBar));
		click(R.id.ll_history_month);
		assertEquals(0, chartPixels(sleepBar));

		for (int i = 0; i < 12; i++) {
			// Twelve type 1 records from 01:00 to 02:50 today form a night; after the end frame
			// both month and day views draw sleep bars.
			band.notify(0xF3, 8, 0x31, 1, today.getYear() - 2000, today.getMonthValue(), today.getDayOfMonth(),
					1 + i / 6, i % 6 * 10, 0, 5);
		}
		band.notify(0xF3, 0, 0x3F);
		assertTrue(chartPixels(sleepBar) > 0);
		click(R.id.ll_history_day);
		assertTrue(chartPixels(sleepBar) > 0);
	}

	@Test
	public void stepChartShowsTheStoredStepsPerDayMonthAndYear() {
		// Six records of 1000 steps in one hour today must draw bars in the day, month and year
		// views.
		for (int m = 0; m < 6; m++) {
			record(today + " 08:" + m + "0", DAILY, 1000);
		}
		// getMonthDes is given a zero-based month, hence the −1 on the one-based month value.
		String month = activity.getString(SysUtils.getMonthDes(today.getMonthValue() - 1));
		String year = String.valueOf(today.getYear());
		TextView label = activity.findViewById(R.id.tv_history_date);
		int bar = R.color.sport_second_axis_x_data_chart_running_activity;

		click(R.id.radio_chart);
		assertTrue(chartPixels(bar) > 0);
		assertEquals(activity.getString(R.string.chart_nav_day_format, String.format("%02d", today.getDayOfMonth()),
				month, year), label.getText().toString());
		click(R.id.ll_history_month);
		assertTrue(chartPixels(bar) > 0);
		assertEquals(activity.getString(R.string.chart_nav_month_format, month, year), label.getText().toString());
		click(R.id.ll_history_year);
		assertTrue(chartPixels(bar) > 0);
		assertEquals(activity.getString(R.string.chart_nav_year_format, year), label.getText().toString());
	}

	@Test
	public void mainPageSleepRingCountsTheNightFrom18To18() throws Exception {
		// The night runs from 18:00 to 18:00, so today's 12:00 record falls outside it. The 20:00
		// record and next day's 05:00 record count: two records of 600 s give 00:20.
		record(today + " 12:00", SLEEP, 5);
		record(today + " 20:00", SLEEP, 5);
		record(today.plusDays(1) + " 05:00", SLEEP, 5);
		// A fresh main activity is built so its sleep ring is filled from the records just
		// written.
		Activity main = Robolectric.buildActivity(DupMainActivity.class).setup().get();
		Field count = DupSleepTasksView.class.getDeclaredField("mCount");
		count.setAccessible(true);
		assertEquals("00:20", count.get(main.findViewById(R.id.sleep_tasks_view)));
	}

	@Test
	public void aChartWithoutLabelsOrDatesDrawsWithoutTheTooltip() {
		ChartEntity entity = new ChartEntity();
		entity.scale = 1;
		entity.row_height = 100;
		entity.map = new HashMap<>();
		entity.mapSleep = new HashMap<>();
		entity.wList = Arrays.asList(today.toString(), today.plusDays(1).toString());
		DupChartView chart = new DupChartView(activity, entity);
		// The touch at x 100 is followed by a check for red, the colour counted as the tooltip.
		// None may appear, first when the lists hold only dates and then when both lists are
		// empty.
		chart.setTouchPos(100);
		assertEquals(0, pixels(chart, R.color.red));

		entity.wList = new ArrayList<>();
		entity.hList = new ArrayList<>();
		chart = new DupChartView(activity, entity);
		chart.setTouchPos(100);
		assertEquals(0, pixels(chart, R.color.red));
	}

	private void record(String date, int type, int step) {
		IBraceletplusSQLiteHelper.insertSportHistory(db, type, date, step);
	}

	private String steps(String table, String start, String end) {
		// A TreeMap sorts the keys so the printed string has a fixed order to compare against.
		Map<String, Integer> sums = new TreeMap<>();
		for (Map.Entry<String, SportHistoryItem> e : IBraceletplusSQLiteHelper.getSportHistory(db, table, DAILY,
				start, end).getAlHistoryItem().entrySet()) {
			sums.put(e.getKey(), e.getValue().getStep());
		}
		return sums.toString();
	}

	private String sleep(String table, String start, String end) {
		Map<String, String> stages = new TreeMap<>();
		for (Map.Entry<String, SleepHistoryItem> e : IBraceletplusSQLiteHelper.getSleepHistory(db, table, SLEEP,
				start, end).getAlHistoryItem().entrySet()) {
			SleepHistoryItem s = e.getValue();
			// Each sleep item prints as awake/extremely light/light/deep seconds.
			stages.put(e.getKey(), s.getmAwake() + "/" + s.getmExtremelyLight() + "/" + s.getmLight() + "/" + s.getmDeep());
		}
		return stages.toString();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		TestBand.idle();
	}

	private String rowText(ListView list, int position, int id) {
		// The row is built from the adapter with no recycled view, so the text reflects the
		// adapter's data at this moment.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private void tapDay(LocalDate day) {
		// The calendar cell is found by its visible text, the day-of-month number.
		View cell = find(activity.findViewById(R.id.historyCalendarCard), String.valueOf(day.getDayOfMonth()));
		cell.performClick();
		TestBand.idle();
	}

	/** Draws the chart the Chart tab shows and counts the pixels of one colour. */
	private int chartPixels(int colorId) {
		return pixels(((ViewGroup) activity.findViewById(R.id.lay_chart)).getChildAt(0), colorId);
	}

	/** Draws a chart 480 pixels wide and counts the pixels of one colour. */
	private int pixels(View chart, int colorId) {
		// The width is fixed at exactly 480 px, and the unspecified height lets the chart choose
		// its own.
		chart.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		chart.layout(0, 0, chart.getMeasuredWidth(), chart.getMeasuredHeight());
		Bitmap bitmap = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
		chart.draw(new Canvas(bitmap));
		// Pixels are compared as exact ARGB values, so blended edge pixels are not counted; the
		// tests only compare counts with zero.
		int color = activity.getColor(colorId);
		int count = 0;
		for (int y = 0; y < bitmap.getHeight(); y++) {
			for (int x = 0; x < bitmap.getWidth(); x++) {
				if (bitmap.getPixel(x, y) == color) {
					count++;
				}
			}
		}
		return count;
	}
}
