/*
 * Holds one medicine line as seven strings: a name, amount, unit, usage, a second amount and unit,
 * and a supplementary note. Unlike the other prescription holders it is Serializable and has no
 * lists, so instances can be passed whole through Java serialization. Every method only assigns or
 * returns a field.
 */
package jp.co.welnerel.sumahona;

import java.io.Serializable;

public class ConPhInfo2 implements Serializable {

	/**
	 * Fixed serialization version; changing it makes previously serialized instances fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 1L;

	//381
	private String phname;
	//385
	private String youryou;
	//386
	private String tani;
	//387
	private String youhou;

	//381
	private String csuryou;
	//386
	private String ctani;

	//490
	private String hosoku;

	/**
	 * Sets every field to "" so that getters return "" instead of null for any field not set
	 * later.
	 */
	public void onCreate() {
		phname = "";
		youryou = "";
		tani = "";
		youhou = "";
		csuryou = "";
		ctani = "";
		hosoku = "";
	}

	public void setPhName(String value) {
		phname = value;
	}

	public String getPhName() {
		return phname;
	}

	public void setYouryou(String value) {
		youryou = value;
	}

	public String getYouryou() {
		return youryou;
	}

	public void setTani(String value) {
		tani = value;
	}

	public String getTani() {
		return tani;
	}

	public void setYouhou(String value) {
		youhou = value;
	}

	public String getYouhou() {
		return youhou;
	}

	public void setCSuryou(String value) {
		csuryou = value;
	}

	public String getCSuryou() {
		return csuryou;
	}

	public void setCTani(String value) {
		ctani = value;
	}

	public String getCTani() {
		return ctani;
	}

	public void setHosoku(String value) {
		hosoku = value;
	}

	public String getHosoku() {
		return hosoku;
	}

}
