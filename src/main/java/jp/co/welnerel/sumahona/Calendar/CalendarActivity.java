/*
 * Shows the calendar screen and keeps its state in the shared "sumahona-pref" preferences.
 * onCreate resets the stored year and month to the current month and clears the stored day.
 * onResume rebuilds the CalendarView from those stored values. The family dialog saves a chosen
 * family ID, which CalendarView reads when it queries records. CalendarView writes the shown year,
 * month and day back to the same preferences, so returning from another screen redraws the month
 * and day last shown.
 */
package jp.co.welnerel.sumahona.Calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;

import java.util.Calendar;

import jp.co.welnerel.sumahona.ConDB;
import jp.co.welnerel.sumahona.R;

public class CalendarActivity extends Activity {
    @SuppressWarnings("unused")
	private static final String TAG = CalendarActivity.class.getSimpleName();
    
	private static final String PREF = "sumahona-pref";
	/**
	 * Holds the family ID picked in the dialog before it is confirmed; "-1" is the all-members
	 * entry. OK copies it to the LstPhFamilyID preference, and Cancel reloads it from there.
	 */
	private String newFamilyID;	

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        
        setContentView(R.layout.activity_calendar);


		
		//今月の初期作成
	    Calendar calendar = Calendar.getInstance();

	    int year = calendar.get(Calendar.YEAR);
	    // Calendar.MONTH is zero-based, so one is added here because the preferences store months
	    // as 1–12.
	    int monthOfYear = calendar.get(Calendar.MONTH) + 1;

		SharedPreferences pref = getSharedPreferences(PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor e = pref.edit();
		
		e.putString("CalYear", String.valueOf(year));
		e.putString("CalMonth", String.valueOf(monthOfYear));
		// A stored day of "0" means no day is selected, so the view starts by listing the whole
		// month.
		e.putString("CalDay", "0");//キーと値のセット
		e.commit();


		newFamilyID = pref.getString("LstPhFamilyID", "-1");

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to this screen, so a month or day chosen before opening a record is
        // shown again.
        setCalendar();

    }

    private void setCalendar() {
		CalendarView calendarView = (CalendarView) findViewById(R.id.Calendar1);
		// The view must have the activity before set is called, because set reaches the
		// preferences, database and list view through it.
		calendarView.setActivity(this);

		SharedPreferences pref = getSharedPreferences(PREF, Context.MODE_PRIVATE);
		int year = Integer.valueOf(pref.getString("CalYear", "2014")); 
		int monthOfYear = Integer.valueOf(pref.getString("CalMonth", "1")); 
		// The stored month is 1–12 but set takes 0–11, so a stored "3" becomes set(year, 2).
		calendarView.set(year, monthOfYear - 1);

    }
    
    public void onClickFinish(View view){
 
        finish();
 
    }
    
    
    public void onClickSelectFamily(View view){

        ConDB helper = new ConDB(this);
        // DB取得
        SQLiteDatabase db =  helper.getReadableDatabase();

        Cursor csr = db.rawQuery("select FamilyID,Name from ttFamily order by Narabi,FamilyID", null);
        csr.moveToFirst();
        
        // Adds one slot for the all-members entry at index 0, so database row k lands at index k +
        // 1.
        int cnt = csr.getCount() + 1;//add All option.
                
        String[] item_list = new String[cnt];
        final String[] id_list = new String[cnt];
        
        // At index 0 the cursor is neither read nor moved, so the first database row is read at
        // index 1.
        for(int i = 0; i < cnt; i++){
        	if(i == 0){
        		item_list[i] = "全員";
        		id_list[i] = "-1";
        	}else{
	            item_list[i] = csr.getString(1);
	            id_list[i] = String.valueOf(csr.getInt(0));
	            csr.moveToNext();
        	}
        }

        csr.close();
        db.close();
        
        // Stays -1 when the current ID matches no entry, which opens the dialog with nothing
        // checked.
        int itemid = -1;
        
        for(int i = 0; i < cnt; i++){

        	if(newFamilyID.equals(id_list[i])){
        		itemid = i;
        		break;
        	}
        }
        
        new AlertDialog.Builder(this)
        .setTitle("家族")
        .setSingleChoiceItems(item_list, itemid, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which){
            	
            	// Only remembers the choice; nothing is saved until OK is pressed.
            	newFamilyID = id_list[which];
            }
        })
        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which){
            	 
            	SharedPreferences pref = getSharedPreferences(PREF, Context.MODE_PRIVATE);
				SharedPreferences.Editor e = pref.edit();
				e.putString("LstPhFamilyID",newFamilyID);//キーと値のセット
				e.commit();
            	
						// Redraws the stored month so the list and the day marks use the new
						// family filter.
						setCalendar();
            	

            }
        })
        .setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which){
            	            	
            	newFamilyID = getSharedPreferences(PREF, Context.MODE_PRIVATE).getString("LstPhFamilyID", "-1");
            
            }
        })
        .show();

    }
        
    

}
