package fr.pridalix.arrayadapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import fr.pridalix.cleemy.R;
import fr.pridalix.model.Depense;
import fr.pridalix.model.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Cet adapter sert à mettre en forme la
 * ListView de dépenses ( Echec de synchro, Dépense
 *  à synchroniser etc... )
 */
public class S2_listDepensesArrayAdapter extends ArrayAdapter<Depense> {
	
	private Context context;
	private List<Depense> objects;
	private int layoutResourceId;
	
	public S2_listDepensesArrayAdapter(Context context, int resource,
			ArrayList<Depense> objects) {

		super(context, resource, objects);
		this.context = context;
		this.objects = objects;
		this.layoutResourceId = resource;
	}
	
	/**
	* Définition de notre layout
	*/
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View row = convertView;
		LayoutInflater inflater;

		if (row == null) {
			inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);	
		}
		
		TextView title = (TextView)row.findViewById(R.id.S2_CellTitleDepense);
		TextView subTitle = (TextView)row.findViewById(R.id.S2_CellSubTitleDepense);
		ImageView imageViewState = (ImageView)row.findViewById(R.id.S2_CellImageNext);
		ImageView depenseIcone = (ImageView) row.findViewById(R.id.S2_CellImageDepense);
		
		
		imageViewState.setImageDrawable(getImageByState(objects.get(position).getEtat_Envoi()));
		title.setText(objects.get(position).getNom());
		subTitle.setText(new StringBuilder(String.valueOf(objects.get(position).getPrix())).append("   ").append(objects.get(position).getDateDep()).toString());

		// recupération de l'image à partir de son nom stocké dans la database
		int drawableId = Utils.getDrawable(context, objects.get(position).getIcone());
		// scaling de l'image
		Bitmap scaledBitmap = Utils.decodeSampledBitmapFromResource(context.getResources(), drawableId, 30, 30);
		
		depenseIcone.setImageBitmap(scaledBitmap);
		
		
		return row;
	}
	
	/**
	 * Fonction permettant de retourner l'image contextuelle
	 * selon l'état d'envoi de la dépense
	 */
	private Drawable getImageByState ( int state ){
		
		Drawable image = null;
		
		switch(state){
				
			case 2:
				image=context.getResources().getDrawable(R.drawable.finished);
				break;
			case 3:
				image=context.getResources().getDrawable(R.drawable.sending);
				break;
			case 4:
				image=context.getResources().getDrawable(R.drawable.error);
				break;
			case 5:
				image=context.getResources().getDrawable(R.drawable.notfinished);
				break;		
		}
		return image;
		
	}
	/**
	 * Permet de définir si chaque élément de la listview est cliquable ou non
	 */
	@Override
	public boolean isEnabled(int position) {
		
		boolean isEnabled = true;
		
		if(objects.get(position).getEtat_Envoi() == 2 || objects.get(position).getEtat_Envoi() == 3 ){
			isEnabled = false;
		}
		else{
			return isEnabled;
		}
		return isEnabled ;
	}

	

}
