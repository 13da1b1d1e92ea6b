/*
 * Obtains one image from the camera or the gallery, optionally sends it through a crop activity,
 * decodes the final image into a Bitmap and passes it to the iphoto callback of
 * Photo.getInstance(), then finishes. onCreate reads the request from intent extras, or from a
 * saved PhotoEntity after recreation, prepares the cache files and their URIs and starts the
 * picker. onActivityResult takes the picker result and, when cropping, a second result under
 * request code 3. onSaveInstanceState packs the same fields into a PhotoEntity so a recreated
 * instance can continue the request.
 */
package com.allelor.sdk.widget.photo;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class PhotoHandler extends Activity {

	private final String IMAGE_FILE_LOCATION = "CameraTemp";// 存放拍照缓存的位置

	private final String IMAGE_CORP_LOCATION = "CorpTemp";// 存放裁剪缓存的位置

	private final int PHOTO_REQUEST_CAREMA = 1;// 照相

	private final int PHOTO_REQUEST_ALBUM = 2;// 相册

	private final int PHOTO_REQUEST_CUT = 3;// 裁剪

	private int width;// 目标宽度

	private int height;// 目标高度

	private int aspectX;// 宽度比例

	private int aspectY;// 高度比例

	private boolean crop;// 是否裁剪

	/**
	 * Picker to launch, decoded from the int extra by Photo.ButtonType.valueOf; only CAMERA_BTN
	 * and ALBUM_BTN start anything.
	 */
	private Photo.ButtonType actionType;

	private File tempFile;// 临时存储图片file

	private Uri imageUri;// 临时图片uri

	private File corpFile;// 裁剪file

	private Uri corpUri;// 裁剪uri

	private Intent cameraIntent;

	private Intent albumIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A non-null bundle means the activity is being recreated: each field and the static
		// Photo.photo come back from the PhotoEntity that onSaveInstanceState stored under
		// "photoHandler".
		if (savedInstanceState != null) {
			PhotoEntity pe = (PhotoEntity) savedInstanceState
					.getParcelable("photoHandler");
			width = pe.getWidth();
			height = pe.getHeight();
			aspectX = pe.getAspectX();
			aspectY = pe.getAspectY();
			crop = pe.isCrop();
			actionType = pe.getActionType();
			tempFile = pe.getTempFile();
			imageUri = pe.getImageUri();
			corpFile = pe.getCorpFile();
			corpUri = pe.getCorpUri();
			Photo.photo = pe.getPhoto();
		} else {
			// Defaults when an extra is missing: 250 by 250 output, aspect 0 and 0 so crop sets no
			// ratio, cropping on, and the action type decoded from int 0.
			width = getIntent().getIntExtra("width", 250);

			height = getIntent().getIntExtra("height", 250);

			aspectX = getIntent().getIntExtra("aspectX", 0);

			aspectY = getIntent().getIntExtra("aspectY", 0);

			crop = getIntent().getBooleanExtra("crop", true);

			actionType = Photo.ButtonType.valueOf(getIntent().getIntExtra(
					"actionType", 0));

			// Both files go in the external cache directory when storage is mounted, otherwise in
			// the internal cache directory.
			if (Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED)) {// sdcard可以使用
				tempFile = new File(this.getExternalCacheDir(),
						IMAGE_FILE_LOCATION);
				corpFile = new File(this.getExternalCacheDir(),
						IMAGE_CORP_LOCATION);
			} else {
				tempFile = new File(this.getCacheDir(), IMAGE_FILE_LOCATION);
				corpFile = new File(this.getCacheDir(), IMAGE_CORP_LOCATION);
			}

			// Clears any file left by an earlier request under the same fixed name.
			if (tempFile.exists()) {
				tempFile.delete();
			}

			if (corpFile.exists()) {
				corpFile.delete();
			}
		}

		// URIs are derived only when missing, so after a restore the saved URIs are kept; on a
		// fresh start each becomes the file URI of CameraTemp or CorpTemp.
		if (imageUri == null && tempFile != null) {
			imageUri = Uri.fromFile(tempFile);
		}

		if (corpUri == null && corpFile != null) {
			corpUri = Uri.fromFile(corpFile);
		}

		// A ButtonType other than camera or album launches nothing, and neither does a restore:
		// the picker opened before is still open and its result comes to onActivityResult.
		switch (savedInstanceState == null ? actionType : Photo.ButtonType.NONE) {
		case CAMERA_BTN:
			if (cameraIntent == null) {
				// 使用隐式调用
				cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera only gets an output location when external storage is mounted; the
				// camera result branch checks the same condition before reading imageUri.
				if (isCanUseSdCard()) {
					cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				}
			}
			startActivityForResult(cameraIntent, PHOTO_REQUEST_CAREMA);
			break;
		case ALBUM_BTN:
			if (albumIntent == null) {
				albumIntent = new Intent(Intent.ACTION_PICK);
				albumIntent.setType("image/*");
			}
			startActivityForResult(albumIntent, PHOTO_REQUEST_ALBUM);
			break;
		default:
			break;
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		PhotoEntity pe = new PhotoEntity(width, height, aspectX, aspectY, crop,
				actionType, tempFile, imageUri, corpFile, corpUri, Photo.photo);

		outState.putParcelable("photoHandler", pe);

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		Photo photo = Photo.getInstance();

		// A cancel from any of the three requests, crop included, reports null to the callback
		// when a Photo instance exists, then closes.
		if (resultCode == Activity.RESULT_CANCELED) {
			if (photo != null) {
				photo.iphoto.complete(null);
			}
			finish();
		} else {
			ContentResolver cr;
			switch (requestCode) {
			case PHOTO_REQUEST_CAREMA:// 拍照
				// Without mounted storage the camera had no output file, so this finishes after a
				// toast without calling the callback.
				if (!isCanUseSdCard()) {
					Toast.makeText(this, "SD卡无法使用！", Toast.LENGTH_LONG).show();
					finish();
				} else {
					// With cropping on, the activity stays open and the decoded image arrives
					// later under PHOTO_REQUEST_CUT.
					if (crop) {
						crop(imageUri);
					} else {// 不需要裁剪直接返回bitmap
						cr = this.getContentResolver();
						// The try-with-resources closes the stream; decodeStream returns null for
						// data it cannot decode, so the callback can also receive null here.
						try (InputStream in = cr.openInputStream(imageUri)) {
							Bitmap bitmap = BitmapFactory.decodeStream(in);
							photo.iphoto.complete(bitmap);
						} catch (IOException e) {
							Log.e("", "照相机图片获取失败" + e.toString());
							photo.iphoto.complete(null);
						}
						finish();
					}
				}
				break;
			case PHOTO_REQUEST_ALBUM:// 相册
				// data.getData() is the picked image's URI; a result without data finishes without
				// calling the callback.
				if (data != null) {
					Uri uri = data.getData();
					if (crop) {
						crop(uri);
					} else {// 不需要裁剪直接返回bitmap
						cr = this.getContentResolver();
						try (InputStream in = cr.openInputStream(uri)) {
							Bitmap bitmap = BitmapFactory.decodeStream(in);
							photo.iphoto.complete(bitmap);
						} catch (IOException e) {
							Log.e("", "相册图片获取失败" + e.toString());
							photo.iphoto.complete(null);
						}
						finish();
					}
				} else {

					finish();
				}
				break;
			case PHOTO_REQUEST_CUT:// 裁剪结果
				// Reads the file the crop activity wrote to corpUri, which crop passed as its
				// "output" extra; any exception here reports null.
				if (corpUri != null) {
					cr = this.getContentResolver();
					try (InputStream in = cr.openInputStream(corpUri)) {
						Bitmap bitmap = BitmapFactory.decodeStream(in);
						photo.iphoto.complete(bitmap);
					} catch (Exception e) {
						Log.e("", "剪切图片获取失败" + e.toString());
						photo.iphoto.complete(null);
					}
				}
				finish();
				break;
			default:
				finish();
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 剪切图片
	 * 
	 * @param uri
	 */
	private void crop(Uri uri) {
		// 启动裁剪
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");

		// aspectX , aspectY :宽高的比例
		if (aspectX > 0 || aspectY > 0) {
			intent.putExtra("aspectX", aspectX);
			intent.putExtra("aspectY", aspectY);
		}

		// outputX , outputY : 裁剪图片宽高
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
		// Crop output goes to corpUri, the same URI the PHOTO_REQUEST_CUT branch reads.
		intent.putExtra("output", corpUri);
		intent.putExtra("scale", true);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	/**
	 * 判断sdcard是否被挂载
	 * 
	 * @return
	 */
	private boolean isCanUseSdCard() {
		// Returns false both when storage is not mounted and when the state query throws.
		boolean isUse = false;
		try {
			isUse = Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isUse;
	}
}
