/*
 * One prescribing-doctor record plus the list of repeat detail groups under it. onCreate must run
 * before setPhRPs, which would otherwise add to a null list.
 */
package jp.co.welnerel.sumahona;

import java.util.ArrayList;
import java.util.List;

public class ConPhDoctor {

	//55 処方医師
	private String rec55;

	//繰り返し詳細
	private List<ConPhRP> phrps;


	/**
	 * データ作成時の処理
	 */
	public void onCreate() {

		//初期化
		rec55 = "";

		phrps = new ArrayList<ConPhRP>();

	}

	/**
	 * 55 処方医師
	 */
	public void setRec55(String value) {
		rec55 = value;
	}

	public String getRec55() {
		return rec55;
	}

	/**
	 * 繰り返し詳細
	 */
	public void setPhRPs(ConPhRP value) {
		phrps.add(value);
	}

	public List<ConPhRP> getPhRPs() {
		return phrps;
	}

}
