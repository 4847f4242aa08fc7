package jp.co.welnerel.sumahona.QRCode;

import jp.co.welnerel.sumahona.LstPh.EdtPhActivity;

/**
 * 処方せんの手入力登録。PhIDを渡さずに開いたEdtPhActivityが新規の記録（InputType 2）を登録する。
 */
public class NewPhActivity extends EdtPhActivity {
}
