/*
 * Fills each row of the natures ListView with the nature's name and its icon. A recycled row from
 * the ListView is reused when there is one; otherwise the layout passed to the constructor is
 * inflated. The icon is found by drawable name, then decoded at a reduced sample size for a 30 by
 * 30 target.
 */
package fr.pridalix.arrayadapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import fr.pridalix.cleemy.R;
import fr.pridalix.model.Nature;
import fr.pridalix.model.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Cet adapter met en forme la ListView des natures : l'icône et le nom de chaque nature
 */
public class S3_listeNaturesArrayAdapter extends ArrayAdapter<Nature> {

	private Context context;
	private List<Nature> objects;
	private int layoutResourceId;

	public S3_listeNaturesArrayAdapter(Context context, int resource, ArrayList<Nature> objects) {
		super(context, resource, objects);
		this.context = context;
		this.objects = objects;
		this.layoutResourceId = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View row = convertView;
		LayoutInflater inflater;

		if (row == null) {
			// The context is cast to Activity to get its inflater, so the adapter must be built
			// with an Activity and not an application context.
			inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);
		}

		TextView title = (TextView) row.findViewById(R.id.S3_CellTitleNature);
		ImageView natureIcone = (ImageView) row.findViewById(R.id.S3_CellImageNature);

		title.setText(objects.get(position).getNom());

		// récupération de l'image à partir de son nom donné par la configuration
		int drawableId = Utils.getDrawable(context, objects.get(position).getIcon());
		// Picks the largest power-of-two reduction that still leaves the bitmap at least 30 by 30.
		// For example, a 120 by 120 drawable tries 60 (kept) and 30 (kept), then stops at 15, so
		// it is decoded at sample size 4, as 30 by 30.
		Bitmap scaledBitmap = Utils.decodeSampledBitmapFromResource(context.getResources(), drawableId, 30, 30);

		natureIcone.setImageBitmap(scaledBitmap);

		return row;
	}
}
