/*
 * Shows every family member stored in the ttFamily table as a list and routes the user to the
 * other family screens. The list is rebuilt from the database in onResume, so a member saved on
 * the registration screen appears as soon as the user comes back. Tapping a row opens
 * EdtFamilyActivity with that row's FamilyID. The add button opens NewFamilyActivity.
 */
package jp.co.welnerel.sumahona.Family;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import jp.co.welnerel.sumahona.ConDB;
import jp.co.welnerel.sumahona.ConFamily;
import jp.co.welnerel.sumahona.R;

public class LstFamilyActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lst_family);
	}

	/**
	 * The query runs here rather than in onCreate so that the list is reloaded each time this
	 * screen returns to the front.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		//家族一覧
        ConDB helper = new ConDB(this);
        SQLiteDatabase db = helper.getReadableDatabase();
        List<ConFamily> dataList = new ArrayList<ConFamily>();

        String SQLstr = "select FamilyID,Name,Birthday,Photo"
        		      + " from ttFamily"
        		      + " order by Narabi,FamilyID";
        Cursor c = db.rawQuery(SQLstr, null);
        c.moveToFirst();

        // The loop is driven by the row count, so an empty table gives an empty list and the
        // cursor is never read.
        int j = c.getCount();
        for (int i = 0; i < j; i++) {
        	ConFamily cfam = new ConFamily();
        	cfam.setFamilyID(c.getInt(0));

        	cfam.setName(c.getString(1));
        	cfam.setBirthday(c.getString(2));

        	// The Photo blob (JPEG bytes from NewFamilyActivity.onClickSave) is decoded into a
        	// Bitmap once for each row.
        	cfam.setPhoto(
        		BitmapFactory.decodeByteArray(c.getBlob(3), 0, c.getBlob(3).length)
        	);
    		
        	dataList.add(cfam);
            c.moveToNext();
        }
        c.close();
        db.close();
        
        ConFamilyAdapter adapter = new ConFamilyAdapter(this, R.layout.row_lst_family, dataList);
        
        ListView lv = (ListView)findViewById(R.id.listView1);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new ListView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListView listView = (ListView) parent;
                
                // タップされたアイテムを取得します
                ConFamily cfam = (ConFamily) listView.getItemAtPosition(position);
                
                //familyIDをIntentに格納して、詳細画面を起動する
				Intent intent = new Intent(LstFamilyActivity.this, EdtFamilyActivity.class);
                // The detail screen reads the member's integer ID under the key "familyID".
                intent.putExtra("familyID", cfam.getFamilyID());
				startActivity(intent);
            }
        });
	}
	
	//画面を終了して、前の画面に戻る
    public void onClickFinish(View v) {
    	finish();
    }

    //登録画面を呼び出す
    public void onClickAdd(View v) {
    	Intent intent = new Intent(this, NewFamilyActivity.class);
    	startActivity(intent);
    }
    
}
