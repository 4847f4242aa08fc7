/*
 * Edits four text values stored in the "sumahona-pref" shared preferences under the RiyousyaNamae,
 * RiyousyaFurigana, RiyousyaTEL and RiyousyaEmail keys. onCreate fills the four fields from the
 * stored values, using empty text when a key is missing. onClickSave writes all four back and
 * closes the screen. onClickFinish closes it without saving any edits.
 */
package jp.co.welnerel.sumahona;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

public class RiyousyaInfoActivity extends Activity {

	private EditText txtNamae;
	private EditText txtFurigana;
	private EditText txtTEL;
	private EditText txtEmail;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Asks for the soft keyboard to be shown whenever the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		setContentView(R.layout.activity_riyousya_info);
		
		txtNamae = (EditText) findViewById(R.id.editText1);
		txtFurigana = (EditText) findViewById(R.id.editText2);
		txtTEL = (EditText) findViewById(R.id.editText3);
		txtEmail = (EditText) findViewById(R.id.editText4);
		


		SharedPreferences pref = getSharedPreferences("sumahona-pref", Context.MODE_PRIVATE);
		String namae = pref.getString("RiyousyaNamae", "");
		String furigana = pref.getString("RiyousyaFurigana", "");
		String tel = pref.getString("RiyousyaTEL", "");
		String email = pref.getString("RiyousyaEmail", "");
		
		txtNamae.setText(namae);
		txtFurigana.setText(furigana);
		txtTEL.setText(tel);
		txtEmail.setText(email);
	}


    public void onClickFinish(View view){
 
        finish();
 
    }

    public void onClickSave(View view){
    	SharedPreferences pref = getSharedPreferences("sumahona-pref", Context.MODE_PRIVATE);
    	SharedPreferences.Editor e = pref.edit();

		String namae = txtNamae.getText().toString();
		String furigana = txtFurigana.getText().toString();
		String tel = txtTEL.getText().toString();
		String email = txtEmail.getText().toString();
		
    	e.putString("RiyousyaNamae", namae);
    	e.putString("RiyousyaFurigana", furigana);
    	e.putString("RiyousyaTEL", tel);
    	e.putString("RiyousyaEmail", email);
    	
    	// commit writes synchronously before finish closes the screen, so the next reader of these
    	// keys sees the new values.
    	e.commit();
   	
    	finish();
 
    }

 
	
}
