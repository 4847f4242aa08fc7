/*
 * Per-prescription data: one identifier string and two growing string lists, where each set call
 * appends one item. Nothing is allocated until onCreate runs, so the appending setters throw
 * before it. Getters return the live lists.
 */
package jp.co.welnerel.sumahona;

import java.util.ArrayList;
import java.util.List;

public class ConPhInfo {

	//201 処方毎データ識別
	private String rec201;

	//281 繰り返し属性
	private List<String> rec281s;

	//291 次回
	private List<String> rec291s;


	/**
	 * データ作成時の処理
	 */
	public void onCreate() {

		//初期化
		rec201 = "";
		// Calling this again replaces both lists with empty ones, so earlier entries are lost.
		rec281s = new ArrayList<String>();
		rec291s = new ArrayList<String>();

	}

	/**
	 * 201 処方毎データ識別
	 */
	public void setRec201(String value) {
		rec201 = value;
	}

	public String getRec201() {
		return rec201;
	}

	/**
	 * 281 繰り返し属性
	 */
	public void setRec281s(String value) {
		rec281s.add(value);
	}

	public List<String> getRec281s() {
		return rec281s;
	}

	/**
	 * 291 次回
	 */
	public void setRec291s(String value) {
		rec291s.add(value);
	}

	public List<String> getRec291s() {
		return rec291s;
	}

}
