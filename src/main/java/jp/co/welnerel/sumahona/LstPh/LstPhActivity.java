/*
 * Lists ttPh rows joined with their family's photo, either for every family or for one family. The
 * chosen FamilyID is read from shared preferences in onCreate. setLstPh rebuilds the list on every
 * onResume and after OK in the family dialog. onClickSelectFamily shows a single-choice dialog in
 * which a pick updates newFamilyID at once, OK saves it and reloads, and Cancel restores the saved
 * value. Tapping a row opens PhActivity with that row's PhID.
 */
package jp.co.welnerel.sumahona.LstPh;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import jp.co.welnerel.sumahona.ConPh2;
import jp.co.welnerel.sumahona.R;

public class LstPhActivity extends Activity {
	private static final String TAG = LstPhActivity.class.getSimpleName();
	private static final String PREF = "sumahona-pref";
	/**
	 * Holds "-1" for no family filter, or otherwise a FamilyID as a decimal string; it is shared
	 * by the query and the dialog.
	 */
	private String		newFamilyID;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lst_ph);
		/*
		 * newFamilyID
		 */
		SharedPreferences pref = getSharedPreferences(PREF, MODE_PRIVATE);
		// Falls back to "-1", which lists every family, when no choice has been saved yet.
		newFamilyID = pref.getString("LstPhFamilyID", "-1");
	}

	@Override
	public void onResume() {
		super.onResume();
		// The list is rebuilt on each resume, so it is current when the user returns from
		// PhActivity.
		setLstPh();
	}

	private void setLstPh() {
		//DBヘルパー生成
		ConDB helper = new ConDB(this);
		SQLiteDatabase db = helper.getReadableDatabase();
		//Listview作成
		List<ConPh2> dataList = new ArrayList<ConPh2>();
		Cursor c;
		// Both queries return the same four columns in the same order, which the indexes 0 to 3
		// below rely on. Rows come newest ChouzaiDate first, with ties broken by AddDateTime.
		if (newFamilyID.equals("-1"))
			c = db.rawQuery("select PhID,ttFamily.photo,StoreName,ChouzaiDate from ttPh inner join ttFamily on ttPh.FamilyID=ttFamily.FamilyID order by ChouzaiDate DESC,AddDateTime DESC", null);
		else
			c = db.rawQuery("select PhID,ttFamily.photo,StoreName,ChouzaiDate from ttPh inner join ttFamily on ttPh.FamilyID=ttFamily.FamilyID where ttPh.FamilyID=" + newFamilyID + " order by ChouzaiDate DESC,AddDateTime DESC", null);
		c.moveToFirst();
		int count=c.getCount();
		// The loop is driven by the row count, so zero rows give an empty list.
		for(int i=0;i<count;i++) {
			ConPh2 cph=new ConPh2();
			/*
			 * PhID,FamilyPhoto,StoreName,ChouzaiDate
			 */
			cph.setPhID(c.getInt(0));
			cph.setFamilyPhoto(BitmapFactory.decodeByteArray(c.getBlob(1), 0, c.getBlob(1).length));
			cph.setStoreName(c.getString(2));
			cph.setChouzaiDate(c.getString(3));
			dataList.add(cph);
			c.moveToNext();
		}
		// The cursor and database can be closed here because every value has already been copied
		// into ConPh2 objects.
		c.close();
		db.close();
		/*
		 * Listview
		 */
		ConPh2Adapter adapter = new ConPh2Adapter(this, R.layout.row_lst_ph, dataList);
		ListView lv = (ListView)findViewById(R.id.listView1);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){
				ListView listView = (ListView) parent;
				ConPh2 item = (ConPh2) listView.getItemAtPosition(position);
				Intent intent = new Intent(LstPhActivity.this, PhActivity.class);
				intent.putExtra("PhID", item.getPhID());
				startActivity(intent);
			}
		});
	}

	public void onClickFinish(View view) {
		finish();
	}

	public void onClickSelectFamily(View view) {
		//DBヘルパー生成
		ConDB helper = new ConDB(this);
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor csr = db.rawQuery("select FamilyID,Name from ttFamily order by Narabi,FamilyID", null);
		csr.moveToFirst();
		// One extra slot is kept for the leading no-filter entry. For example, three families give
		// 4 entries: index 0 maps to "-1", and indexes 1 to 3 hold the families in Narabi, then
		// FamilyID order.
		int cnt=csr.getCount()+1;
		String[] item_list=new String[cnt];
		final String[] id_list=new String[cnt];
		for (int i=0;i<cnt;i++) {
			if (i==0) {
				item_list[i]="全員";
				id_list[i]="-1";
			} else {
				// The cursor moves only in this branch, so entry i reads family row i-1.
				item_list[i]=csr.getString(1);
				id_list[i]=String.valueOf(csr.getInt(0));
				csr.moveToNext();
			}
		}
		csr.close();
		db.close();
		// itemid stays -1 when the saved ID matches no entry, so the dialog opens with nothing
		// checked.
		int itemid=-1;
		for (int i=0;i<cnt;i++) {
			if (newFamilyID.equals(id_list[i])) {
				itemid=i;
				break;
			}
		}
		new AlertDialog.Builder(this)
		.setTitle("家族")//　ダイアログのタイトル
		     .setSingleChoiceItems(item_list, itemid, new DialogInterface.OnClickListener(){
		    public void onClick(DialogInterface dialog, int whichButton){
		    	// The field changes as soon as an entry is tapped, before OK or Cancel.
		    	newFamilyID=id_list[whichButton];
		    }
		   })
		  .setPositiveButton("OK", new DialogInterface.OnClickListener(){
		    public void onClick(DialogInterface dialog, int whichButton){
			    SharedPreferences pref = getSharedPreferences(PREF, MODE_PRIVATE);
				SharedPreferences.Editor e = pref.edit();
			    e.putString("LstPhFamilyID", newFamilyID);
			    // commit writes synchronously, so the setting is saved before the list reloads.
			    e.commit();
				setLstPh();
		    }
		   })
		   .setNegativeButton("キャンセル", new DialogInterface.OnClickListener(){
		    // Re-reading the saved value undoes the pick made in the dialog.
		    public void onClick(DialogInterface dialog, int whichButton){
		    	/* User clicked Cancel */
		    	newFamilyID = getSharedPreferences(PREF, MODE_PRIVATE).getString("LstPhFamilyID", "-1");
		    }})
		   .show();
	}
}
