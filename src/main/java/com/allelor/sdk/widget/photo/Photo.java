/*
 * Collects the crop size, aspect and crop flag through chained setters, then starts PhotoHandler
 * with those values as intent extras and the chosen source as a ButtonType ordinal. Only plain
 * values go into the intent, so go first publishes the instance in the static photo field, where
 * getInstance can reach its listener. The Parcelable form carries the same five settings.
 */
package com.allelor.sdk.widget.photo;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Picks a picture from the camera or the album, optionally cropped, through PhotoHandler, which
 * hands the bitmap (null when cancelled) to the Iphoto set here. Build one with create and the
 * setters, then call goCamera or goAlbum.
 */
public class Photo implements Parcelable {

	/** The Photo whose pick is under way. */
	public static Photo photo;

	/**
	 * Package-private, so other code in this package can read the listener directly.
	 */
	Iphoto iphoto;

	private Activity activity;
	private int width = 250, height = 250, aspectX, aspectY;
	private boolean crop = true;

	/** What PhotoHandler opens; the number is the "actionType" extra. */
	public enum ButtonType {
		/**
		 * The ordinals are what go sends and valueOf decodes, so reordering these constants
		 * changes the meaning of every actionType sent.
		 */
		NONE, CAMERA_BTN, ALBUM_BTN;

		/** NONE for a number no type has. */
		public static ButtonType valueOf(int i) {
			// Only 1 and 2 map to a type here; 0 and any number out of range, such as -1 or 5,
			// give NONE.
			return i > 0 && i < values().length ? values()[i] : NONE;
		}
	}

	private Photo() {
	}

	public static Photo create(Activity activity) {
		Photo p = new Photo();
		p.activity = activity;
		return p;
	}

	public static Photo getInstance() {
		return photo;
	}

	public Photo setWidth(int width) {
		this.width = width;
		return this;
	}

	public Photo setHeight(int height) {
		this.height = height;
		return this;
	}

	public Photo setAspectX(int aspectX) {
		this.aspectX = aspectX;
		return this;
	}

	public Photo setAspectY(int aspectY) {
		this.aspectY = aspectY;
		return this;
	}

	public Photo setCrop(boolean crop) {
		this.crop = crop;
		return this;
	}

	public void setCompleteListener(Iphoto iphoto) {
		this.iphoto = iphoto;
	}

	public void goCamera() {
		go(ButtonType.CAMERA_BTN);
	}

	public void goAlbum() {
		go(ButtonType.ALBUM_BTN);
	}

	private void go(ButtonType type) {
		// Set before the activity starts; a later go on another Photo replaces it.
		photo = this;
		Intent i = new Intent(activity, PhotoHandler.class);
		i.putExtra("width", width);
		i.putExtra("height", height);
		i.putExtra("aspectX", aspectX);
		i.putExtra("aspectY", aspectY);
		i.putExtra("crop", crop);
		i.putExtra("actionType", type.ordinal());
		activity.startActivity(i);
	}

	/** Only the settings travel; the activity and the listener do not. */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(width);
		out.writeInt(height);
		out.writeInt(aspectX);
		out.writeInt(aspectY);
		// crop travels as 1 or 0, and createFromParcel reads exactly these five ints in this
		// order, so the two must change together.
		out.writeInt(crop ? 1 : 0);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<Photo> CREATOR = new Parcelable.Creator<Photo>() {
		@Override
		public Photo createFromParcel(Parcel in) {
			Photo p = new Photo();
			p.width = in.readInt();
			p.height = in.readInt();
			p.aspectX = in.readInt();
			p.aspectY = in.readInt();
			p.crop = in.readInt() == 1;
			return p;
		}

		@Override
		public Photo[] newArray(int size) {
			return new Photo[size];
		}
	};
}
