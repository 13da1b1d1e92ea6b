/*
 * Holds a photo request's target size, crop aspect ratio, crop flag, action type, camera and crop
 * files with their URIs, and a Photo, in a form that can travel in a Parcel. PhotoHandler builds
 * one in onSaveInstanceState and copies each field back in onCreate after recreation. Parcel
 * values are read back by position, so writeToParcel and the Parcel constructor must handle the
 * fields in the same order.
 */
package com.allelor.sdk.widget.photo;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

@SuppressLint("ParcelCreator")
public class PhotoEntity implements Parcelable {

	@Override
	public int describeContents() {
		// Zero means no special contents, such as file descriptors, are flagged.
		return 0;
	}

	/**
	 * Writes four ints, the crop flag as 1 or 0, then the action type, both files and both URIs
	 * through writeValue, and finally the Photo as a Parcelable; adding or moving a field here
	 * needs the same change in the Parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(this.width);
		out.writeInt(this.height);
		out.writeInt(this.aspectX);
		out.writeInt(this.aspectY);
		out.writeInt(this.crop ? 1 : 0);
		out.writeValue(this.actionType);
		out.writeValue(this.tempFile);
		out.writeValue(this.imageUri);
		out.writeValue(this.corpFile);
		out.writeValue(this.corpUri);
		out.writeParcelable(this.photo, flags);
	}

	/**
	 * Reads back in the write order; each readValue gets the class loader of the expected type and
	 * its result is cast, and crop is true only for the stored value 1.
	 */
	private PhotoEntity(Parcel in) {
		this.width = in.readInt();
		this.height = in.readInt();
		this.aspectX = in.readInt();
		this.aspectY = in.readInt();
		this.crop = in.readInt() == 1;
		this.actionType = (Photo.ButtonType) in.readValue(Photo.ButtonType.class.getClassLoader());
		this.tempFile = ((File) in.readValue(File.class.getClassLoader()));
		this.imageUri = ((Uri) in.readValue(Uri.class.getClassLoader()));
		this.corpFile = ((File) in.readValue(File.class.getClassLoader()));
		this.corpUri = ((Uri) in.readValue(Uri.class.getClassLoader()));
		this.photo = ((Photo) in.readParcelable(Photo.class.getClassLoader()));
	}

	/**
	 * Used by the framework when Bundle.getParcelable unpacks a saved PhotoEntity, as in
	 * PhotoHandler.onCreate.
	 */
	public static final Parcelable.Creator<PhotoEntity> CREATOR = new Parcelable.Creator<PhotoEntity>() {
		@Override
		public PhotoEntity createFromParcel(Parcel in) {
			return new PhotoEntity(in);
		}

		@Override
		public PhotoEntity[] newArray(int size) {
			return new PhotoEntity[size];
		}
	};

	private int width;

	private int height;

	private int aspectX;

	private int aspectY;

	private boolean crop;

	private Photo.ButtonType actionType;

	private File tempFile;

	private Uri imageUri;

	private File corpFile;

	private Uri corpUri;

	private Photo photo;

	/**
	 * Stores each argument as given; PhotoHandler passes its current fields and the static
	 * Photo.photo.
	 */
	public PhotoEntity(int width, int height, int aspectX, int aspectY,
			boolean crop, Photo.ButtonType actionType, File tempFile, Uri imageUri,
			File corpFile, Uri corpUri, Photo photo) {
		super();
		this.width = width;
		this.height = height;
		this.aspectX = aspectX;
		this.aspectY = aspectY;
		this.crop = crop;
		this.actionType = actionType;
		this.tempFile = tempFile;
		this.imageUri = imageUri;
		this.corpFile = corpFile;
		this.corpUri = corpUri;
		this.photo = photo;
	}

	public File getCorpFile() {
		return corpFile;
	}

	public void setCorpFile(File corpFile) {
		this.corpFile = corpFile;
	}

	public Uri getCorpUri() {
		return corpUri;
	}

	public void setCorpUri(Uri corpUri) {
		this.corpUri = corpUri;
	}

	public Uri getImageUri() {
		return imageUri;
	}

	public void setImageUri(Uri imageUri) {
		this.imageUri = imageUri;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getAspectX() {
		return aspectX;
	}

	public void setAspectX(int aspectX) {
		this.aspectX = aspectX;
	}

	public int getAspectY() {
		return aspectY;
	}

	public void setAspectY(int aspectY) {
		this.aspectY = aspectY;
	}

	public boolean isCrop() {
		return crop;
	}

	public void setCrop(boolean crop) {
		this.crop = crop;
	}

	public Photo.ButtonType getActionType() {
		return actionType;
	}

	public void setActionType(Photo.ButtonType actionType) {
		this.actionType = actionType;
	}

	public File getTempFile() {
		return tempFile;
	}

	public void setTempFile(File tempFile) {
		this.tempFile = tempFile;
	}

	public Photo getPhoto() {
		return photo;
	}

	public void setPhoto(Photo photo) {
		this.photo = photo;
	}

}
