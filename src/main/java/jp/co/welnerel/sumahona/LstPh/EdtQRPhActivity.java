/*
 * Displays one ttPh record with its ttPhDetail lines and lets the user move the record to another
 * ttFamily entry. onCreate loads the ttPh row and the detail lines for the PhID passed in the
 * intent. It groups the lines by their leading record number into a ConPh tree of doctor groups,
 * RP blocks and drug entries, then inflates one row view per item into the list container. The
 * chosen family lives in the private preference key PhFamilyID. onCreate seeds that key from the
 * ttPh row, onResume and the family dialog read it to show a name and a round photo, and
 * onClickSave writes it back to ttPh, which is the only database write.
 */
package jp.co.welnerel.sumahona.LstPh;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.welnerel.sumahona.ConDB;
import jp.co.welnerel.sumahona.ConFamily;
import jp.co.welnerel.sumahona.ConPh;
import jp.co.welnerel.sumahona.ConPh2;
import jp.co.welnerel.sumahona.ConPhDoctor;
import jp.co.welnerel.sumahona.ConPhInfo;
import jp.co.welnerel.sumahona.ConPhRP;
import jp.co.welnerel.sumahona.R;

public class EdtQRPhActivity extends Activity {
	
	/**
	 * Name of the private preference file; its PhFamilyID key carries the selected family between
	 * onCreate, onResume, the family dialog and onClickSave.
	 */
	private static final String PREF = "sumahona-pref";
    private static final String TAG = EdtQRPhActivity.class.getSimpleName();

    private LinearLayout mContainerView;
    private ImageView ivPhoto;
    private TextView tvName;

    /**
     * Taken from the "PhID" intent extra, or 0 when the extra is absent; used by both queries in
     * onCreate and by the update in onClickSave.
     */
    private int phID;
    /**
     * Tree filled by the parse loop in onCreate and then read by the rendering loops; nothing else
     * touches it.
     */
    private ConPh conph;
    /**
     * Holds the columns of the ttPh row; its FamilyID seeds the PhFamilyID preference.
     */
    private ConPh2 conph2;
    /**
     * Raw detail lines in PhDetailID order, one string per ttPhDetail row.
     */
    private List<String> phDetails;
    /**
     * Choice pending inside the family dialog; reset to the stored ID each time the dialog opens
     * and written to the preference only when OK is pressed.
     */
    private String newFamilyID;
    
    private String chouzaidate = "";
    private String storename = "";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edt_qrph);
        Intent intent = this.getIntent();
        phID = intent.getIntExtra("PhID", 0);
        conph2 = new ConPh2();
        phDetails = new ArrayList<String>();
        
        mContainerView = (LinearLayout)findViewById(R.id.qrph_list);
        ivPhoto = (ImageView)findViewById(R.id.imageview_family_photo);
        tvName = (TextView)findViewById(R.id.textview_family_name);

        ConDB helper = new ConDB(this);
        SQLiteDatabase db = helper.getReadableDatabase();
        // Fetches the ttPh row for this PhID, whose FamilyID becomes the initial selection.
        Cursor c = db.rawQuery("select FamilyID,ChouzaiDate,StoreName,InputType from ttPh where PhID="+String.valueOf(phID), null);
        c.moveToFirst();
		// The loop body runs exactly once, so only the first row of the result is read.
		for(int i=0; i < 1; i++){
			conph2.setPhID(phID);
            conph2.setFamilyID(c.getInt(0));
            conph2.setChouzaiDate(c.getString(1));
            conph2.setStoreName(c.getString(2));
            conph2.setInputType(c.getInt(3));
	        c.moveToNext();
		}
		// Seeds the preference with this record's family so that onResume, which runs after
		// onCreate, shows it; this replaces whatever an earlier visit or dialog choice left there.
		SharedPreferences pref = this.getSharedPreferences(PREF, Activity.MODE_PRIVATE);
        SharedPreferences.Editor e = pref.edit();
        e.putString("PhFamilyID", String.valueOf(conph2.getFamilyID()));
        // commit writes synchronously, so the value is in place before onResume reads it.
        e.commit();

		// The order by PhDetailID matters, because the grouping below attaches each line to
		// whatever group the preceding lines opened.
		Cursor csr = db.rawQuery("select PhData from ttPhDetail where PhID="+String.valueOf(phID) + " order by PhDetailID", null);
		csr.moveToFirst();
		int cnt = csr.getCount();
		Log.d(TAG , "行数：" + cnt);
        for(int i=0; i < cnt; i++){
        	phDetails.add(csr.getString(0));
            csr.moveToNext();
    	}
        c.close();
        csr.close();
        db.close();
        
        conph = new ConPh();
        conph.onCreate();
        
        // The three open groups of the parse: the current doctor, the current RP and the current
        // drug entry. Each is appended to its parent only when a later record closes it, so an
        // item appears in conph only after being flushed.
        ConPhDoctor cpdoc = null;
        ConPhRP cprp = null;
        ConPhInfo cpinfo = null;
        
        for(int i=0; i < phDetails.size(); i++) {
        	Log.d(TAG , phDetails.get(i));
        	String line = phDetails.get(i);
        	// A split limit of 0 drops trailing empty columns, so the column count varies with the
        	// line's content.
        	String[] col = line.split (",", 0);
        	// The first stored line is skipped; its columns are never read.
        	if(i != 0) {
        		// The first column is the record number that picks a branch; lines with any other
        		// number are ignored.
        		int cNo = Integer.valueOf(col[0]);
        		if(cNo == 5) {
        			conph.setRec5(line);
        	        Log.d(TAG, String.valueOf(col[1].length()));
        	        String str;
        	        // A date starting with 1 or 2 is treated as eight digits yyyymmdd, for example
        	        // "20230401" becomes "2023/04/01".
        	        if(col[1].substring(0, 1).equals("1") || col[1].substring(0, 1).equals("2")) {
        	        	str = col[1].substring(0, 4) + "/"+col[1].substring(4, 6) + "/"+col[1].substring(6, 8);
        	        } else {
        	        	// Otherwise the date is a letter, a two-digit year, a month and a day, and
        	        	// the letter selects an offset added to the year. For example "R050401"
        	        	// gives 5 + 2018 = 2023 and "2023/04/01". An unlisted letter leaves the
        	        	// year part empty.
        	        	String gengou = col[1].substring(0, 1);
        	        	String nen = col[1].substring(1, 3);
        	        	String seireki = "";
        	        	if(gengou.equals("R")) {
        	        		seireki = String.valueOf(Integer.valueOf(nen) + 2018);
        	        	} else if(gengou.equals("H")) {
        	        		seireki = String.valueOf(Integer.valueOf(nen) + 1988);
        	        	} else if(gengou.equals("S")) {
        	        		seireki = String.valueOf(Integer.valueOf(nen) + 1925);
        	        	} else if(gengou.equals("T")) {
        	        		seireki = String.valueOf(Integer.valueOf(nen) + 1911);
        	        	} else if(gengou.equals("M")) {
        	        		seireki = String.valueOf(Integer.valueOf(nen) + 1867);
        	        	}
        	        	str = seireki + "/" + col[1].substring(3, 5) + "/"+col[1].substring(5, 7);
        	        }
	        		// Records 5, 11, 15 and 51 each add one label/value pair to the header rows,
	        		// in the order the lines arrive.
	        		conph.setLabels("調剤日");
	        		conph.setLabelValues(str);
	        		chouzaidate = str;
        		} else if(cNo == 11) {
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
        			if(cprp != null) {
        				Log.d(TAG, "処方RP追加");
        				cpdoc.setPhRPs(cprp);
        				cprp = null;
        			}
        			if(cpdoc != null) {
        				Log.d(TAG, "処方医師情報追加");
        				conph.setRec55s(cpdoc);
        			}
        			Log.d(TAG, "新規処方医師情報");
        			cpdoc = new ConPhDoctor();
        			cpdoc.onCreate();
        			cpdoc.setRec55(line);
        		} else if(cNo == 201) {
        			if(cpdoc != null) {
        				Log.d(TAG, "処方医師情報あり");
        			} else {
        				Log.d(TAG, "新規処方医師情報");
            			cpdoc = new ConPhDoctor();
            			cpdoc.onCreate();
            			cpdoc.setRec55("");
        			}
        			if(cprp != null) {
        				Log.d(TAG, "処方RP情報あり");
        				// 301が未設定のRPはそのまま使い続ける
        				if(!cprp.getRec301().equals("")) {
        					Log.d(TAG, "処方RP追加");
            				cpdoc.setPhRPs(cprp);
            				
            				Log.d(TAG, "新規処方RP情報");
                            cprp = new ConPhRP();
                            cprp.onCreate();
        				}
        			} else {
        				Log.d(TAG, "新規処方RP情報");
            			cprp = new ConPhRP();
            			cprp.onCreate();
        			}
        			
        			// A drug entry still open from an earlier 201 (no 301 in between) is added to
        			// the current RP, so consecutive 201 lines share one RP.
        			if(cpinfo != null) {
        				Log.d(TAG, "薬品情報追加");
            			cprp.setPhInfos(cpinfo);
        			}
        			Log.d(TAG, "新規薬品情報");
        			cpinfo = new ConPhInfo();
        			cpinfo.onCreate();
        			cpinfo.setRec201(line);
        		} else if(cNo == 281) {
        			cpinfo.setRec281s(line);
        		} else if(cNo == 291) {
        			cpinfo.setRec291s(line);
        		} else if(cNo == 301) {
        			if(cpinfo != null) {
        				Log.d(TAG, "薬品情報追加");
            			cprp.setPhInfos(cpinfo);
        				cpinfo = null;
        			}
        			cprp.setRec301(line);
        		} else if(cNo == 311) {
        			cprp.setRec311s(line);
        		} else if(cNo == 391) {
        			cprp.setRec391s(line);
        		} else if(cNo == 401) {
        			if(cprp != null) {
        				Log.d(TAG, "処方RP追加");
        				cpdoc.setPhRPs(cprp);
        				cprp = null;
        			}
        			if(cpdoc != null) {
        				Log.d(TAG, "処方医師情報追加");
        				conph.setRec55s(cpdoc);
        				cpdoc = null;
        			}
        			conph.setRec401s(line);
        		} else if(cNo == 501) {
        			if(cprp != null) {
        				Log.d(TAG, "処方RP追加");
        				cpdoc.setPhRPs(cprp);
        				cprp = null;
        			}
        			if(cpdoc != null) {
        				Log.d(TAG, "処方医師情報追加");
        				conph.setRec55s(cpdoc);
        				cpdoc = null;
        			}
        			conph.setRec501s(line);
        		}
        	}        	
        }
        // Flushes the groups still open after the last line; without this the final doctor and RP
        // would never reach conph.
        if(cprp != null) {
			Log.d(TAG, "処方RP追加");
			cpdoc.setPhRPs(cprp);
		}
		if(cpdoc != null) {
			Log.d(TAG, "処方医師情報追加");
			conph.setRec55s(cpdoc);
		}
        
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View itemView;
        TextView tv1;
        TextView tv2;
        TextView tv3;
        TextView tv4;
        
        // One row per header label: the first row gets the top-rounded panel, the last row the
        // bottom-rounded one and the rest the flat panel. For example four labels give top, flat,
        // flat, bottom, while a single label gets only the top panel.
        int rowcnt1 = conph.getLabels().size();
      	  for (int i = 0; i < rowcnt1; i++) {
    		  // 項目毎のViewを生成
            if(i == 0) {
            	itemView = inflater.inflate(R.layout.row_new_qrph1, null);
            	itemView.setBackgroundResource(R.drawable.flat_panel_radius_top);
            } else if(i == rowcnt1 - 1) {
            	itemView = inflater.inflate(R.layout.row_new_qrph1, null);
            	itemView.setBackgroundResource(R.drawable.flat_panel_radius_bottom);
            	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            	// The -1 top margin pulls each row up one pixel so that adjacent panel borders
            	// overlap instead of doubling.
            	lp.setMargins(0, -1, 0, 0);
            	itemView.setLayoutParams(lp);
            } else {
            	itemView = inflater.inflate(R.layout.row_new_qrph1, null);
            	itemView.setBackgroundResource(R.drawable.flat_panel);
            	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            	lp.setMargins(0, -1, 0, 0);
            	itemView.setLayoutParams(lp);
            }
            // テキストを設定
            tv1 = (TextView)itemView.findViewById(R.id.row_new_qrph1_tv1);
            tv1.setText(conph.getLabels().get(i));
            tv2 = (TextView)itemView.findViewById(R.id.row_new_qrph1_tv2);
            tv2.setText(conph.getLabelValues().get(i));
            // コンテナViewに追加
            mContainerView.addView(itemView, mContainerView.getChildCount());
        } 
      	  
        List<ConPhDoctor> lstPhDoc = conph.getRec55s();
        int phdoccnt = lstPhDoc.size();
        
        for(int i=0; i < phdoccnt; i++) {
        	ConPhDoctor phdoc = lstPhDoc.get(i);
        	// Placeholder doctors created by a 201 line have an empty 55 line and get no heading
        	// row.
        	if(!phdoc.getRec55().equals("")) {
        		itemView = inflater.inflate(R.layout.row_new_qrph2, null);
                tv1 = (TextView)itemView.findViewById(R.id.row_new_qrph2_tv1);
                String line = phdoc.getRec55();
                String[] col = line.split (",", 0);
                Log.d(TAG, String.valueOf(col.length));
                // Because the limit-0 split drops trailing empties, a line like "55,Name,," splits
                // into two columns and only col[1] is shown. Otherwise col[2] and col[1] are
                // joined by a full-width space.
                if(col.length==2) {
                	tv1.setText(col[1]);
                } else {
                	tv1.setText(col[2]+"　"+col[1]);
                }
                mContainerView.addView(itemView, mContainerView.getChildCount());
        	}
        	
        	List<ConPhRP> lstPhRP = phdoc.getPhRPs();
            int phrpcnt = lstPhRP.size();
            for(int s=0; s < phrpcnt; s++) {
            	ConPhRP phrp = lstPhRP.get(s);
            	List<ConPhInfo> lstPhInfo = phrp.getPhInfos();
                int phinfocnt = lstPhInfo.size();
            	for(int j=0; j < phinfocnt; j++) {
                	ConPhInfo phinfo = lstPhInfo.get(j);
            		// 項目毎のViewを生成
            		itemView = inflater.inflate(R.layout.row_new_qrph3, null);
                    // Each RP's drugs form one panel block: the first drug row is top-rounded and
                    // later rows are flat and overlap by one pixel.
                    if(j == 0) {
                    	itemView.setBackgroundResource(R.drawable.flat_panel_radius_top);
                        if(s > 0) {
                        	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        	// From the second RP on, a 20 pixel gap separates each block from the
                        	// previous one.
                        	lp.setMargins(0, 20, 0, 0);
                        	itemView.setLayoutParams(lp);
                        }
                    } else {
                    	itemView.setBackgroundResource(R.drawable.flat_panel);
                    	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    	lp.setMargins(0, -1, 0, 0);
                    	itemView.setLayoutParams(lp);
                    }
                    // テキストを設定
                    String[] str1 = phinfo.getRec201().split (",", 0);
                    tv1 = (TextView)itemView.findViewById(R.id.row_new_qrph3_tv1);
                    tv1.setText(str1[2]);
                    // The drug name turns blue when column 5 is 2, 3 or 4; each row view is
                    // freshly inflated, so other rows keep the layout's default color.
                    if(str1[5].equals("2") || str1[5].equals("3") || str1[5].equals("4")) {
                    	tv1.setTextColor(Color.rgb(0, 122, 255));
                    }
                    tv2 = (TextView)itemView.findViewById(R.id.row_new_qrph3_tv2);
                    // Columns 3 and 4 are concatenated with no separator.
                    tv2.setText(str1[3]+str1[4]);
                    List<String> lst281s = phinfo.getRec281s();
                    int cnt281 = lst281s.size();
                    String stv3 = "";
                    // The third text joins column 2 of every 281 line and then every 291 line, one
                    // per line.
                    for(int z=0; z < cnt281; z++) {
                    	String[] col = lst281s.get(z).split (",", 0);
                    	if(stv3.equals(""))  {
                        	stv3 = col[2];
                    	}else {
                    		stv3 = stv3 + "\n" + col[2];
                    	}
                    }
                    List<String> lst291s = phinfo.getRec291s();
                    int cnt291 = lst291s.size();
                    for(int x=0; x < cnt291; x++) {
                    	String[] col = lst291s.get(x).split (",", 0);
                    	if(stv3.equals(""))  {
                        	stv3 = col[2];
                    	}else {
                    		stv3 = stv3 + "\n" + col[2];
                    	}
                    }
                    tv3 = (TextView)itemView.findViewById(R.id.row_new_qrph3_tv3);
                    if(!stv3.equals("")) {
                    	tv3.setText(stv3);
                    } else {
                    	// A text size of 0 collapses the empty third text so the row takes no
                    	// extra height.
                    	tv3.setTextSize(0);
                    }
                    // コンテナViewに追加
                    mContainerView.addView(itemView, mContainerView.getChildCount());
            	}
            	// The RP's closing row appears only when the RP received a 301 line.
            	if(!phrp.getRec301().equals("")) {
            		itemView = inflater.inflate(R.layout.row_new_qrph3, null);
                    // This row is bottom-rounded when no 391 row follows, since it then ends the
                    // block; otherwise it stays flat.
                    if(phrp.getRec391s().size() == 0) {
                    	itemView.setBackgroundResource(R.drawable.flat_panel_radius_bottom);
                    	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    	lp.setMargins(0, -1, 0, 0);
                    	itemView.setLayoutParams(lp);
                    } else {
                    	itemView.setBackgroundResource(R.drawable.flat_panel);
                    	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    	lp.setMargins(0, -1, 0, 0);
                    	itemView.setLayoutParams(lp);
                    }
                    // テキストを設定
                    // -1 keeps trailing empty columns, so a 301 with empty display fields still has them.
                    String[] col = phrp.getRec301().split (",", -1);
                    tv1 = (TextView)itemView.findViewById(R.id.row_new_qrph3_tv1);
                    tv1.setText(col[2]);
                    tv2 = (TextView)itemView.findViewById(R.id.row_new_qrph3_tv2);
                    // Shows column 3 and column 4 after a "×" prefix; the third text joins column
                    // 2 of the 311 lines.
                    tv2.setText("×"+col[3]+col[4]);
                    List<String> lst311s = phrp.getRec311s();
                    int cnt311 = lst311s.size();
                    String stv3 = "";
                    for(int l=0; l < cnt311; l++) {
                    	String[] col311 = lst311s.get(l).split (",", 0);
                    	if(stv3.equals(""))  {
                        	stv3 = col311[2];
                    	}else {
                    		stv3 = stv3 + "\n" + col311[2];
                    	}
                    }
                    tv3 = (TextView)itemView.findViewById(R.id.row_new_qrph3_tv3);
                    if(!stv3.equals("")) {
                    	tv3.setText(stv3);
                    } else {
                    	tv3.setTextSize(0);
                    }
                    // コンテナViewに追加
                    mContainerView.addView(itemView, mContainerView.getChildCount());
            	}
            	
            	List<String> lst391s = phrp.getRec391s();
                int cnt391 = lst391s.size();
                // All 391 lines of the RP share one bottom-rounded row that closes the block, with
                // column 2 of each line on its own line.
                if(cnt391 > 0) {
                    // 項目毎のViewを生成
                    itemView = inflater.inflate(R.layout.row_new_qrph4, null);
                    itemView.setBackgroundResource(R.drawable.flat_panel_radius_bottom);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.setMargins(0, -1, 0, 0);
                    itemView.setLayoutParams(lp);
                    // テキストを設定
                    tv4 = (TextView)itemView.findViewById(R.id.row_new_qrph4_tv1);
                    String str = "";
                    for(int k=0; k < cnt391; k++) {
                    	String[] col = lst391s.get(k).split (",", 0);
                    	if(str.equals(""))  {
                        	str = col[2];
                    	}else {
                    		str = str + "\n" + col[2];
                    	}
                    }
                    tv4.setText(str);
                    // コンテナViewに追加
                    mContainerView.addView(itemView, mContainerView.getChildCount());
                }
            }
        }
        
        // The 401 lines get a heading row and then one fully rounded standalone panel. Unlike the
        // drug rows, they show column 1 of each line.
        List<String> lst401s = conph.getRec401s();
        int cnt401 = lst401s.size();
        if(cnt401 > 0) {
        	itemView = inflater.inflate(R.layout.row_new_qrph2, null);
            tv1 = (TextView)itemView.findViewById(R.id.row_new_qrph2_tv1);
            tv1.setText("服用注意");
            mContainerView.addView(itemView, mContainerView.getChildCount());
            itemView = inflater.inflate(R.layout.row_new_qrph4, null);
            itemView.setBackgroundResource(R.drawable.flat_panel_radius);
            // テキストを設定
            tv4 = (TextView)itemView.findViewById(R.id.row_new_qrph4_tv1);
            String str = "";
            for(int a=0; a < cnt401; a++) {
            	String[] col = lst401s.get(a).split (",", 0);
            	if(str.equals(""))  {
                	str = col[1];
            	}else {
            		str = str + "\n" + col[1];
            	}
            }
            tv4.setText(str);
            // コンテナViewに追加
            mContainerView.addView(itemView, mContainerView.getChildCount());
        }
        
        // The 501 lines are rendered the same way under their own heading, also using column 1.
        List<String> lst501s = conph.getRec501s();
        int cnt501 = lst501s.size();
        if(cnt501 > 0) {
        	itemView = inflater.inflate(R.layout.row_new_qrph2, null);
            tv1 = (TextView)itemView.findViewById(R.id.row_new_qrph2_tv1);
            tv1.setText("備考");
            mContainerView.addView(itemView, mContainerView.getChildCount());
            itemView = inflater.inflate(R.layout.row_new_qrph4, null);
            itemView.setBackgroundResource(R.drawable.flat_panel_radius);
            // テキストを設定
            tv4 = (TextView)itemView.findViewById(R.id.row_new_qrph4_tv1);
            String str = "";
            for(int b=0; b < cnt501; b++) {
            	String[] col = lst501s.get(b).split (",", 0);
            	if(str.equals(""))  {
                	str = col[1];
            	}else {
            		str = str + "\n" + col[1];
            	}
            }
            tv4.setText(str);
            // コンテナViewに追加
            mContainerView.addView(itemView, mContainerView.getChildCount());
        }
        
    }
    
    /**
     * Runs after onCreate and again whenever the screen returns, so the header always shows the
     * family stored in the preference rather than the one in ttPh.
     */
    @Override
	public void onResume() {
	    super.onResume();
	    SharedPreferences pref = this.getSharedPreferences(PREF, Activity.MODE_PRIVATE);
		String familyID = pref.getString("PhFamilyID", "");
		ConFamily cfam = new ConFamily();
		ConDB helper = new ConDB(this);
		SQLiteDatabase db = helper.getReadableDatabase();
		// The preference string is placed directly into the query as the FamilyID value.
		Cursor csr = db.rawQuery("select FamilyID,Photo,Name from ttFamily where FamilyID="+familyID, null);
		csr.moveToFirst();
		for(int i=0; i < 1; i++){
		    cfam.setFamilyID(csr.getInt(0));
		    // The Photo blob is decoded into a Bitmap, and setRoundImage then renders that bitmap
		    // into the header image view.
		    cfam.setPhoto(BitmapFactory.decodeByteArray(csr.getBlob(1),0,csr.getBlob(1).length));
		    cfam.setName(csr.getString(2));
		    csr.moveToNext();
		}
	
		csr.close();
		db.close();
	    
		tvName.setText(cfam.getName());
		setRoundImage(cfam.getPhoto());
	}
    
    private void setFamily() {
    	ConFamily cfam = new ConFamily();
    	ConDB helper = new ConDB(this);
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor csr = db.rawQuery("select FamilyID,Photo,Name from ttFamily where FamilyID="+String.valueOf(conph2.getFamilyID()), null);
		csr.moveToFirst();
		for(int i=0; i < 1; i++){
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
    
    /**
     * Builds a 240x240 circular copy of the photo for the header image view.
     */
    private void setRoundImage(Bitmap bitmap) {
		int width = bitmap.getWidth(), height = bitmap.getHeight();
		int w = 240, h = 240;
		
		Bitmap clipArea = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(clipArea);
		// A corner radius of half the width and height turns the rounded rectangle into a full
		// circle, used as an alpha mask.
		c.drawRoundRect(new RectF(0, 0, w, h), w/2, h/2, new Paint(Paint.ANTI_ALIAS_FLAG));
		
		Bitmap newImage = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(newImage);
		Paint paint = new Paint();
		canvas.drawBitmap(clipArea, 0f, 0f, paint);
		// With SRC_IN, the photo drawn next keeps only the pixels where the mask circle is opaque.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// The whole photo is scaled into 240x240 without keeping its aspect ratio, so a 480x240
		// image is squeezed horizontally.
		canvas.drawBitmap(bitmap, new Rect(0, 0, width, height), new Rect(0, 0, w, h), paint);
		
		ivPhoto.setImageDrawable(new BitmapDrawable(newImage));
	}
    
    /**
     * Lists every family ordered by Narabi then FamilyID in a single-choice dialog, preselecting
     * the family stored in the preference.
     */
    public void onClickSelectFamily(View view) {
        ConDB helper = new ConDB(this);
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor csr = db.rawQuery("select FamilyID,Name from ttFamily order by Narabi,FamilyID", null);
		csr.moveToFirst();

		int cnt = csr.getCount();
		
	    String[] item_list = new String[cnt];
	    final String[] id_list = new String[cnt];
		for(int i=0; i < cnt; i++){
			item_list[i] = csr.getString(1);
			id_list[i] = String.valueOf(csr.getInt(0));
		    csr.moveToNext();
		}

		csr.close();
		db.close();
		
		SharedPreferences pref = this.getSharedPreferences(PREF, Activity.MODE_PRIVATE);
		String familyID = pref.getString("PhFamilyID", "");

		// When the stored ID matches no row, -1 opens the dialog with nothing checked.
		int itemid = -1;
	    for(int i=0; i < cnt; i++){
	    	if(familyID.equals(id_list[i])){
	    		itemid = i;
	    		break;
	    	}
	    }
	    // 選択を変えずにOKを押した場合は現在の家族のまま
	    newFamilyID = familyID;
	    
	    new AlertDialog.Builder(this)
	            .setTitle("家族")
	            .setSingleChoiceItems(item_list,itemid,new DialogInterface.OnClickListener() {
		                // Tapping an item only records the pending choice; nothing is stored until
		                // OK.
		                public void onClick(DialogInterface dialog, int whichButton) {
		                	newFamilyID = id_list[whichButton];
				    }
	            })
	            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	            	@Override
					public void onClick(DialogInterface dialog, int whichButton) {
	        	        // OK stores the pending choice in the preference and reloads the header
	        	        // name and photo from it. ttPh itself is updated only by onClickSave.
	        	        SharedPreferences pref = EdtQRPhActivity.this.getSharedPreferences(PREF, Activity.MODE_PRIVATE);
	        	        SharedPreferences.Editor e = pref.edit();
	        	        e.putString("PhFamilyID", newFamilyID);
	     		        e.commit();
	     		        String familyID = pref.getString("PhFamilyID", "");
	     				ConFamily cfam = new ConFamily();
	     				ConDB helper = new ConDB(EdtQRPhActivity.this);
	     				SQLiteDatabase db = helper.getReadableDatabase();
	     				Cursor csr = db.rawQuery("select FamilyID,Photo,Name from ttFamily where FamilyID="+familyID, null);
	     				csr.moveToFirst();
	     				for(int i=0; i < 1; i++){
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
	            .setNegativeButton("キャンセル",new DialogInterface.OnClickListener() {
	            	@Override
					public void onClick(DialogInterface dialog, int whichButton) {
	            	}
	            })
	            .show();
    }
    
/**
 * Closes the screen without writing ttPh, even if a different family was chosen in the dialog.
 */
public void onClickFinish(View view) {
		
		
         finish();
}
    
    /**
     * Writes the family from the preference into this ttPh row and closes the screen.
     */
    public void onClickSave(View view) {
		try {
			SharedPreferences pref = this.getSharedPreferences(PREF, Activity.MODE_PRIVATE);
	        String familyID = pref.getString("PhFamilyID", "");
	        
			ConDB helper = new ConDB(this);
			SQLiteDatabase db = helper.getWritableDatabase();
	
			ContentValues values = new ContentValues();
			// Integer.valueOf throws on an empty or non-numeric preference value, and the catch
			// below turns that into the error dialog.
			values.put("FamilyID", Integer.valueOf(familyID));

			String where = "PhID="+String.valueOf(phID);
			db.update("ttPh", values, where, null);
		
			db.close();
			
			// The screen closes only after the update succeeded; any exception keeps it open
			// behind a non-cancelable error dialog.
			finish();
		} catch (Exception e) {
	   	    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
	   		alertDialogBuilder.setTitle("エラー");
	   		alertDialogBuilder.setMessage("保存に失敗しました。");
	   		alertDialogBuilder.setPositiveButton("OK",null);
	   		alertDialogBuilder.setCancelable(false);
	   		AlertDialog alertDialog = alertDialogBuilder.create();
	   		alertDialog.show();
		}
	}
    
}
