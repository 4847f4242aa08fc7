/*
 * Reads prescription text saved in shared preferences under "QRContents", parses its
 * comma-separated records into a ConPh tree of doctors, prescription units (RP) and drugs, and
 * shows that tree as stacked row views. onCreate first calls setFamily to resolve and store
 * PhFamilyID. It then splits the text into lines and routes each line by the record number in its
 * first column. onClickSelectFamily and setFamily share the PhFamilyID preference, which
 * onClickSave later writes as the FamilyID, together with chouzaidate and storename captured while
 * parsing and the raw lines kept in phDetails. onClickSave and onClickFinish both return to
 * MainActivity.
 */
package jp.co.welnerel.sumahona.QRCode;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.welnerel.sumahona.ConDB;
import jp.co.welnerel.sumahona.ConFamily;
import jp.co.welnerel.sumahona.ConPh;
import jp.co.welnerel.sumahona.ConPhDoctor;
import jp.co.welnerel.sumahona.ConPhInfo;
import jp.co.welnerel.sumahona.ConPhRP;
import jp.co.welnerel.sumahona.MainActivity;
import jp.co.welnerel.sumahona.R;

public class NewQRPhActivity extends Activity {
	private static final String TAG = NewQRPhActivity.class.getSimpleName();
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");

    private static final String PREF = "sumahona-pref";

	private LinearLayout mContainerView;
    /**
     * Set from record 5 in yyyy/MM/dd form; onClickSave cuts it at fixed positions, so it relies
     * on that form.
     */
    private String chouzaidate = "";
    private String storename = "";
    /**
     * Pending choice while the family dialog is open; it reaches the preference only when OK is
     * pressed.
     */
    private String newFamilyID;
    /**
     * Every input line in input order, including the first line that parsing skips; onClickSave
     * stores them verbatim.
     */
    private List<String> phDetails;
    private ConPh conph;
    private TextView tvName;
    private ImageView ivPhoto;

    private String[] lines;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_qrph);
		mContainerView = (LinearLayout) findViewById(R.id.qrph_list);

        ivPhoto = (ImageView)findViewById(R.id.imageview_family_photo);
        tvName = (TextView)findViewById(R.id.textview_family_name);
        setFamily();

        SharedPreferences pref = getSharedPreferences(PREF, MODE_PRIVATE);
        // With no stored text the default "" splits into one empty line; that line is index 0 and
        // is skipped, so nothing is parsed and only the family header shows.
        String qrcontents = pref.getString("QRContents", "") ;

        lines = qrcontents.split(LINE_SEPARATOR);
        int count = lines.length;

        conph = new ConPh();
        conph.onCreate();
        // The open doctor, RP and drug entries; each is handed to its parent only when a later
        // record or the end of input closes it.
        ConPhDoctor cpdoc = null;
        ConPhRP cprp = null;
        ConPhInfo cpinfo = null;

        phDetails = new ArrayList<String>();

        for (int i = 0; i < count; i++) {
            Log.d(TAG,lines[i]);

        	String line = lines[i];
            String[] col = line.split(",");

            phDetails.add(line);

            // The first line is kept in phDetails but never parsed as a record.
            if(i == 0) {
            	continue;
            }

            // Column 0 is the record number; a non-numeric value makes Integer.valueOf throw
            // NumberFormatException.
            int cNo = Integer.valueOf(col[0]);


            // Records 5, 11, 15 and 51 each add one label/value pair to conph in input order;
            // these pairs become the rows of the top panel.
            if(cNo == 5){
            	conph.setRec5(line);
            	Log.d(TAG,String.valueOf(col[1].length()));
            	String str;
	            // An 8-character value starting with 1 or 2 is read as yyyymmdd; otherwise it is
	            // an era letter, a 2-digit year, then month and day, so "H31" gives 31 + 1988 =
	            // 2019 and the result is 2019/mm/dd.
	            if(col[1].substring(0, 1).equals("1") || col[1].substring(0, 1).equals("2")) {
	            	str = col[1].substring(0, 4) + "/" + col[1].substring(4, 6) + "/" + col[1].substring(6, 8);
	            } else {
	            	// 和暦（元号＋年）を西暦に変換
	            	String gengou = col[1].substring(0, 1);
	            	String nen = col[1].substring(1, 3);
	            	String seireki = "";
	            	if(gengou.equals("R")){
	            		seireki = String.valueOf(Integer.valueOf(nen) + 2018);
	            	} else if(gengou.equals("H")){
	            		seireki = String.valueOf(Integer.valueOf(nen) + 1988);
	            	} else if(gengou.equals("S")){
	            		seireki = String.valueOf(Integer.valueOf(nen) + 1925);
	            	} else if(gengou.equals("T")){
	            		seireki = String.valueOf(Integer.valueOf(nen) + 1911);
	            	} else if(gengou.equals("M")){
	            		seireki = String.valueOf(Integer.valueOf(nen) + 1867);
	            	}

	            	str = seireki + "/" + col[1].substring(3, 5) + "/" + col[1].substring(5, 7);
	            }

	            conph.setLabels("調剤日");
	            conph.setLabelValues(str);

	            chouzaidate = str;
            } else if(cNo == 11){
            	conph.setRec11(line);
	            conph.setLabels("薬局名");
	            conph.setLabelValues(col[1]);

	            storename = col[1];
            } else if(cNo == 15) {
            	conph.setRec15(line);
	            conph.setLabels("薬剤師名");
	            conph.setLabelValues(col[1]);
            } else if(cNo == 51) {
            	conph.setRec51(line);
	            conph.setLabels("病院名");
	            conph.setLabelValues(col[1]);
            } else if(cNo == 55) {
            	// A 55 record starts a new doctor: the open RP goes to the open doctor, that
            	// doctor goes to conph, then a fresh doctor holds this line.
            	if (cprp != null){
            		Log.d(TAG,"処方RP追加");
            		cpdoc.setPhRPs(cprp);
            		cprp = null;
            	}
            	if(cpdoc != null){
            		Log.d(TAG,"処方医師情報追加");
            		conph.setRec55s(cpdoc);
            	}
            	Log.d(TAG,"新規処方医師情報");
            	cpdoc = new ConPhDoctor();
            	cpdoc.onCreate();
            	cpdoc.setRec55(line);
            } else if(cNo == 201){
            	// A 201 with no open doctor (for example after a 401 or 501) creates one with an
            	// empty rec55, which the display later shows with no heading row.
            	if(cpdoc != null){
            		Log.d(TAG,"処方医師情報あり");
            	} else {
                	Log.d(TAG,"新規処方医師情報");
                	cpdoc = new ConPhDoctor();
                	cpdoc.onCreate();
                	cpdoc.setRec55("");
                }
            	if(cprp != null){
            		Log.d(TAG,"処方RP情報あり");
            		// An RP that already has its 301 line is complete, so the next 201 closes it
            		// and starts a new RP; an RP without a 301 keeps collecting drugs.
            		if(! cprp.getRec301().equals("")){
	            		Log.d(TAG,"処方RP追加");
	            		cpdoc.setPhRPs(cprp);
	            		Log.d(TAG,"新規処方RP情報");
	            		cprp = new ConPhRP();
	            		cprp.onCreate();
            		}
            	} else {
                	Log.d(TAG,"新規処方RP情報");
                	cprp = new ConPhRP();
                	cprp.onCreate();
                }
            	// The previous drug is attached to the current RP, which may be the one just
            	// created, before this line opens a new drug.
            	if(cpinfo != null){
            		Log.d(TAG,"薬品情報追加");
            		cprp.setPhInfos(cpinfo);
            	}
            	Log.d(TAG,"新規薬品情報");
            	cpinfo = new ConPhInfo();
            	cpinfo.onCreate();
            	cpinfo.setRec201(line);
             } else if(cNo == 281){
            	// 281 and 291 lines are appended to the open drug and later shown as extra lines
            	// under it.
            	cpinfo.setRec281s(line);
             } else if(cNo == 291){
            	 cpinfo.setRec291s(line);
             } else if(cNo == 301){
            	 // A 301 closes the open drug into the RP and clears cpinfo, so the next 201 does
            	 // not attach that drug a second time.
            	 if(cpinfo != null){
	            	 Log.d(TAG,"薬品情報追加");
	             	 cprp.setPhInfos(cpinfo);
	             	 cpinfo = null;
                 }
            	cprp.setRec301(line);
             } else if(cNo == 311){
            	 cprp.setRec311s(line);
             } else if(cNo == 391){
            	 cprp.setRec391s(line);
             } else if(cNo == 401){
            	 // 401 and 501 close both the RP and the doctor and set them to null, so any later
            	 // 201 starts a new doctor and RP.
            	 if (cprp != null){
             		Log.d(TAG,"処方RP追加");
             		cpdoc.setPhRPs(cprp);
             		cprp = null;
             	 }
                 if(cpdoc != null){
	            	 Log.d(TAG,"処方医師情報追加");
	             	 conph.setRec55s(cpdoc);
	             	 cpdoc = null;
                 }
            	conph.setRec401s(line);
             } else if(cNo == 501){
            	 if (cprp != null){
            		 Log.d(TAG,"処方RP追加");
            		 cpdoc.setPhRPs(cprp);
            		 cprp = null;
            	 }
                 if(cpdoc != null){
	            	 Log.d(TAG,"処方医師情報追加");
	             	 conph.setRec55s(cpdoc);
	             	 cpdoc = null;
                 }

            	conph.setRec501s(line);
             }
        }
        // End of input: the still-open RP and doctor are closed the same way a 55 closes them.
        if (cprp != null){
      		Log.d(TAG,"処方RP追加");
      		cpdoc.setPhRPs(cprp);
      	}
          if(cpdoc != null){
        	 Log.d(TAG,"処方医師情報追加");
         	 conph.setRec55s(cpdoc);
          }


        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    	int rowcnt1 = conph.getLabels().size();

    	for( int i = 0; i < rowcnt1 ; i++){
        	View itemView = inflater.inflate(R.layout.row_new_qrph1, null);

        	// With 4 labels, row 0 gets the rounded top, rows 1 and 2 are flat and row 3 the
        	// rounded bottom; the -1 top margin overlaps each border with the row above. With
        	// exactly one label only the top branch runs.
        	if (i == 0){
        		itemView.setBackgroundResource(R.drawable.flat_panel_radius_top);
        	} else if (i == rowcnt1 - 1){
        		itemView.setBackgroundResource(R.drawable.flat_panel_radius_bottom);
        		LayoutParams lp = new LinearLayout.LayoutParams(
        				LinearLayout.LayoutParams.MATCH_PARENT,
        				LinearLayout.LayoutParams.WRAP_CONTENT
        		  	);

        		lp.setMargins(0,-1,0,0);

        		itemView.setLayoutParams(lp);
        	} else {
        		itemView.setBackgroundResource(R.drawable.flat_panel);
        		LayoutParams lp = new LinearLayout.LayoutParams(
        				LinearLayout.LayoutParams.MATCH_PARENT,
        				LinearLayout.LayoutParams.WRAP_CONTENT
        		  	);

        		lp.setMargins(0,-1,0,0);

        		itemView.setLayoutParams(lp);
        	}

        	TextView tv1 = (TextView)itemView.findViewById(R.id.row_new_qrph1_tv1);
        	tv1.setText(conph.getLabels().get(i));
        	TextView tv2 = (TextView)itemView.findViewById(R.id.row_new_qrph1_tv2);
        	tv2.setText(conph.getLabelValues().get(i));

        	mContainerView.addView(itemView, mContainerView.getChildCount());

        }

        // Each doctor gives an optional heading row, then for each of its RPs a row per drug, a
        // row for the 301 line and an optional 391 panel.
        List<ConPhDoctor> lstPhDoc = conph.getRec55s();
        int phdoccnt = lstPhDoc.size();

        for (int iMed = 0; iMed < phdoccnt; iMed++){
        	ConPhDoctor phdoc = lstPhDoc.get(iMed);

        	// Doctors created by a 201 have an empty rec55, so they get no heading but their drugs
        	// are still listed.
        	if( ! phdoc.getRec55().equals("")) {
	        	View itemView = inflater.inflate(R.layout.row_new_qrph2, null);

	        	TextView tv1 = (TextView)itemView.findViewById(R.id.row_new_qrph2_tv1);

	        	String line = phdoc.getRec55();
	            String[] col = line.split(",");
	            Log.d(TAG,String.valueOf(col.length));
	        	// A two-column 55 shows col[1]; a longer one shows col[2], a full-width space,
	        	// then col[1].
	        	if(col.length == 2) {
	        		tv1.setText(col[1]);
	        	} else {
	        		tv1.setText(col[2] + "　" + col[1]);
	        	}

	        	mContainerView.addView(itemView, mContainerView.getChildCount());
        	}

        	List<ConPhRP> lstPhRP = phdoc.getPhRPs();
            int phrpcnt = lstPhRP.size();

            for (int s = 0; s < phrpcnt; s++){
            	ConPhRP phrp = lstPhRP.get(s);

                List<ConPhInfo> lstPhInfo = phrp.getPhInfos();
                int phinfocnt = lstPhInfo.size();
                View itemView;

                for ( int j = 0; j < phinfocnt ; j++ ){
	                ConPhInfo phinfo = lstPhInfo.get(j);

	                itemView = inflater.inflate(R.layout.row_new_qrph3, null);

		        	// The first drug of each RP opens a rounded panel; RPs after the first also
		        	// get a 20 px top gap so the panels stand apart.
		        	if (j == 0){
		        		itemView.setBackgroundResource(R.drawable.flat_panel_radius_top);
		        		if( s > 0) {
			        		LayoutParams lp = new LinearLayout.LayoutParams(
			        				LinearLayout.LayoutParams.MATCH_PARENT,
			        				LinearLayout.LayoutParams.WRAP_CONTENT
			        		  	);

			        		lp.setMargins(0,20,0,0);

			        		itemView.setLayoutParams(lp);
		        		}
		        	} else {
		        		itemView.setBackgroundResource(R.drawable.flat_panel);
		        		LayoutParams lp = new LinearLayout.LayoutParams(
		        				LinearLayout.LayoutParams.MATCH_PARENT,
		        				LinearLayout.LayoutParams.WRAP_CONTENT
		        		  	);

		        		lp.setMargins(0,-1,0,0);

		        		itemView.setLayoutParams(lp);
		        	}

		            // Columns of a 201 line used here: [2] is the title, [3] and [4] are joined
		            // with no separator in the second text, and [5] picks the title colour.
		            String[] str1 = phinfo.getRec201().split(",");

		        	TextView tv1 = (TextView)itemView.findViewById(R.id.row_new_qrph3_tv1);

		        	tv1.setText(str1[2]);

		        	// Column 5 values 2, 3 and 4 turn the title blue (0, 122, 255); any other
		        	// value keeps the layout's colour.
		        	if(str1[5].equals("2") || str1[5].equals("3") || str1[5].equals("4")) {
		        		tv1.setTextColor(Color.rgb(0, 122, 255));
		        	}

		        	TextView tv2 = (TextView)itemView.findViewById(R.id.row_new_qrph3_tv2);
		        	tv2.setText(str1[3] + str1[4]);

		        	// The col[2] of each 281 line, then of each 291 line, is joined with newlines
		        	// into the third text of the row.
		        	String stv3 = "";
		        	List<String> lst281s = phinfo.getRec281s();
		        	int cnt281 = lst281s.size();
		        	for( int z = 0; z < cnt281; z++){
		        		String[] col = lst281s.get(z).split(",");
		        		if(stv3.equals("")) {
		        			stv3 = col[2];
		        		} else {
		        			stv3 = stv3 + "\n" + col[2];
		        		}
		        	}

		        	List<String> lst291s = phinfo.getRec291s();
		        	int cnt291 = lst291s.size();
		        	for( int x = 0; x < cnt291; x++){
		        		String[] col = lst291s.get(x).split(",");
		        		if(stv3.equals("")) {
		        			stv3 = col[2];
		        		} else {
		        			stv3 = stv3 + "\n" + col[2];
		        		}
		        	}

		        	TextView tv3 = (TextView)itemView.findViewById(R.id.row_new_qrph3_tv3);
		        	if(! stv3.equals("")) {
			        	tv3.setText(stv3);
		        	} else {
		        		// Size 0 collapses the empty third text instead of leaving a blank line in
		        		// the row.
		        		tv3.setTextSize(0);
		        	}

		        	mContainerView.addView(itemView, mContainerView.getChildCount());
                }

                // The 301 line gets its own row; it takes the rounded bottom only when no 391
                // panel follows to close the RP.
                if(! phrp.getRec301().equals("")) {
	                itemView = inflater.inflate(R.layout.row_new_qrph3, null);

		        	if (phrp.getRec391s().size() == 0){
		        		itemView.setBackgroundResource(R.drawable.flat_panel_radius_bottom);
		        		LayoutParams lp = new LinearLayout.LayoutParams(
		        				LinearLayout.LayoutParams.MATCH_PARENT,
		        				LinearLayout.LayoutParams.WRAP_CONTENT
		        		  	);

		        		lp.setMargins(0,-1,0,0);

		        		itemView.setLayoutParams(lp);
		        	} else {
		        		itemView.setBackgroundResource(R.drawable.flat_panel);
		        		LayoutParams lp = new LinearLayout.LayoutParams(
		        				LinearLayout.LayoutParams.MATCH_PARENT,
		        				LinearLayout.LayoutParams.WRAP_CONTENT
		        		  	);

		        		lp.setMargins(0,-1,0,0);

		        		itemView.setLayoutParams(lp);
		        	}

		        	// -1 keeps trailing empty columns, so a 301 with empty display fields still has them.
		        	String[] col = phrp.getRec301().split(",", -1);

		        	TextView tv1 = (TextView)itemView.findViewById(R.id.row_new_qrph3_tv1);

		        	tv1.setText(col[2]);

		        	TextView tv2 = (TextView)itemView.findViewById(R.id.row_new_qrph3_tv2);
		        	// Columns 3 and 4 are shown after a "×" prefix.
		        	tv2.setText("×" + col[3] + col[4]);

		        	// Column 2 of each 311 line becomes one newline-separated line under the 301
		        	// row.
		        	String stv3 = "";
		        	List<String> lst311s = phrp.getRec311s();
		        	int cnt311 = lst311s.size();
		        	for( int l = 0; l < cnt311; l++){
		        		String[] col311 = lst311s.get(l).split(",");
		        		if(stv3.equals("")) {
		        			stv3 = col311[2];
		        		} else {
		        			stv3 = stv3 + "\n" + col311[2];
		        		}
		        	}

		        	TextView tv3 = (TextView)itemView.findViewById(R.id.row_new_qrph3_tv3);
		        	if(! stv3.equals("")) {
			        	tv3.setText(stv3);
		        	} else {
		        		tv3.setTextSize(0);
		        	}

		        	mContainerView.addView(itemView, mContainerView.getChildCount());
                }

            	List<String> lst391s = phrp.getRec391s();
            	int cnt391 = lst391s.size();
            	// Lines from 391 records are joined into one panel that always closes the RP with
            	// a rounded bottom.
            	if (cnt391 > 0){
	            	View itemView1 = inflater.inflate(R.layout.row_new_qrph4, null);

	            	itemView1.setBackgroundResource(R.drawable.flat_panel_radius_bottom);
            		LayoutParams lp = new LinearLayout.LayoutParams(
            				LinearLayout.LayoutParams.MATCH_PARENT,
            				LinearLayout.LayoutParams.WRAP_CONTENT
            		  	);

            		lp.setMargins(0,-1,0,0);

            		itemView1.setLayoutParams(lp);

	            	TextView tv4 = (TextView)itemView1.findViewById(R.id.row_new_qrph4_tv1);
	            	String str = "";

	                for( int k = 0; k < cnt391; k++){
	                	String[] col = lst391s.get(k).split(",");
	                	if(str.equals("")) {
	                		str = col[2];
	                	} else {
	                		str = str + "\n" + col[2];
	                	}
	                }

	                tv4.setText(str);
	            	mContainerView.addView(itemView1, mContainerView.getChildCount());
            	}
            }

        }

        //　401 警告
        List<String> lst401s = conph.getRec401s();
        int cnt401 = lst401s.size();
        if (cnt401 > 0){
            View itemView = inflater.inflate(R.layout.row_new_qrph2, null);
        	TextView tv1 = (TextView)itemView.findViewById(R.id.row_new_qrph2_tv1);
        	tv1.setText("服用注意");

        	mContainerView.addView(itemView, mContainerView.getChildCount());

            View itemView2 = inflater.inflate(R.layout.row_new_qrph4, null);
            itemView2.setBackgroundResource(R.drawable.flat_panel_radius);
        	TextView tv4 = (TextView)itemView2.findViewById(R.id.row_new_qrph4_tv1);
        	String str = "";

            for( int idx401 = 0; idx401 < cnt401; idx401++){
            	String[] col = lst401s.get(idx401).split(",");
            	if(str.equals("")) {
            		str = col[1];
            	} else {
            		str = str + "\n" + col[1];
            	}
            }

            tv4.setText(str);
        	mContainerView.addView(itemView2, mContainerView.getChildCount());

        }

      	//　501 備考
        List<String> lst501s = conph.getRec501s();
        int cnt501 = lst501s.size();
        if (cnt501 > 0){
            View itemView = inflater.inflate(R.layout.row_new_qrph2, null);
        	TextView tv1 = (TextView)itemView.findViewById(R.id.row_new_qrph2_tv1);
        	tv1.setText("備考");

        	mContainerView.addView(itemView, mContainerView.getChildCount());

            View itemView2 = inflater.inflate(R.layout.row_new_qrph4, null);
            itemView2.setBackgroundResource(R.drawable.flat_panel_radius);
        	TextView tv4 = (TextView)itemView2.findViewById(R.id.row_new_qrph4_tv1);
        	String str = "";

            for( int idx501 = 0; idx501 < cnt501; idx501++){
            	String[] col = lst501s.get(idx501).split(",");
            	if(str.equals("")) {
            		str = col[1];
            	} else {
            		str = str + "\n" + col[1];
            	}
            }

            tv4.setText(str);
        	mContainerView.addView(itemView2, mContainerView.getChildCount());

        }
	}

	/**
	 * Resolves which family member the record belongs to, shows their name and round photo, and
	 * stores the resolved ID back as PhFamilyID.
	 */
	private void setFamily() {
        ConFamily cfam = new ConFamily();

        SharedPreferences pref = getSharedPreferences(PREF,MODE_PRIVATE);
        String familyID = pref.getString("PhFamilyID","");

        ConDB helper = new ConDB(this);
        SQLiteDatabase db = helper.getReadableDatabase();

        Cursor csr;

        // With no stored ID the first family ordered by Narabi then FamilyID is used; the loop
        // runs once, so only the first row of the cursor is read.
        if(familyID.equals("")){
	        csr = db.rawQuery("select FamilyID,Photo,Name from ttFamily order by Narabi,FamilyID",null);

	        csr.moveToFirst();
	        for (int i= 0; i < 1; i++){
	        	cfam.setFamilyID(csr.getInt(0));
	        	cfam.setPhoto(BitmapFactory.decodeByteArray(csr.getBlob(1),0,csr.getBlob(1).length));
	        	cfam.setName(csr.getString(2));
	        	csr.moveToNext();

	        }
        } else {
	        csr = db.rawQuery("select FamilyID,Photo,Name from ttFamily where FamilyID=?", new String[] { familyID });
	        csr.moveToFirst();

	        for (int i = 0; i < 1; i++){
	        	cfam.setFamilyID(csr.getInt(0));
	        	cfam.setPhoto(BitmapFactory.decodeByteArray(csr.getBlob(1),0,csr.getBlob(1).length));
	        	cfam.setName(csr.getString(2));
	        	csr.moveToNext();
	        }
        }

        csr.close();
        db.close();

        // Storing the resolved ID here means the dialog and onClickSave see a concrete ID even on
        // the first run.
        SharedPreferences.Editor e = pref.edit();
        e.putString("PhFamilyID", String.valueOf(cfam.getFamilyID()));
        e.commit();

        tvName.setText(cfam.getName());
        setRoundImage(cfam.getPhoto());

	}

	/**
	 * Lists every family by Name in Narabi, FamilyID order in a single-choice dialog; OK saves the
	 * chosen ID and refreshes the header, Cancel leaves everything as it was.
	 */
	public void onClickSelectFamily(View view) {
		ConDB helper = new ConDB(this);
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor csr = db.rawQuery("select FamilyID,Name from ttFamily order by Narabi,FamilyID", null);
        csr.moveToFirst();
        int cnt = csr.getCount();
        // item_list and id_list share indexes, so the dialog's chosen position maps straight to
        // the family ID.
        final String[] item_list = new String[cnt];
        final String[] id_list = new String[cnt];
        for( int i = 0; i < cnt ; i++){
        	item_list[i] = csr.getString(1);
        	id_list[i] = String.valueOf(csr.getInt(0));
        	csr.moveToNext();
        }
        csr.close();
        db.close();

        SharedPreferences pref = getSharedPreferences(PREF,MODE_PRIVATE);
        String familyID = pref.getString("PhFamilyID","1");
        // Starting from the current ID means pressing OK without tapping an item keeps the current
        // family.
        newFamilyID = familyID;
        // Stays -1 when the stored ID is not in the list, and the dialog then shows no checked
        // item.
        int itemid = -1;

        for ( int i = 0; i < cnt ; i++){
        	if( familyID.equals(id_list[i])){
        		itemid = i;
        		break;
        	}
        }
        new AlertDialog.Builder(this)
            .setTitle("家族")
            .setSingleChoiceItems(item_list, itemid, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	newFamilyID = id_list[whichButton];
                }
            })
            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,	int whichButton) {
					SharedPreferences pref = getSharedPreferences(PREF,MODE_PRIVATE);

					SharedPreferences.Editor e = pref.edit();
			        e.putString("PhFamilyID", newFamilyID);
			        e.commit();

			        // Reads back the ID just committed and loads that family's photo and name by
			        // ID.
			        String familyID = pref.getString("PhFamilyID","1");

			        ConFamily cfam = new ConFamily();

			        ConDB helper = new ConDB(NewQRPhActivity.this);
			        SQLiteDatabase db = helper.getReadableDatabase();
			        Cursor csr = db.rawQuery("select FamilyID,Photo,Name from ttFamily where FamilyID=?", new String[] { familyID });
			        csr.moveToFirst();
			        for(int i = 0; i < 1; i++){
			        	cfam.setFamilyID(csr.getInt(0));
			        	cfam.setPhoto(BitmapFactory.decodeByteArray(csr.getBlob(1),0,csr.getBlob(1).length));
			        	cfam.setName(csr.getString(2));
			        	csr.moveToNext();
			        }
			        csr.close();
			        db.close();

			        tvName.setText(cfam.getName());
			        setRoundImage(cfam.getPhoto());
				}
			})
            .setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            })
            .show();
	}

	/**
	 * Draws the photo into a 240 x 240 circle and puts it in ivPhoto.
	 */
	private void setRoundImage(Bitmap bitmap) {

	    //使う画像のサイズと色形式を指定
	    int width = bitmap.getWidth();
	    int height = bitmap.getHeight();
	    int w = 240;
	    int h = 240;
	    Bitmap.Config config = Bitmap.Config.ARGB_8888;
	    //新しいBitmapを作成
	    Bitmap clipArea = Bitmap.createBitmap(w, h, config);
	    Canvas c = new Canvas(clipArea);
	    // A corner radius of 120, half the 240 side, turns the rounded rectangle into a full
	    // circle.
	    c.drawRoundRect(new RectF(0, 0, w, h), 120, 120, new Paint(Paint.ANTI_ALIAS_FLAG));

	    Bitmap newImage = Bitmap.createBitmap(w, h, config);
	    Canvas canvas = new Canvas(newImage);
		Paint paint = new Paint();
		canvas.drawBitmap(clipArea, 0, 0, paint);
		// SRC_IN keeps photo pixels only where the circle already drawn is opaque, so the corners
		// stay transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// The whole source is stretched into the 240 x 240 square, so a non-square photo changes
		// its proportions.
		canvas.drawBitmap(bitmap, new Rect(0, 0, width, height), new Rect(0, 0, w, h), paint);

		ivPhoto.setImageDrawable(new BitmapDrawable(newImage));
	}

	public void onClickFinish(View view){
		Intent intent = new Intent(NewQRPhActivity.this, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward and removes the
        // activities above it, instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
	}

	public void onClickSave(View view){
		// Outside the try, so that a failed save still closes the database.
		ConDB helper = new ConDB(this);
		try {
			SharedPreferences pref = getSharedPreferences(PREF,MODE_PRIVATE);
			// The timestamp is taken in Asia/Tokyo time whatever the device's zone, and a
			// full-width space separates the date from the time.
			Time time = new Time("Asia/Tokyo");
			time.setToNow();
			String date = time.format("%Y-%m-%d　%H:%M:%S");

			SQLiteDatabase db = helper.getWritableDatabase();

			ContentValues values1 = new ContentValues();
			// The family ID comes from the preference that setFamily or the dialog last wrote.
			values1.put("FamilyID", Integer.valueOf(pref.getString("PhFamilyID","")));
			// Turns yyyy/MM/dd into yyyy-MM-dd by taking characters 0–3, 5–6 and 8–9.
			chouzaidate = chouzaidate.substring(0, 4) + '-' + chouzaidate.substring(5, 7) + '-' + chouzaidate.substring(8, 10);
			values1.put("ChouzaiDate", chouzaidate);
			values1.put("StoreName", storename);
			values1.put("InputType", 1);
			values1.put("AddDateTime", date);

			db.insert("ttPh",null,values1);

			int phid = 0;

			// The largest PhID is read as the ID of the ttPh row just inserted and links the
			// detail rows to it.
			Cursor csr1 = db.rawQuery("select max(PhID) from ttPh",null);
			csr1.moveToFirst();

			int cnt = csr1.getCount();
			// An aggregate query returns one row, so this reads the value once.
			for (int i = 0; i < cnt ; i++) {
				phid = csr1.getInt(0);
			}
			csr1.close();

	        int pdcnt = phDetails.size();
	        // Each input line, including the first, becomes its own ttPhDetail row under phid, in
	        // input order.
	        for (int i = 0; i < pdcnt; i++) {
	        	ContentValues values2 = new ContentValues();
	        	values2.put("PhID", phid);
	        	values2.put("PhData", phDetails.get(i));
	        	db.insert("ttPhDetail",null,values2);
	        }

	        db.close();

	        Intent intent = new Intent(NewQRPhActivity.this, MainActivity.class);
	        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	        startActivity(intent);
        } catch (Exception e) {
        	helper.close();
        	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

			// ダイアログの設定
			alertDialogBuilder.setTitle("登録エラー"); //タイトル設定
			alertDialogBuilder.setMessage("登録に失敗しました。"); //内容設定
			alertDialogBuilder.setPositiveButton("OK", null);
			alertDialogBuilder.setCancelable(false);
			alertDialogBuilder.create().show();
        }
	}

}
