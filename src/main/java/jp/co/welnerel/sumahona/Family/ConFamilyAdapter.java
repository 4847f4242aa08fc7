/*
 * Supplies ListView rows for ConFamily entries. Each row view is inflated from row_lst_family or
 * reused, then filled with the member's rounded photo, name and birthday line, all read from the
 * entry's getters.
 */
package jp.co.welnerel.sumahona.Family;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.co.welnerel.sumahona.ConFamily;
import jp.co.welnerel.sumahona.R;

public class ConFamilyAdapter extends ArrayAdapter<ConFamily> {
	private List<ConFamily> items;
	private LayoutInflater inflater;
	public ConFamilyAdapter(Context context, int resource, List<ConFamily> items) {
		super(context, resource, items);
		this.items = items;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}
	 @Override
	  public View getView(int position, View convertView, ViewGroup parent) {
		 View v = convertView;
		 // A recycled row is refilled in place, so a new view is inflated only when the list
		 // passes none.
		 if (v == null) {
			 v = inflater.inflate(R.layout.row_lst_family, null);
		 }
		  ConFamily cfam = this.items.get(position);
		  ImageView ivPhoto = (ImageView) v.findViewById(R.id.row_imageview_family_photo);
		  ivPhoto.setImageBitmap(cfam.getPhotoRound(120));
		  TextView tvName = (TextView) v.findViewById(R.id.row_textview1);
		  tvName.setText(cfam.getName());
		  TextView tvBirthday = (TextView) v.findViewById(R.id.row_textview2);
		  // An empty birthday clears the line explicitly, because a recycled row may still hold
		  // the previous entry's text. Otherwise getBirthdayDC, getBirthdayJPYear in parentheses
		  // and getOld are joined.
		  if (cfam.getBirthday().equals("")){
			  tvBirthday.setText("");			  
		  }else{
			  tvBirthday.setText(cfam.getBirthdayDC() + "(" + cfam.getBirthdayJPYear() + ") " + cfam.getOld());
		  }
		  return v;
	}
}
