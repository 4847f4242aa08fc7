/*
 * Lists the rows of ttSendRireki with the newest SendDateTime first. Each row shows its date and a
 * line that joins StoreName and RenrakuHouhou with fixed labels. The cursor is handed to the
 * activity to manage and stays open while the list shows it, and the database helper is closed in
 * onDestroy.
 */
package jp.co.welnerel.sumahona;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

public class SendRirekiActivity extends Activity {

    // The managed cursor reads through this helper's database until the screen is destroyed.
    private ConDB helper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_rireki);

        helper = new ConDB(this);
        // DB取得
        SQLiteDatabase db =  helper.getReadableDatabase();
        
        // CursorAdapter requires a column named _id, hence the alias; the joined text comes back
        // as the Renraku column.
        Cursor c = db.rawQuery("select SendRirekiID as _id, '店舗：' || StoreName || '　連絡方法：' || RenrakuHouhou as Renraku, SendDateTime from ttSendRireki order by SendDateTime DESC", null);
        startManagingCursor(c);
        // 取得したデータ表示にあたって、カーソルアダプタを作成
        ListAdapter adapter =
        		new SimpleCursorAdapter(
        				this,
        				R.layout.row_send_rireki,
                        c,
                        new String[] {"SendDateTime", "Renraku"},
                        new int[] {R.id.row_textview1, R.id.row_textview2});


        
        ListView lv = (ListView) this.findViewById(R.id.listView1);
        
        lv.setAdapter(adapter);
    }



    @Override
    protected void onDestroy() {
        // The managed cursor is closed first, then its database.
        super.onDestroy();
        helper.close();
    }

    public void onClickFinish(View view){
    	
        finish();
 
    }

 
}
