/*
 * Holds one parsed prescription. Single-valued records are strings that are replaced on each set;
 * multi-valued records are lists that grow by one item on each set call. onCreate must run first,
 * because every list is null until then and any appending setter would throw NullPointerException.
 * Doctor entries carry their own nested lists, forming a tree that runs ConPh → ConPhDoctor →
 * ConPhRP → ConPhInfo.
 */
package jp.co.welnerel.sumahona;

import java.util.ArrayList;
import java.util.List;

public class ConPh {

	//ラベル
	private List<String> labels;

	//ラベル値
	private List<String> labelValues;

	//1 データ識別
	private String rec1;

	//2 施設コード
	private List<String> rec2s;

	//5 調剤日
	private String rec5;

	//11 薬局名
	private String rec11;

	//15 薬剤師名
	private String rec15;

	//51 病院名
	private String rec51;

	//55 処方医師
	private List<ConPhDoctor> rec55s;

	//401 服用注意
	private List<String> rec401s;

	//501 備考
	private List<String> rec501s;


	/**
	 * データ作成時の処理
	 */
	public void onCreate() {

		//初期化
		rec1 = "";
		// Calling onCreate again discards every earlier value and list.
		rec2s = new ArrayList<String>();
		rec5 = "";
		rec11 = "";
		rec15 = "";
		rec51 = "";
		rec55s = new ArrayList<ConPhDoctor>();
		rec401s = new ArrayList<String>();
		rec501s = new ArrayList<String>();

		labels = new ArrayList<String>();
		labelValues = new ArrayList<String>();
	}

	/**
	 * ラベル
	 */
	public void setLabels(String value) {
		// Appends rather than replaces. Label values are appended by a separate call, so the two
		// lists stay index-aligned only if callers add to both in step.
		labels.add(value);
	}

	/**
	 * Returns the field itself, so changes a caller makes to the list change this object.
	 */
	public List<String> getLabels() {
		return labels;
	}

	/**
	 * ラベル値
	 */
	public void setLabelValues(String value) {
		labelValues.add(value);
	}

	public List<String> getLabelValues() {
		return labelValues;
	}

	/**
	 * 1 データ識別
	 */
	public void setRec1(String value) {
		rec1 = value;
	}

	public String getRec1() {
		return rec1;
	}

	/**
	 * 2 施設コード
	 */
	public void setRec2s(String value) {
		rec2s.add(value);
	}

	public List<String> getRec2s() {
		return rec2s;
	}

	/**
	 * 5 調剤日
	 */
	public void setRec5(String value) {
		rec5 = value;
	}

	public String getRec5() {
		return rec5;
	}

	/**
	 * 11 薬局名
	 */
	public void setRec11(String value) {
		rec11 = value;
	}

	public String getRec11() {
		return rec11;
	}

	/**
	 * 15 薬剤師名
	 */
	public void setRec15(String value) {
		rec15 = value;
	}

	public String getRec15() {
		return rec15;
	}

	/**
	 * 51 病院名
	 */
	public void setRec51(String value) {
		rec51 = value;
	}

	public String getRec51() {
		return rec51;
	}

	/**
	 * 55 処方医師
	 */
	public void setRec55s(ConPhDoctor value) {
		// Appends one doctor entry. That entry's own repeat details live inside it, not in this
		// class.
		rec55s.add(value);
	}

	public List<ConPhDoctor> getRec55s() {
		return rec55s;
	}

	/**
	 * 401 服用注意
	 */
	public void setRec401s(String value) {
		rec401s.add(value);
	}

	public List<String> getRec401s() {
		return rec401s;
	}

	/**
	 * 501 備考
	 */
	public void setRec501s(String value) {
		rec501s.add(value);
	}

	public List<String> getRec501s() {
		return rec501s;
	}

}
