/*
 * One repeat group of a prescription: a list of per-prescription entries, one string value and two
 * string lists. Each set call on a list appends an item, and getters return the live lists.
 */
package jp.co.welnerel.sumahona;

import java.util.ArrayList;
import java.util.List;

public class ConPhRP {

	//繰り返し単位情報
	private List<ConPhInfo> phinfos;

	//301
	private String rec301;

	//311
	private List<String> rec311s;

	//391
	private List<String> rec391s;

	/**
	 * Must run before any appending setter; the three lists are null until then. Calling it again
	 * empties them.
	 */
	public void onCreate() {
		phinfos = new ArrayList<ConPhInfo>();
		rec301 = "";
		rec311s = new ArrayList<String>();
		rec391s = new ArrayList<String>();
	}

	public void setPhInfos(ConPhInfo value) {
		phinfos.add(value);
	}

	public List<ConPhInfo> getPhInfos() {
		return phinfos;
	}

	public void setRec301(String value) {
		rec301 = value;
	}

	public String getRec301() {
		return rec301;
	}

	public void setRec311s(String value) {
		rec311s.add(value);
	}

	public List<String> getRec311s() {
		return rec311s;
	}

	public void setRec391s(String value) {
		rec391s.add(value);
	}

	public List<String> getRec391s() {
		return rec391s;
	}

}
