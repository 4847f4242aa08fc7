/*
 * Draws a month grid with previous and next buttons, and fills the activity's list with records
 * whose ChouzaiDate falls in the shown month or on the tapped day. set() is the entry point: it
 * stores the year and month in the shared preferences and redraws the title, weekday labels and
 * the 6×7 day cells. It then queries the month and, if CalDay holds a day, that day as well.
 * Tapping a day stores it and re-queries only that day, while dataListMonth keeps marking every
 * day that has records. setActivity must be called before set, because the preferences, database
 * and list view are all reached through the activity.
 */
package jp.co.welnerel.sumahona.Calendar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.welnerel.sumahona.ConDB;
import jp.co.welnerel.sumahona.ConPh2;
import jp.co.welnerel.sumahona.LstPh.ConPh2Adapter;
import jp.co.welnerel.sumahona.LstPh.PhActivity;
import jp.co.welnerel.sumahona.R;

public class CalendarView extends LinearLayout {

	private static final String TAG = CalendarView.class.getSimpleName();
	private static final String PREF = "sumahona-pref";


	private static final int WEEKDAYS = 7;
	/**
	 * Six rows are always enough, since at most 6 leading blanks plus 31 days fill 37 of the 42
	 * cells.
	 */
	private static final int MAX_WEEK = 6;

	/**
	 * Weeks start on Sunday.
	 */
	private static final int BEGINNING_DAY_OF_WEEK = Calendar.SUNDAY;

	/**
	 * Text color for the current date's cell, applied in setDays.
	 */
	private static final int TODAY_COLOR = Color.RED;

	/**
	 * setBgWhite gives this background to the selected day (mDay), not to the current date.
	 */
	private static final int TODAY_BACKGROUND_COLOR = Color.parseColor("#FF82DEFF");

	/**
	 * Background for days that have at least one record in dataListMonth.
	 */
	private static final int PH_BACKGROUND_COLOR = Color.parseColor("#E0D0C9");

	private static final int DEFAULT_COLOR = Color.DKGRAY;

	private static final int DEFAULT_BACKGROUND_COLOR = Color.TRANSPARENT;

	/**
	 * Set through setActivity; every preference, database and list access in this view goes
	 * through it.
	 */
	private CalendarActivity mCalendarActivity;
	
	private TextView mTitleView;
	private LinearLayout mWeekLayout;
	/**
	 * Holds the six row layouts from createDayViews. Each row has seven day TextViews that setDays
	 * and setBgWhite reuse for every month.
	 */
	private ArrayList<LinearLayout> mWeeks = new ArrayList<LinearLayout>();
	/**
	 * The selected day of the month. 0 means no day is selected, and setList then queries the
	 * whole month.
	 */
	private int mDay;
	private int mYear;
	/**
	 * One-based month (1–12), unlike the zero-based month that set takes.
	 */
	private int mMonth;
	/**
	 * The records now in the list: the whole month's when mDay is 0, otherwise only the selected
	 * day's.
	 */
	private List<ConPh2> dataList;

	/**
	 * The month's records, replaced only by a month query. setBgWhite uses them to mark days.
	 */
	private List<ConPh2> dataListMonth;


	@SuppressLint("SimpleDateFormat")
	public CalendarView(Context context, AttributeSet attrs) {
		// Builds only the empty view tree; the cells stay blank until set fills them.
		super(context, attrs);
		
		setOrientation(VERTICAL);

		createTitleView(context);
		createWeekViews(context);
		createDayViews(context);

	}

	public CalendarView(Context context) {
		this(context, null);
	}

	
	
	/**
	 * タイトル生成
	 * 
	 * @param context
	 */
	private void createTitleView(Context context) {
		// dipの変換
		float scaleDensity = context.getResources().getDisplayMetrics().density;


		LinearLayout mTitleLayout = new LinearLayout(context);

		mTitleLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		ImageButton leftbtn = new ImageButton(context);
		leftbtn.setImageResource(R.drawable.ic_action_previous_item);
		leftbtn.setBackgroundColor(Color.TRANSPARENT);

		LayoutParams layoutParam=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
		leftbtn.setLayoutParams(layoutParam);

		

		leftbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
		
				// 前月へ移動
				SharedPreferences pref = mCalendarActivity.getSharedPreferences(PREF, Context.MODE_PRIVATE);
				SharedPreferences.Editor e = pref.edit();
				
				// Clearing the stored day makes the new month open with no day selected.
				e.putString("CalDay", "0");//キーと値のセット
				e.commit();
				// mMonth is 1–12, so going back from January wraps to December of the previous
				// year. One is then subtracted because set takes 0–11, so January 2015 gives
				// set(2014, 11).
				int pYear = mYear;
				int pMonth = mMonth-1;
				if(mMonth == 1){
					pYear = mYear - 1;
					pMonth = 12;
				}
				
				CalendarView.this.set(pYear, pMonth - 1);
				
			}
		});
		mTitleLayout.addView(leftbtn);
		
		
		
		
		
		
		
		mTitleView = new TextView(context);
		mTitleView.setGravity(Gravity.CENTER_HORIZONTAL);
		// setTextSize takes sp, which the density already scales.
		mTitleView.setTextSize(14);
		// Padding is in pixels, so 16 dp is multiplied by the display density.
		mTitleView.setPadding(0, 0, 0, (int) (16 * scaleDensity));
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Weight 1 lets the title take all the width left between the two buttons.
		llp.weight = 1;
		mTitleView.setLayoutParams(llp);

		mTitleLayout.addView(mTitleView);


		ImageButton rightbtn = new ImageButton(context);
		rightbtn.setImageResource(R.drawable.ic_action_next_item);
		rightbtn.setBackgroundColor(Color.TRANSPARENT);


		rightbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				
				SharedPreferences pref = mCalendarActivity.getSharedPreferences(PREF, Context.MODE_PRIVATE);
				SharedPreferences.Editor e = pref.edit();
				
				e.putString("CalDay", "0");//キーと値のセット
				e.commit();
				int pYear = mYear;
				int pMonth = mMonth+1;
				// December wraps to January of the next year, so December 2014 gives set(2015, 0).
				if(mMonth == 12){
					pYear = mYear + 1;
					pMonth = 1;
				}
				
				CalendarView.this.set(pYear, pMonth - 1);
				
			}
		});
		rightbtn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
		mTitleLayout.addView(rightbtn);

		addView(mTitleLayout);
	}



	/**
	 * 曜日行ラベルの生成
	 * 
	 * @param context
	 */
	private void createWeekViews(Context context) {
		// dipの変換
		float scaleDensity = context
				.getResources()
				.getDisplayMetrics().density;

		mWeekLayout = new LinearLayout(context);

		Calendar calendar = Calendar.getInstance();
		// １週目の日を取得
		calendar.set(Calendar.DAY_OF_WEEK, BEGINNING_DAY_OF_WEEK);

		for (int i = 0; i < WEEKDAYS; i++) {
			TextView textView = new TextView(context);
			textView.setGravity(Gravity.CENTER);
			textView.setPadding(0, 0, (int) (4 * scaleDensity), 0);
			// Width 0 with weight 1 splits the row into seven equal columns. setWeeks fills in the
			// label text later.
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			llp.weight = 1;
			mWeekLayout.addView(textView, llp);
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		addView(mWeekLayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 日ラベルの生成
	 * 
	 * @param context
	 */
	private void createDayViews(Context context) {
		float scaleDensity = context
				.getResources()
				.getDisplayMetrics().density;

		// １週間のライン
		for (int i = 0; i < MAX_WEEK; i++) {
			LinearLayout weekLine = new LinearLayout(context);
			mWeeks.add(weekLine);
			// 1日ごとの日付テキスト
			for (int j = 0; j < WEEKDAYS; j++) {
				TextView dayView = new TextView(context);
				dayView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
				dayView.setPadding(0, (int) (4 * scaleDensity),
						(int) (4 * scaleDensity), 0);
				dayView.setTextSize(12);
				dayView.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						TextView w = (TextView)v;
						Log.d("TAG","dayView:" + w.getText());
						
						// Blank cells hold a single space, so only numbered days respond to a tap.
						if(!w.getText().equals(" ")){
							SharedPreferences pref = mCalendarActivity.getSharedPreferences(PREF, Context.MODE_PRIVATE);
							SharedPreferences.Editor e = pref.edit();
							e.putString("CalDay", w.getText().toString());//キーと値のセット
							e.commit();
							// The cell text is the day number, so tapping "7" lists only records
							// dated the 7th.
							mDay = Integer.valueOf(w.getText().toString());
							// mDay is not 0 here, so setList leaves dataListMonth alone. The
							// month's day marks stay while the list narrows to one day.
							CalendarView.this.setList();
							CalendarView.this.setBgWhite();
						}
					}
				});
				
				LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
						0, (int) (48 * scaleDensity));
				llp.weight = 1;
				weekLine.addView(dayView, llp);
			}
			addView(weekLine, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	

	/**
	 * Recolors every numbered cell in three steps. Each gets the plain background, then the record
	 * color if any month record falls on that day, then the selected-day color on top. A month
	 * query must already have filled dataListMonth.
	 */
	private void setBgWhite(){

		// 行ループ

		for (int i = 0; i < MAX_WEEK; i++) {
			LinearLayout weekLine = mWeeks.get(i);

			for (int j = 0; j < WEEKDAYS; j++) {
				TextView dayView = (TextView) weekLine.getChildAt(j);
				dayView.setBackgroundColor(DEFAULT_BACKGROUND_COLOR);
				if (!dayView.getText().equals(" ")) {
				
					for(ConPh2 cph:dataListMonth){
						
						// Characters 8–9 of a yyyy-MM-dd date are the day, so "2014-03-05" gives
						// "05". The cell text is padded to match, so cell "5" compares as "05".
						String cDay = cph.getChouzaiDate().substring(8, 10);
						if(cDay.equals(pad(Integer.valueOf(dayView.getText().toString())))){
							dayView.setBackgroundColor(PH_BACKGROUND_COLOR);
							break;
						}else{
							dayView.setBackgroundColor(DEFAULT_BACKGROUND_COLOR);
						}
						
					}
					// No cell shows 0, so this applies only after a day is chosen, and it
					// overrides the record color.
					if (mDay == Integer.valueOf(dayView.getText().toString())) {
						dayView.setBackgroundColor(TODAY_BACKGROUND_COLOR);
					}

				}
			}
		}
	}


	/**
	 * 引数に指定した年、月のカレンダーを画面に設定します
	 * 
	 * @param year
	 *            年
	 * @param month
	 *            月（0が1月）
	 */
	public void set(int year, int month) {

		// month arrives as 0–11 and is kept as 1–12 in mMonth. mDay is reset so the first query
		// below covers the whole month.
		mYear = year;
		mMonth = month+1;
		mDay = 0;
		
		SharedPreferences pref = mCalendarActivity.getSharedPreferences(PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor e = pref.edit();
		
		e.putString("CalYear", String.valueOf(mYear));//キーと値のセット
		e.putString("CalMonth", String.valueOf(mMonth));//キーと値のセット
		e.commit();


		setTitle(year, month);
		setWeeks();
		setDays(year, month);
		
		// The month query must come first, because setList refreshes dataListMonth only when mDay
		// is 0, and setBgWhite needs it.
		setList();
		
		setBgWhite();
	
		

		SharedPreferences pref1 = mCalendarActivity.getSharedPreferences(PREF, Context.MODE_PRIVATE);
		
		// A stored day survives set, for example after returning from a record screen, so that
		// day's list and highlight come back. The arrow buttons clear CalDay to "0" before calling
		// set.
		if(!pref1.getString("CalDay","0").equals("0")){
			mDay = Integer.valueOf(pref1.getString("CalDay","0"));				

			setList();
			
			setBgWhite();
		}

	}

	public void setActivity(CalendarActivity calendarActivity) {
		mCalendarActivity = calendarActivity;	
	}

	@SuppressWarnings("deprecation")
	private void setList(){
        ConDB helper = new ConDB(mCalendarActivity);
        // DB取得
        SQLiteDatabase db = helper.getReadableDatabase();

		dataList = new ArrayList<ConPh2>();
		
		
		String sYear = String.valueOf(mYear);
		// strftime('%m') and '%d' give two digits, so month and day are zero-padded before
		// comparing; month 3 becomes "03".
		String sMonth = pad(mMonth);					
		String sDay = pad(mDay);

		Log.d("TAG","sYear:" + sYear + "mMonth:" + mMonth);
		SharedPreferences pref = mCalendarActivity.getSharedPreferences(PREF, Context.MODE_PRIVATE);
		String familyID = pref.getString("LstPhFamilyID", "-1");

		Cursor c;
		// Chooses one of four queries: whole month or a single day, each for all members ("-1") or
		// for one family ID. All are ordered by ChouzaiDate, then AddDateTime.
		if(mDay == 0){
			if(familyID.equals("-1")){
				c = db.rawQuery("select PhID,ttFamily.photo,StoreName,ChouzaiDate from ttPh inner join ttFamily on ttPh.FamilyID=ttFamily.FamilyID where strftime('%Y',ChouzaiDate)='"+ sYear + "' and strftime('%m',ChouzaiDate)='" + sMonth  + "' order by ChouzaiDate,AddDateTime", null);
			}else{
				c = db.rawQuery("select PhID,ttFamily.photo,StoreName,ChouzaiDate from ttPh inner join ttFamily on ttPh.FamilyID=ttFamily.FamilyID where ttPh.familyID=" + familyID + " and strftime('%Y',ChouzaiDate)='"+ sYear + "' and strftime('%m',ChouzaiDate)='" + sMonth  + "' order by ChouzaiDate,AddDateTime", null);
			}
		}else{
			if(familyID.equals("-1")){
				c = db.rawQuery("select PhID,ttFamily.photo,StoreName,ChouzaiDate from ttPh inner join ttFamily on ttPh.FamilyID=ttFamily.FamilyID where strftime('%Y',ChouzaiDate)='"+ sYear + "' and strftime('%m',ChouzaiDate)='" + sMonth  + "' and strftime('%d',ChouzaiDate)='" + sDay  + "' order by ChouzaiDate,AddDateTime", null);
			}else{
				c = db.rawQuery("select PhID,ttFamily.photo,StoreName,ChouzaiDate from ttPh inner join ttFamily on ttPh.FamilyID=ttFamily.FamilyID where ttPh.familyID=" + familyID + " and strftime('%Y',ChouzaiDate)='"+ sYear + "' and strftime('%m',ChouzaiDate)='" + sMonth  + "' and strftime('%d',ChouzaiDate)='" + sDay  + "' order by ChouzaiDate,AddDateTime", null);
			}
		}
		c.moveToFirst();
		int count = c.getCount();
		for (int i = 0; i < count; i++) {

			ConPh2 cph = new ConPh2();
	
			cph.setPhID(c.getInt(0));
			// Decodes each row's family photo blob into a Bitmap for the list row.
			cph.setFamilyPhoto(BitmapFactory.decodeByteArray(c.getBlob(1), 0, c.getBlob(1).length));
			cph.setStoreName(c.getString(2));
			cph.setChouzaiDate(c.getString(3));
			dataList.add(cph);
			c.moveToNext();

		}
		
		c.close();
		db.close();
		

		// Only a month query replaces dataListMonth, so after a day is tapped the day marks still
		// use the full month's records.
		if(mDay == 0){
			dataListMonth = dataList;
		}


		// Each call builds a new adapter over dataList and attaches it to the activity's
		// listView1.
		ConPh2Adapter adapter = new ConPh2Adapter(mCalendarActivity, R.layout.row_lst_ph, dataList);

		ListView lv = (ListView) mCalendarActivity.findViewById(R.id.listView1);


		lv.setAdapter(adapter);
		
		
	    
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		    
		        // ListViewをdownUpCast
		        ListView listView = (ListView) parent;
		     
		        ConPh2 item = (ConPh2) listView.getItemAtPosition(position);


            	Intent intent = new Intent(mCalendarActivity,
                        PhActivity.class);
            	// The detail screen receives the tapped record's PhID.
            	intent.putExtra("PhID", item.getPhID());
            
                mCalendarActivity.startActivity(intent);

		    }
		});
		
		
	}

    /**
     * Zero-pads to two digits to match strftime output, so 5 gives "05" and 12 gives "12".
     */
    private static String pad(int c) {
        if (c >= 10)
          return String.valueOf(c);
        else
          return "0" + String.valueOf(c);
      }


	@SuppressLint("SimpleDateFormat")
	private void setTitle(int year, int month) {
		// Formats the 1st of the shown month with the format_month_year string resource.
		Calendar targetCalendar = getTargetCalendar(year, month);
		String formatString = mTitleView.getContext().getString(
				R.string.format_month_year);
		SimpleDateFormat formatter = new SimpleDateFormat(formatString);
		mTitleView.setText(formatter.format(targetCalendar.getTime()));
	}

	@SuppressLint("SimpleDateFormat")
	private void setWeeks() {
		// Moves to the Sunday of the current week, then formats seven consecutive days with "E".
		// This gives the locale's short weekday names from Sunday to Saturday.
		Calendar week = Calendar.getInstance();
		// １週目の日を取得
		week.set(Calendar.DAY_OF_WEEK, BEGINNING_DAY_OF_WEEK);
		// 曜日用日付フォーマット
		SimpleDateFormat weekFormatter = new SimpleDateFormat(
				"E");

		for (int i = 0; i < WEEKDAYS; i++) {
			TextView textView = (TextView) mWeekLayout.getChildAt(i);
			textView.setText(weekFormatter.format(week.getTime()));
			week.add(Calendar.DAY_OF_MONTH, 1);
		}
	}

	/**
	 * 日段の設定
	 * 
	 * @param year
	 * @param month
	 */
	private void setDays(int year, int month) {
		Calendar targetCalendar = getTargetCalendar(year, month);
		// For example, a 31-day month starting on Saturday skips 6 cells. Day 1 sits alone in the
		// first row, and day 31 ends up in the sixth row.
		int skipCount = getSkipCount(targetCalendar);
		int lastDay = targetCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);

		//1日のカウンター
		int dayCounter = 1;

		Calendar todayCalendar = Calendar.getInstance();
		int todayYear = todayCalendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based like the month parameter, so the two compare directly.
		int todayMonth = todayCalendar.get(Calendar.MONTH);
		int todayDay = todayCalendar.get(Calendar.DAY_OF_MONTH);

		// 行ループ

		for (int i = 0; i < MAX_WEEK; i++) {
			LinearLayout weekLine = mWeeks.get(i);
			weekLine.setBackgroundColor(DEFAULT_BACKGROUND_COLOR);
			// 列ループ
			for (int j = 0; j < WEEKDAYS; j++) {
				TextView dayView = (TextView) weekLine.getChildAt(j);

				// 最初の週の月初より前は空白
				if ((i == 0) && (skipCount > 0)) {
					dayView.setText(" ");
					skipCount--;
				} else {
					// 月末を過ぎたら空白
					if (lastDay < dayCounter) {
						dayView.setText(" ");
					} else {
						dayView.setText(String.valueOf(dayCounter));


						// 今日の日付は赤字・太字で表示
						boolean isToday;
						if (todayYear == year && todayMonth == month && todayDay == dayCounter ) {
							isToday = true;
						} else {
							isToday = false;
						}
						// Both branches set the color and typeface because cells are reused across
						// months and would otherwise keep an earlier bold red.
						if (isToday) {
							dayView.setTextColor(TODAY_COLOR);
							dayView.setTypeface(null, Typeface.BOLD);
						} else {
							dayView.setTextColor(DEFAULT_COLOR);
							dayView.setTypeface(null, Typeface.NORMAL);
						}
						dayCounter++;
					}
				}
			}
		}
	}

	/**
	 * DAY_OF_WEEK runs 1 (Sunday) to 7. With weeks starting Sunday the blanks are weekday - 1,
	 * e.g. a month starting Wednesday (4) gives 3. The first branch applies only when
	 * BEGINNING_DAY_OF_WEEK is later than that weekday, which never happens with Sunday.
	 */
	private int getSkipCount(Calendar targetCalendar) {
		// 入力された日付の日の曜日を取得
		int firstDayOfWeekOfMonth = targetCalendar.get(Calendar.DAY_OF_WEEK);

		int skipCount;
		if (BEGINNING_DAY_OF_WEEK > firstDayOfWeekOfMonth) {
			skipCount = firstDayOfWeekOfMonth - 1 + WEEKDAYS;
		} else {
			skipCount = firstDayOfWeekOfMonth - 1;
		}
		return skipCount;
	}

	private Calendar getTargetCalendar(int year, int month) {

		//値のリセット
		Calendar targetCalendar = Calendar.getInstance();
		// clear() empties every field so the time fields default to zero. DAY_OF_WEEK and
		// getActualMaximum then refer to the 1st of the given month.
		targetCalendar.clear();
		targetCalendar.set(Calendar.YEAR, year);
		targetCalendar.set(Calendar.MONTH, month);
		targetCalendar.set(Calendar.DAY_OF_MONTH, 1);
		return targetCalendar;
	}


}
