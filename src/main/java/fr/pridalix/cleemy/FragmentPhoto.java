/*
 * A form field that shows a photo thumbnail, a label and a compulsory marker, and lets the user
 * take a new photo with the camera app. The field's value is the picture's file name inside the
 * picture directory; an empty value means no picture, and a placeholder image is shown. Tapping
 * the button picks a file name and hands the camera a file URI. On success, the result is
 * reloaded, shrunk, rotated from its EXIF orientation, written back to the same file and
 * displayed. The name, compulsory flag and value are read only in initView, so set them before the
 * fragment's activity is created.
 */
package fr.pridalix.cleemy;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import fr.pridalix.model.Constantes;
import fr.pridalix.model.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FragmentPhoto extends Fragment {
	
	private View fragmentView;
	private TextView compulsoryTextView;
	private ImageButton takePicture;
	private ImageView depensePicture;
	private TextView title;
	private String name;
	private boolean compulsory;
	private String value;
	private String identifiant;
	
	
	/**
	 * File name chosen for the capture in progress; it becomes the field value only when the
	 * camera returns RESULT_OK.
	 */
	private String pictureName  = "";
	private Uri pictureUri;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
		fragmentView = inflater.inflate(R.layout.fragment_photo, group, false);
		return fragmentView;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Android a pu recréer l'écran pendant que l'appareil photo était ouvert
		if (savedInstanceState != null) {
			pictureName = savedInstanceState.getString("pictureName");
			// Both are restored so that catchPicture can still find the camera's file after the
			// fragment was recreated while the camera was open.
			pictureUri = savedInstanceState.getParcelable("pictureUri");
		}
		initView();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("pictureName", pictureName);
		outState.putParcelable("pictureUri", pictureUri);
	}
	
	private Bitmap retrieveBitmap() {
		
		
		Bitmap picture;
		
		// getValue turns null into an empty string, so this comparison never meets null.
		if (getValue().equals("")) {
			picture =  ((BitmapDrawable) this.getActivity().getResources().getDrawable(R.drawable.emptypicture)).getBitmap();
		}
		else {
			// Loads the stored picture through Utils from PICTURE_DIRECTORY plus "/" plus the
			// value, for example a value of photo.jpg gives PICTURE_DIRECTORY/photo.jpg.
			picture = Utils.decodeSampledBitmapFromResource(
					Constantes.PICTURE_DIRECTORY + "/" + getValue(), 60, 87);
		}
		
		return picture;
	}
	
	private void initView() {
		
		compulsoryTextView = (TextView) fragmentView.findViewById(R.id.compulsory_photo);
		depensePicture = (ImageView) fragmentView.findViewById(R.id.photoImageView);
		takePicture = (ImageButton) fragmentView.findViewById(R.id.photoButton);
		title = (TextView) fragmentView.findViewById(R.id.photoLabel);
		
		// INVISIBLE rather than GONE keeps the marker's space in the layout, so optional and
		// compulsory fields stay aligned.
		if(!compulsory) {
			compulsoryTextView.setVisibility(TextView.INVISIBLE);
		}
		else {
			compulsoryTextView.setVisibility(TextView.VISIBLE);
		}
		
		title.setText(name);
		
		depensePicture.setImageBitmap(retrieveBitmap());
		
		takePicture.setOnClickListener(new View.OnClickListener() {
			           			   
			   @Override
			   public void onClick(View v) {
					startCameraToTakePicture();
			   }
		    });
		
	}

	public String getValue() {
		
		/* Never return null */
		if (value == null) {
			value = "";
		}
		
		return value;
	}

	public void setValue(String value) {
		
		if(value == null){
			this.value = "";
		}
		else{
			this.value = value;
		}
	}

	public String getIdentifiant() {
		return identifiant;
	}

	public void setIdentifiant(String identifiant) {
		this.identifiant = identifiant;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isCompulsory() {
		return compulsory;
	}

	public void setCompulsory(boolean compulsory) {
		this.compulsory = compulsory;
	}
	
	private void startCameraToTakePicture() {
		/**
		 * Lance l'intent pour prendre une nouvelle photo
		 */
		Intent takePictureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		// Reusing the existing name makes a retake overwrite the same file and leaves the value
		// unchanged; only an empty field gets a new timestamped name.
		if(getValue().equals("")) {
			pictureName = createNameForPicture();
		}
		else {
			pictureName = getValue();
		}
		// EXTRA_OUTPUT makes the camera write the full-size image to this file; the request code
		// 1000 is the one catchPicture checks for.
		pictureUri = Uri.fromFile(new File(Constantes.PICTURE_DIRECTORY, pictureName));
		takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, pictureUri);
		startActivityForResult(takePictureIntent, 1000);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		catchPicture(requestCode, resultCode, data);
	}
	
	/**
	 * Acts only on request 1000 with RESULT_OK, so a cancelled capture leaves the value and image
	 * unchanged; any exception while decoding, resizing or writing is printed and the previous
	 * image stays shown; the result is always true.
	 */
	private boolean catchPicture(int requestCode, int resultCode, Intent data) {
		try {
			if (requestCode == 1000) {
				if (resultCode == getActivity().RESULT_OK) {
	
					((S4_DepenseFormActivity) getActivity()).clearFocus();
					this.setValue(pictureName);
					
					// On rescale l'image
					BitmapFactory.Options options = new BitmapFactory.Options();
					// An inSampleSize of 4 decodes at a quarter of each side, for example
					// 4000x3000 becomes 1000x750, before resizeBitmap scales it further.
					options.inSampleSize = 4;
					Bitmap photo = BitmapFactory.decodeFile(pictureUri.getPath(), options);
					photo = resizeBitmap(photo);
					
					// On stocke l'image dans le device
					try {
						 // Overwrites the camera's file with the resized, rotated JPEG at quality
						 // 90; Bitmap.compress writes no EXIF data, so the rotation is kept only
						 // in the pixels.
						 FileOutputStream out = new FileOutputStream(pictureUri.getPath());
					    		   photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
					    		   out.flush();
					    		   out.close();
					} catch (Exception e) {
					       e.printStackTrace();
					}
					
					
					
					
					depensePicture.setImageBitmap(photo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return true;
	}
	
	/**
	 * Resize the bitmap to do less consumption
	 * @param picture
	 * @return Resized bitmap
	 * @throws IOException 
	 */
	private Bitmap resizeBitmap(Bitmap picture) throws IOException {
		int dstWidth;
		int dstHeight;
		// We retrieve the original sizes
		int width = picture.getWidth();
		int height = picture.getHeight();
		Bitmap rescaled;
		// We check if it is an vertical or horizontal image
		if (width > height) {
			float value = 600;
			dstWidth =  (int)value;
			dstHeight =  (int)(((double)height / (double)width) * value);
			rescaled = Bitmap.createScaledBitmap(picture, dstWidth, dstHeight, true);
			Log.i("picture size", dstWidth + " dstWidth");
			Log.i("picture size", dstHeight + " dstHeight");
		} else {
			float value = 600;
			dstWidth = (int)(((double)width / (double)height) * value);
			dstHeight = (int)value;
			rescaled = Bitmap.createScaledBitmap(picture, dstWidth, dstHeight, true);
			Log.i("picture size", dstWidth + " dstWidth");
			Log.i("picture size", dstHeight + " dstHeight");
		}
		

		// EXIF is read from the camera's file before catchPicture overwrites it, so resizeBitmap
		// must run before the write.
		ExifInterface exif = new ExifInterface(pictureUri.getPath());

		int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		Matrix matrix = new Matrix();
		// The EXIF values 3, 6 and 8 map to rotations of 180, 90 and 270 degrees; any other value,
		// including normal, leaves the matrix as identity.
		switch (orientation) {
			case 3:
				matrix.postRotate(180);
				Log.i("rotate", "180");
				break;
			case 8:
				matrix.postRotate(270);
				Log.i("rotate", "270");
				break;
			case 6:
				matrix.postRotate(90);
				Log.i("rotate", "90");
				break;
			default:
				break;
		}
		
		// With a 90 or 270 degree matrix, the width and height swap, so 600x450 becomes 450x600.
		rescaled = Bitmap.createBitmap(rescaled, 0, 0, rescaled.getWidth(), rescaled.getHeight(), matrix, true);
		
		Log.i("picture size", width + " width");
		Log.i("picture size", height + " height");
		
		return rescaled;
	}
	
	/**
	 * Creates a name for the photo taken
	 * @return photo name
	 */
	private String createNameForPicture() {
		  // The name carries the time to the second, so two captures in the same second would get
		  // the same name.
		  String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.FRANCE).format(new Date());
		  String imageFileName = Constantes.PREFIX_PICTURE + timeStamp + ".jpg";
		  return imageFileName;
		}
}
