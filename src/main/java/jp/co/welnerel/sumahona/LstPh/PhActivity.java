/*
 * Shows one stored medication record, chosen by the PhID extra, and lets the user edit or delete
 * it. Each time the screen resumes, onResume reads the record's header row, its detail lines and
 * its images from SQLite. It passes the comma-separated detail lines through a switch on record
 * number that builds a ConPh tree of ConPhDoctor groups, each holding ConPhRP groups, each holding
 * ConPhInfo items, then walks that tree to inflate rows into qrph_list and adds thumbnails to
 * new_images_list. setFamily and setRoundImage fill the header with the linked family member's
 * name and a circular photo, and onClickEdit picks an edit screen by input type or deletes the
 * record from all three tables.
 */
package jp.co.welnerel.sumahona.LstPh;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.welnerel.sumahona.ConDB;
import jp.co.welnerel.sumahona.ConFamily;
import jp.co.welnerel.sumahona.ConPh;
import jp.co.welnerel.sumahona.ConPh2;
import jp.co.welnerel.sumahona.ConPhDoctor;
import jp.co.welnerel.sumahona.ConPhInfo;
import jp.co.welnerel.sumahona.ConPhRP;
import jp.co.welnerel.sumahona.R;

public class PhActivity extends Activity {

	private static final String PREF = "sumahona-pref";
	private static final String TAG = PhActivity.class.getSimpleName();

	/**
	 * Raw detail lines in PhDetailID order; the record loop never parses the entry at index 0.
	 */
	private List<String> phDetails;
	private LinearLayout mContainerView;
	private LinearLayout mContainerView2;
	/**
	 * Parallel to phImages: entry i is the database ID of bitmap i, so both lists are filled in
	 * the same loop and must stay index-aligned.
	 */
	private List<Integer> phImageIDs;
	private List<Bitmap> phImages;

	/**
	 * Header values from ttPh; setFamily reads its FamilyID and onClickEdit reads its InputType,
	 * so it must be loaded before either runs.
	 */
	private ConPh2 conph2;
	/**
	 * Tree built from the detail lines in onResume and read back to render the rows.
	 */
	private ConPh conph;
	/**
	 * Record key from the launching intent; 0 when the extra is absent.
	 */
	private int phID;
	/**
	 * Formatted date from the record-5 line and pharmacy name from the record-11 line, kept from
	 * the latest parse.
	 */
	private String chouzaidate = "";
	private String storename = "";

	private TextView tvName;
	private ImageView ivPhoto;

	/**
	 * Pairs an inflated image row with its bitmap.
	 */
	class EditItem {
		LinearLayout layout; // レイアウト
		Bitmap bmap; // イメージ
		List<View> fields = new ArrayList<View>(); // 各フィールド
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// Only the ID is read here; all loading happens in onResume, so the screen is rebuilt
		// after returning from the edit screen.
		phID = intent.getIntExtra("PhID", 0);

	}

	@Override
	public void onResume(){
		super.onResume();

		// Re-inflating the layout on every resume replaces the previous view tree, so the rows
		// added below never pile up across resumes.
		setContentView(R.layout.activity_ph);

		//レイアウト取得
		conph2 = new ConPh2();
		phDetails = new ArrayList<String>();
		mContainerView = (LinearLayout)findViewById(R.id.qrph_list);
		this.ivPhoto = (ImageView) this.findViewById(R.id.imageview_family_photo);
		this.tvName = (TextView) this.findViewById(R.id.textview_family_name);

		// データベース接続
		ConDB helper = new ConDB(PhActivity.this);
		SQLiteDatabase db = helper.getReadableDatabase();

		// Only the first matching row is read, and the result of moveToFirst is not checked, so a
		// ttPh row for phID must exist.
		Cursor c = db.rawQuery("select FamilyID,ChouzaiDate,StoreName,InputType from ttPh where PhID=" + String.valueOf(phID), null);
		c.moveToFirst();
		for( int i = 0; i < 1; i++ ){
			conph2.setPhID(phID);
			conph2.setFamilyID(c.getInt(0));
			conph2.setChouzaiDate(c.getString(1));
			conph2.setStoreName(c.getString(2));
			conph2.setInputType(c.getInt(3));

			c.moveToNext();
		}
		// Needs conph2's FamilyID set above and tvName/ivPhoto found earlier; it opens its own
		// database connection.
		setFamily();

		// Ordering by PhDetailID keeps the lines in stored order, which the grouping below depends
		// on: each 281/291 attaches to the latest 201, and each 301 closes the current
		// prescription group.
		Cursor csr = db.rawQuery("select PhData from ttPhDetail where PhID=" + String.valueOf(phID) + " order by PhDetailID", null);
		csr.moveToFirst();
		int cnt = csr.getCount();
		Log.d(TAG, "行数：" + cnt);
		for( int i = 0; i < cnt; i++ ){
			Log.d(TAG, csr.getString(0));
			phDetails.add(csr.getString(0));
			csr.moveToNext();
		}

		mContainerView2 = (LinearLayout)findViewById(R.id.new_images_list);
		phImageIDs = new ArrayList<Integer>();
		phImages = new ArrayList<Bitmap>();

		Cursor cimg = db.rawQuery("select PhImageID,PhImage from ttPhImage where PhID=" + String.valueOf(phID) + " order by PhImageID", null);
		cimg.moveToFirst();
		int cntimg = cimg.getCount();
		for( int i = 0; i < cntimg; i++ ){
			phImageIDs.add(cimg.getInt(0));
			phImages.add( BitmapFactory.decodeByteArray ( cimg.getBlob(1), 0, cimg.getBlob(1).length ));
			cimg.moveToNext();
		}

		// All cursors and the database are closed before rendering; everything below works on the
		// in-memory lists.
		c.close();
		csr.close();
		cimg.close();
		db.close();

		conph = new ConPh();
		conph.onCreate();
		// Builder state for the tree: the open doctor group, the open prescription group and the
		// drug item waiting to be attached; each is flushed into its parent when a later record
		// closes it.
		ConPhDoctor cpdoc = null;
		ConPhRP cprp = null;
		ConPhInfo cpinfo = null;

		for( int i = 0; i < phDetails.size(); i++ ){

			Log.d(TAG, phDetails.get(i) );
			String line = phDetails.get(i);
			// A plain split drops trailing empty columns, so a line that ends in commas yields
			// fewer entries than it has fields.
			String[] col = line.split(",");
			// The first detail line is skipped entirely.
			if(i != 0)
			{
				// The first column is the record number that selects the branch; lines with any
				// other number are ignored.
				int cNo = Integer.valueOf(col[0]);
				if(cNo == 5)
				{
					conph.setRec5(line);
					Log.d(TAG, String.valueOf(col[1].length()));
					String str;
					// A value starting with 1 or 2 is read as a four-digit year: characters 0-3,
					// 4-5 and 6-7 become year/month/day.
					if (col[1].substring(0,1).equals("1") || col[1].substring(0,1).equals("2")) {
						str = col[1].substring(0,4) + "/" + col[1].substring(4,6) + "/" + col[1].substring(6,8);
					} else {
						// Otherwise characters 1-2 are added to the offset for the leading letter,
						// e.g. letter H with digits 05 gives 5 + 1988 = 1993, and characters 3-4
						// and 5-6 give month and day. Any other letter leaves seireki empty, so
						// the result begins with "/".
						String gengou = col[1].substring(0,1);
						String nen = col[1].substring(1,3);
						String seireki = "";
						if (gengou.equals("R")) {
							seireki = String.valueOf(Integer.valueOf(nen) + 2018);
						} else if (gengou.equals("H")) {
							seireki = String.valueOf(Integer.valueOf(nen) + 1988);
						} else if (gengou.equals("S")) {
							seireki = String.valueOf(Integer.valueOf(nen) + 1925);
						} else if (gengou.equals("T")) {
							seireki = String.valueOf(Integer.valueOf(nen) + 1911);
						} else if (gengou.equals("M")) {
							seireki = String.valueOf(Integer.valueOf(nen) + 1867);
						}
						str = seireki + "/" + col[1].substring(3,5) + "/" + col[1].substring(5,7);
					}
					// Labels and values are appended as pairs; the render loop relies on both
					// lists having the same length and order.
					conph.setLabels("調剤日");
					conph.setLabelValues(str);
					chouzaidate = str;
				}
				else if(cNo == 11)
				{
					conph.setRec11(line);
					conph.setLabels("薬局名");
					conph.setLabelValues(col[1]);
					storename = col[1];
				}
				else if(cNo == 15)
				{
					conph.setRec15(line);
					conph.setLabels("薬剤師名");
					conph.setLabelValues(col[1]);
				}
				else if(cNo == 51)
				{
					conph.setRec51(line);
					conph.setLabels("病院名");
					conph.setLabelValues(col[1]);
				}
				else if(cNo == 55)
				{
					// A 55 closes the previous doctor group: the pending prescription group goes
					// into it, it goes into conph, and a new group starts with this line.
					if(cprp != null)
					{
						Log.d(TAG, "処方RP追加");
						cpdoc.setPhRPs(cprp);
						cprp = null;
					}
					if(cpdoc != null)
					{
						Log.d(TAG, "処方医師情報追加");
						conph.setRec55s(cpdoc);
					}
					Log.d(TAG, "新規処方医師情報");
					cpdoc = new ConPhDoctor();
					cpdoc.onCreate();
					cpdoc.setRec55(line);
				}
				else if(cNo == 201)
				{
					// A 201 begins a new drug item. If no doctor group is open, one is created
					// with an empty 55 line, which later suppresses the doctor-name row.
					if(cpdoc != null)
					{
						Log.d(TAG, "処方医師情報あり");
					}
					else
					{
						Log.d(TAG, "新規処方医師情報");
						cpdoc = new ConPhDoctor();
						cpdoc.onCreate();
						cpdoc.setRec55("");
					}
					// A prescription group that already has its 301 line is finished, so it is
					// flushed and a fresh group starts; a group still waiting for its 301 keeps
					// collecting items.
					if(cprp != null )
					{
						Log.d(TAG, "処方RP情報あり");
						if(!cprp.getRec301().equals(""))
						{
							Log.d(TAG, "処方RP追加");
							cpdoc.setPhRPs(cprp);
							Log.d(TAG, "新規処方RP情報");
							cprp = new ConPhRP();
							cprp.onCreate();
						}
					}
					else
					{
						Log.d(TAG, "新規処方RP情報");
						cprp = new ConPhRP();
						cprp.onCreate();
					}

					// The previous drug item is attached to the current group before the new one
					// replaces it.
					if(cpinfo != null)
					{
						Log.d(TAG, "薬品情報追加");
						cprp.setPhInfos(cpinfo);
					}
					Log.d(TAG, "新規薬品情報");
					cpinfo = new ConPhInfo();
					cpinfo.onCreate();
					cpinfo.setRec201(line);

				}
				else if(cNo == 281)
				{
					// 281 and 291 lines attach to the most recent 201 item.
					cpinfo.setRec281s(line);
				}
				else if(cNo == 291)
				{
					cpinfo.setRec291s(line);
				}
				else if(cNo == 301)
				{
					// A 301 ends the group's drug list: the pending item is attached and cleared,
					// so the next 201 sees the 301 and opens a new group.
					if(cpinfo != null)
					{
						Log.d(TAG, "薬品情報追加");
						cprp.setPhInfos(cpinfo);
						cpinfo = null;
					}
					cprp.setRec301(line);
				}
				else if(cNo == 311)
				{
					// 311 and 391 lines attach to the current prescription group.
					cprp.setRec311s(line);
				}
				else if(cNo == 391)
				{
					cprp.setRec391s(line);
				}
				else if(cNo == 401)
				{
					// 401 and 501 first close any open groups, so all doctor data is in conph
					// before these trailing sections.
					if(cprp != null)
					{
						Log.d(TAG, "処方RP追加");
						cpdoc.setPhRPs(cprp);
						cprp = null;
					}
					if(cpdoc != null)
					{
						Log.d(TAG, "処方医師情報追加");
						conph.setRec55s(cpdoc);
						cpdoc = null;
					}
					conph.setRec401s(line);
				}
				else if(cNo == 501)
				{
					if(cprp != null)
					{
						Log.d(TAG, "処方RP追加");
						cpdoc.setPhRPs(cprp);
						cprp = null;
					}
					if(cpdoc != null)
					{
						Log.d(TAG, "処方医師情報追加");
						conph.setRec55s(cpdoc);
						cpdoc = null;
					}
					conph.setRec501s(line);
				}
			}
		}

		// Flush whatever groups are still open after the last line.
		if(cprp != null)
		{
			Log.d(TAG, "処方RP追加");
			cpdoc.setPhRPs(cprp);
		}
		if(cpdoc != null)
		{
			Log.d(TAG, "処方医師情報追加");
			conph.setRec55s(cpdoc);
		}

		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		// One row per label/value pair: the first row gets the top-rounded panel, the last the
		// bottom-rounded one, middle rows the flat panel. With a single label only the top style
		// applies.
		int rowcnt1 = conph.getLabels().size();
		for(int i = 0; i < rowcnt1; i++)
		{
			//First Layout
			View itemView = inflater.inflate(R.layout.row_new_qrph1, null);
			// set background And layparam (after inflate)
			if(i == 0)
			{
				itemView.setBackgroundResource(R.drawable.flat_panel_radius_top);
			}
			else if(i == rowcnt1-1)
			{
				itemView.setBackgroundResource(R.drawable.flat_panel_radius_bottom);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT
						);
				// The -1 top margin overlaps neighbouring panels by one pixel so their borders do
				// not double.
				lp.setMargins(0,-1,0,0);
				itemView.setLayoutParams(lp);
			}
			else
			{
				itemView.setBackgroundResource(R.drawable.flat_panel);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT
						);
				lp.setMargins(0,-1,0,0);
				itemView.setLayoutParams(lp);
			}
			// set Txtview And value
			TextView tv1 = (TextView)itemView.findViewById(R.id.row_new_qrph1_tv1);
			tv1.setText(conph.getLabels().get(i));

			TextView tv2 = (TextView)itemView.findViewById(R.id.row_new_qrph1_tv2);
			tv2.setText(conph.getLabelValues().get(i));

			mContainerView.addView(itemView, mContainerView.getChildCount());
		}

		//Doctor information

		List<ConPhDoctor> lstPhDoc = conph.getRec55s();
		int phdoccnt = lstPhDoc.size();
		// For each doctor group: an optional name row, then each prescription group's item rows,
		// its 301 row and its 391 row.
		for(int i = 0; i < phdoccnt; i++)
		{
			ConPhDoctor phdoc = lstPhDoc.get(i);
			//if docrec exist, set doctorname
			if(!phdoc.getRec55().equals(""))
			{
				Log.d(TAG, "55");
				View itemView = inflater.inflate(R.layout.row_new_qrph2, null);
				TextView tv1 = (TextView)itemView.findViewById(R.id.row_new_qrph2_tv1);
				// set doctor name
				String line = phdoc.getRec55();
				String[] col = line.split(",");
				Log.d(TAG, String.valueOf(col.length));

				// Two columns give the name from column 1; otherwise column 2 and column 1 are
				// joined with a full-width space.
				if(col.length == 2) // 項目が1つのみ
				{
					tv1.setText(col[1]);
				}
				else
				{
					tv1.setText(col[2] + "　" + col[1]);
				}

				mContainerView.addView(itemView, mContainerView.getChildCount());
			}

			List<ConPhRP> lstPhRP = phdoc.getPhRPs();
			int phrpcnt = lstPhRP.size();
			for(int s = 0; s < phrpcnt; s++)
			{
				ConPhRP phrp = lstPhRP.get(s);
				List<ConPhInfo> lstPhInfo = phrp.getPhInfos();
				int phinfocnt = lstPhInfo.size();
				//thirdRec layout
				for(int j = 0; j < phinfocnt; j++)
				{
					ConPhInfo phinfo = lstPhInfo.get(j);
					View itemView = inflater.inflate(R.layout.row_new_qrph3, null);
					//first set background
					if(j == 0)
					{
						// The first item of each prescription group opens a rounded panel. Later
						// groups get a 20-pixel gap; the first group of a doctor with no name row
						// gets 20dp instead.
						itemView.setBackgroundResource(R.drawable.flat_panel_radius_top);
						if(s>0)
						{
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.WRAP_CONTENT
									);
							lp.setMargins(0,20,0,0);
							itemView.setLayoutParams(lp);
						}
						else
						{
							if(phdoc.getRec55().equals(""))
							{
								// Converts 20dp to pixels with rounding, e.g. density 3.0 gives
								// (int)(60 + 0.5) = 60.
								float scale = getBaseContext().getResources().getDisplayMetrics().density;
								int hTextView = (int) (20 * scale + 0.5f);
								LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT,
										LinearLayout.LayoutParams.WRAP_CONTENT
										);
								lp.setMargins(0,hTextView,0,0);
								itemView.setLayoutParams(lp);
							}
						}
					}
					else
					{
						itemView.setBackgroundResource(R.drawable.flat_panel);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT
								);
						lp.setMargins(0,-1,0,0);
						itemView.setLayoutParams(lp);
					}

					// set data
					String[] str1 = phinfo.getRec201().split(",");
					TextView tv1 = (TextView)itemView.findViewById(R.id.row_new_qrph3_tv1);
					tv1.setText(str1[2]);

					Log.d(TAG, "201薬品名");
					// コード種別が2～4なら薬品情報画面へのリンクにする
					if(str1[5].equals("2") || str1[5].equals("3") || str1[5].equals("4"))
					{
						// Link rows pass the name (column 2), code (column 6) and code type
						// (column 5) to PhInfoActivity; the listener captures str1 for that row.
						tv1.setTextColor(Color.rgb(0, 122, 255));

						itemView.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								Intent intent = new Intent(PhActivity.this, PhInfoActivity.class);

								intent.putExtra("phname", str1[2]);
								intent.putExtra("phcode", str1[6]);
								intent.putExtra("phcodetype", str1[5]);

								PhActivity.this.startActivity(intent);
							}
						});
					}

					TextView tv2 = (TextView)itemView.findViewById(R.id.row_new_qrph3_tv2);
					// Columns 3 and 4 are joined with no separator.
					tv2.setText(str1[3] + str1[4]);

					Log.d(TAG, "201数量単位");

					// Collects column 2 of every 281 line, then every 291 line, joined with
					// newlines.
					String stv3 = "";
					List<String> lst281s = phinfo.getRec281s();
					int cnt281 = lst281s.size();
					for(int z = 0; z < cnt281; z++)
					{
						String[] col = lst281s.get(z).split(",");
						if(stv3.equals(""))
						{
							stv3 = col[2];
						}
						else
						{
							stv3 = stv3 + "\n" + col[2];
						}
					}

					List<String> lst291s = phinfo.getRec291s();
					int cnt291 = lst291s.size();
					for(int x = 0; x < cnt291; x++)
					{
						String[] col = lst291s.get(x).split(",");
						if(stv3.equals(""))
						{
							stv3 = col[2];
						}
						else
						{
							stv3 = stv3 + "\n" + col[2];
						}
					}

					TextView tv3 = (TextView)itemView.findViewById(R.id.row_new_qrph3_tv3);
					if(!stv3.equals(""))
					{
						tv3.setText(stv3);
					}
					else
					{
						// Text size 0 collapses the empty third line instead of leaving a blank
						// gap.
						tv3.setTextSize(0);
					}
					Log.d(TAG, "201関連");
					// last mContainerView Addview

					mContainerView.addView(itemView, mContainerView.getChildCount());

				}

				if(!phrp.getRec301().equals(""))
				{
					View itemView = inflater.inflate(R.layout.row_new_qrph3, null);
					// The 301 row closes the panel only when no 391 row follows; otherwise the 391
					// row takes the rounded bottom.
					if(phrp.getRec391s().size() == 0)
					{
						itemView.setBackgroundResource(R.drawable.flat_panel_radius_bottom);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT
								);
						lp.setMargins(0,-1,0,0);
						itemView.setLayoutParams(lp);
					}
					else
					{
						itemView.setBackgroundResource(R.drawable.flat_panel);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT
								);
						lp.setMargins(0,-1,0,0);
						itemView.setLayoutParams(lp);
					}

					// set data
					// -1 keeps trailing empty columns, so a 301 with empty display fields still has them.
					String[] col = phrp.getRec301().split(",", -1);
					TextView tv1 = (TextView)itemView.findViewById(R.id.row_new_qrph3_tv1);
					tv1.setText(col[2]);

					TextView tv2 = (TextView)itemView.findViewById(R.id.row_new_qrph3_tv2);

					if(col[3].equals("") && col[4].equals(""))
					{
						tv2.setText("");
					}
					else
					{
						// The × prefix appears only when column 3 or 4 has text.
						tv2.setText("×" + col[3] + col[4]);
					}

					String stv3 = "";
					List<String> lst311s = phrp.getRec311s();
					int cnt311 = lst311s.size();
					for(int l = 0; l < cnt311; l++)
					{
						String[] col311 = lst311s.get(l).split(",");
						if(stv3.equals(""))
						{
							stv3 = col311[2];
						}
						else
						{
							stv3 = stv3 + "\n" + col311[2];
						}
					}

					TextView tv3 = (TextView)itemView.findViewById(R.id.row_new_qrph3_tv3);
					if(!stv3.equals(""))
					{
						tv3.setText(stv3);
					}
					else
					{
						tv3.setTextSize(0);
					}

					// The last child added, normally the final item row, takes the fully rounded
					// panel; this 301 row and its 311 text are not added.
					if(col[2].equals("") && col[3].equals("") && col[4].equals("")) // 301の表示項目が空の場合は前の行を閉じる
					{
						int index = mContainerView.getChildCount();
						View iv = mContainerView.getChildAt(index-1);
						iv.setBackgroundResource(R.drawable.flat_panel_radius);
					}
					else
					{
						Log.d(TAG, "301関連");
						mContainerView.addView(itemView, mContainerView.getChildCount());
					}

				}

				// 391 records
				List<String> lst391s = phrp.getRec391s();
				int cnt391 = lst391s.size();

				// Column 2 of every 391 line, joined with newlines, in one bottom-rounded panel
				// that ends the group.
				if(cnt391 > 0)
				{
					View itemView1 = inflater.inflate(R.layout.row_new_qrph4, null);
					itemView1.setBackgroundResource(R.drawable.flat_panel_radius_bottom);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT
							);
					lp.setMargins(0,-1,0,0);
					itemView1.setLayoutParams(lp);

					TextView tv4 = (TextView)itemView1.findViewById(R.id.row_new_qrph4_tv1);
					String str = "";
					for(int k = 0; k < cnt391; k++)
					{
						String[] col = lst391s.get(k).split(",");
						if(str.equals(""))
						{
							str = col[2];
						}
						else
						{
							str = str + "\n" + col[2];
						}
					}
					tv4.setText(str);
					mContainerView.addView(itemView1, mContainerView.getChildCount());

				}
			}
		}

		// 服用注意 (401 records)
		List<String> lst401s = conph.getRec401s();
		int cnt401 = lst401s.size();
		// A heading row followed by one fully rounded panel holding column 1 of each 401 line.
		if(cnt401 > 0)
		{
			View itemView = inflater.inflate(R.layout.row_new_qrph2, null);
			TextView tv1 = (TextView)itemView.findViewById(R.id.row_new_qrph2_tv1);
			tv1.setText("服用注意");
			mContainerView.addView(itemView, mContainerView.getChildCount());

			View itemView2 = inflater.inflate(R.layout.row_new_qrph4, null);
			itemView2.setBackgroundResource(R.drawable.flat_panel_radius);
			TextView tv4 = (TextView)itemView2.findViewById(R.id.row_new_qrph4_tv1);
			String str = "";
			for(int a = 0; a < cnt401; a++)
			{
				String[] col = lst401s.get(a).split(",");
				if(str.equals(""))
				{
					str = col[1];
				}
				else
				{
					str = str + "\n" + col[1];
				}

			}
			tv4.setText(str);
			mContainerView.addView(itemView2, mContainerView.getChildCount());
		}

		//Comment
		List<String> lst501s = conph.getRec501s();
		int cnt501 = lst501s.size();
		// Same layout as the 401 section, for 501 lines.
		if(cnt501 > 0)
		{
			View itemView = inflater.inflate(R.layout.row_new_qrph2, null);
			TextView tv1 = (TextView)itemView.findViewById(R.id.row_new_qrph2_tv1);
			tv1.setText("備考");
			mContainerView.addView(itemView, mContainerView.getChildCount());

			View itemView2 = inflater.inflate(R.layout.row_new_qrph4, null);
			itemView2.setBackgroundResource(R.drawable.flat_panel_radius);
			TextView tv4 = (TextView)itemView2.findViewById(R.id.row_new_qrph4_tv1);
			String str = "";
			for(int b = 0; b < cnt501; b++)
			{
				String[] col = lst501s.get(b).split(",");
				if(str.equals(""))
				{
					str = col[1];
				}
				else
				{
					str = str + "\n" + col[1];
				}

			}
			tv4.setText(str);
			mContainerView.addView(itemView2, mContainerView.getChildCount());
		}

		//add image list
		for(int i = 0; i < phImages.size(); i++)
		{
			EditItem editItem = new EditItem();
			LayoutInflater inflater2 = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
			View itemView = inflater2.inflate(R.layout.images_list_row, null);
			editItem.layout = (LinearLayout)itemView;
			editItem.bmap = phImages.get(i);

			Map<Bitmap, EditItem> fItems = new HashMap<Bitmap, PhActivity.EditItem>();
			fItems.put(phImages.get(i), editItem);

			ImageView imgv = (ImageView) itemView.findViewById(R.id.row_imageView);
			imgv.setImageBitmap(phImages.get(i));
			// The loop index is not final, so the ID is copied into a final local that the
			// listener can capture.
			final int phimgid = phImageIDs.get(i);
			imgv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(PhActivity.this, PhImageActivity.class);
					intent.putExtra("PhImageID", phimgid);
					PhActivity.this.startActivity(intent);
				}
			});
			mContainerView2.addView(itemView, mContainerView2.getChildCount());
		}
	}

	/**
	 * Loads the family member linked to this record and shows the name and a round photo. It reads
	 * the first row without checking it, so the FamilyID must exist and its Photo blob must decode
	 * to a bitmap.
	 */
	private void setFamily() {

		ConFamily cfam = new ConFamily();

		ConDB helper = new ConDB(PhActivity.this);
		SQLiteDatabase db = helper.getReadableDatabase();

		Cursor csr = db.rawQuery("select FamilyID,Photo,Name from ttFamily where FamilyID=" + String.valueOf(conph2.getFamilyID()), null);
		csr.moveToFirst();
		for( int i = 0; i < 1; i++ ){
			cfam.setFamilyID(csr.getInt(0));
			cfam.setPhoto( BitmapFactory.decodeByteArray ( csr.getBlob(1), 0, csr.getBlob(1).length ));
			cfam.setName(csr.getString(2));

			csr.moveToNext();
		}
		csr.close();
		db.close();

		// 描画
		tvName.setText(cfam.getName());
		setRoundImage( cfam.getPhoto() );

	}

	/**
	 * Clips the photo to a 240x240 circle: the corner radius is half the side, so the rounded
	 * rectangle is a full circle. The whole source is scaled into 240x240, so a 480x320 photo is
	 * squeezed and loses its aspect ratio.
	 */
	private void setRoundImage(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		int w = 240;
		int h = 240;
		// 角丸用の画像を作成
		Bitmap clipArea = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

		// 角丸の矩形を作成
		Canvas c = new Canvas(clipArea);
		c.drawRoundRect(new RectF(0, 0, w, h), w / 2f, h / 2f, new Paint(Paint.ANTI_ALIAS_FLAG));

		// 出力用の画像を作成
		Bitmap newImage = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

		// キャンバスにイメージを転送
		Canvas canvas = new Canvas(newImage);
		Paint paint = new Paint();
		// The mask must be drawn first, because SRC_IN keeps photo pixels only where the canvas is
		// already opaque.
		canvas.drawBitmap(clipArea, 0, 0, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, new Rect(0, 0, width, height), new Rect(0, 0, w, h), paint);

		// 表示
		ivPhoto.setImageDrawable(new BitmapDrawable(newImage));

	}
	/**
	 * Closes the screen without saving anything.
	 */
	public void onClickFinish(View view) {

		finish();

	}

	/**
	 * Shows a two-item menu: item 0 opens an editor, item 1 asks to confirm deletion.
	 */
	public void onClickEdit(View view) {

		// 表示名を配列に保持
		String[] items = { "編集", "お薬情報を削除"};

		// リストを用いてダイアログを表示
		new AlertDialog.Builder(PhActivity.this)
		.setTitle("メニュー")
		.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if( which == 0 ){   // 編集

					// InputType 1 opens the QR-based editor; any other value opens EdtPhActivity.
					// Both get the same PhID, and this screen reloads in onResume on return.
					if( conph2.getInputType() == 1) {
						//new Qr input type

						// 起動するアクティビティを指定
						Intent intent = new Intent(PhActivity.this, EdtQRPhActivity.class);

						intent.putExtra("PhID", phID);

						// アクティビティを起動
						PhActivity.this.startActivity(intent);
					} else {
						// 起動するアクティビティを指定
						Intent intent = new Intent(PhActivity.this, EdtPhActivity.class);

						intent.putExtra("PhID", phID);

						// アクティビティを起動
						PhActivity.this.startActivity(intent);
					}

				} else {         // 削除
					// The confirmation cannot be dismissed by back or outside taps; only OK
					// deletes.
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PhActivity.this);

					// アラートダイアログのタイトルを設定します
					alertDialogBuilder.setTitle("削除確認");
					// アラートダイアログのメッセージを設定します
					alertDialogBuilder.setMessage("お薬情報を削除します。よろしいですか？");
					// アラートダイアログの肯定ボタンがクリックされた時に呼び出されるコールバックリスナーを登録します
					alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							ConDB helper = new ConDB(PhActivity.this);
							SQLiteDatabase db = helper.getWritableDatabase();

							// One PhID filter removes the header row, all detail lines and all
							// images, then the screen closes.
							String where = "PhID=" + String.valueOf(phID);
							db.delete("ttPh", where, null);
							db.delete("ttPhDetail", where, null);
							db.delete("ttPhImage", where, null);

							db.close();

							finish();
						}
					});
					// アラートダイアログの否定ボタンを登録します
					alertDialogBuilder.setNegativeButton("キャンセル", null);
					// アラートダイアログのキャンセルが可能かどうかを設定します
					alertDialogBuilder.setCancelable(false);

					AlertDialog alertDialog = alertDialogBuilder.create();
					// アラートダイアログを表示します
					alertDialog.show();

				}
			}
		})
		.setNegativeButton(android.R.string.cancel, null)
		.show();

	}

}
