/*
 * Binds each ConPh2 record to one row of the row_lst_ph layout, showing a rounded family photo,
 * the store name and the ChouzaiDate. The list given to the constructor goes to ArrayAdapter and
 * is also kept in items, which getView reads by position. A recycled row view is reused when the
 * ListView supplies one, and a new row is inflated otherwise.
 */
package jp.co.welnerel.sumahona.LstPh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.co.welnerel.sumahona.ConPh2;
import jp.co.welnerel.sumahona.R;

public class ConPh2Adapter extends ArrayAdapter<ConPh2> {
	private List<ConPh2> items;
	private LayoutInflater inflater;

	public ConPh2Adapter(Context context, int textViewResourceId, List<ConPh2> _items) {
		super(context, textViewResourceId, _items);
		items = _items;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			// A new row is inflated only when there is no recycled view, with no parent attached.
			v = inflater.inflate(R.layout.row_lst_ph, null);
		}
		ConPh2 cph = items.get(position);
		/*
		 * familyPhoto
		 */
		ImageView ivPhoto = (ImageView) v.findViewById(R.id.row_lst_ph_iv);
		ivPhoto.setImageBitmap(cph.getFamilyPhotoRound(80));
		/*
		 * storeName
		 */
		TextView tvName = (TextView) v
				.findViewById(R.id.row_lst_ph_tv1);
		tvName.setText(cph.getStoreName());
		/*
		 * ChouzaiDate
		 */
		TextView tvBirthday = (TextView) v
				.findViewById(R.id.row_lst_ph_tv2);
		// An empty date is shown as empty text and any other value as it is; equals is called on
		// the value, so getChouzaiDate must not return null.
		if (cph.getChouzaiDate().equals(""))
			tvBirthday.setText("");
		else
			tvBirthday.setText(cph.getChouzaiDate());
		return v;
	}
}
