/*
 * Lets the user take a photo or pick one from the gallery, crops it to screen size into the DIY
 * folder, previews it and returns its path to the caller. A camera shot takes two steps: the
 * camera writes into the TAKE folder, then onActivityResult starts a crop that writes a file of
 * the same name into the DIY folder. A gallery pick requests the crop in one step.
 * mCurrentImageUri carries the target file through this chain and is saved across recreation. Once
 * a picture decodes, the bottom buttons switch to upload and cancel, and upload finishes with the
 * path and the incoming flag.
 */
package com.example.education;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.education.Upload.HttpMultipartPost;
import com.example.education.util.FileUtil;
import com.example.education.util.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class PhotographActivity extends Activity implements View.OnClickListener {

	private static final String TAG = ">>>>>PhotographActivity<<<<<";
	/**
	 * Request codes that onActivityResult switches on; CROP_BIG_PICTURE is used only for the crop
	 * that follows a camera shot.
	 */
	private static final int TAKE_BIG_PICTURE = 1;
	private static final int CROP_BIG_PICTURE = 2;
	private static final int CHOOSE_BIG_PICTURE = 3;
	private Button mTakePhotoBtn;
	private Button mChooseFromAlbumBtn;
	private Button mUploadBtn;
	private Button mCancleBtn;
	private Button mBackBtn;
	private int mScreenWidth;
	private int mScreenHight;
	/**
	 * URI of the file the next picture step writes to. After a camera shot it is moved to the crop
	 * output in the DIY folder, and both showDiyPic and the upload path read it.
	 */
	private Uri mCurrentImageUri;
	private ImageView mShowPicArea;
	private LinearLayout mBottomChooseAndTakeBtnsLayout;
	private LinearLayout mBottomUploadAndCancleBtnsLayout;
	public static String mCurrentDIYPicPath;
	private ProgressDialog mProgressDialog;
	private HttpMultipartPost mHttpMultipartPost;
	private AlertDialog mUploadSuccessDialog;
	private TextView mDefaultText;
	private int mBottomBtnsLayoutMode = -1;
	private static final int BOTTOM_BTNS_LAYOUT_MODE_MAKE_PIC = 0;
	private static final int BOTTOM_BTNS_LAYOUT_MODE_UPLOAD_PIC = 1;
	private Boolean flag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo);
		if (savedInstanceState != null) {
			// 相机在前台时本界面可能被系统回收重建，恢复图片路径
			mCurrentImageUri = savedInstanceState.getParcelable("mCurrentImageUri");
		}

		initData();
		initView();
		initListener();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// onActivityResult calls toString on mCurrentImageUri when the camera returns, so the URI
		// has to survive the activity being destroyed while the camera is in front.
		outState.putParcelable("mCurrentImageUri", mCurrentImageUri);
	}

	private void initData() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The screen size in pixels becomes outputX and outputY for both crop requests.
		mScreenWidth = dm.widthPixels;
		mScreenHight = dm.heightPixels;

		FileUtil.createDirs(FileUtil.SD_SAVE_PATH_DIY);

		FileUtil.createDirs(FileUtil.SD_SAVE_PATH_TAKE);
	}

	private void initView() {
		mBottomChooseAndTakeBtnsLayout = (LinearLayout) findViewById(R.id.bottom_take_choose_btns_layout);
		mBottomUploadAndCancleBtnsLayout = (LinearLayout) findViewById(R.id.bottom_upload_cancle_btns_layout);
		mTakePhotoBtn = (Button) findViewById(R.id.take_photo_btn);
		mChooseFromAlbumBtn = (Button) findViewById(R.id.choose_from_album_btn);
		mUploadBtn = (Button) findViewById(R.id.upload_btn);
		mCancleBtn = (Button) findViewById(R.id.cancle_btn);
		mBackBtn = (Button) findViewById(R.id.make_pic_back_btn);
		mShowPicArea = (ImageView) findViewById(R.id.show_pic_area);
		mDefaultText = (TextView) findViewById(R.id.make_pic_content_default_text);
		Intent intent=getIntent();
		Bundle bundle=intent.getExtras();
		if(bundle!=null){
			// getBoolean gives false when the key is absent; when the intent has no extras at all,
			// flag stays null.
			flag=bundle.getBoolean("flag");
		}
	}

	/**
	 * 添加监听
	 */
	private void initListener() {
		mChooseFromAlbumBtn.setOnClickListener(this);
		mTakePhotoBtn.setOnClickListener(this);
		mUploadBtn.setOnClickListener(this);
		mCancleBtn.setOnClickListener(this);
		mBackBtn.setOnClickListener(this);
	}

	/**
	 * 设置监听事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.make_pic_back_btn:
			this.setResult(Activity.RESULT_OK, null);
			this.finish();
			break;
		case R.id.choose_from_album_btn:
			// The final target is a new file in the DIY folder. The crop extras below ask the
			// picker to write a JPEG of screen size there instead of returning the image data, and
			// the reply arrives as CHOOSE_BIG_PICTURE.
			File f = new File(FileUtil.SD_SAVE_PATH_DIY, FileUtil.creatPicName());
			mCurrentImageUri = Uri.fromFile(f);

			Intent i = new Intent(Intent.ACTION_GET_CONTENT, null);

			i.setType("image/*");
			i.putExtra("crop", "true");
			i.putExtra("outputX", mScreenWidth);
			i.putExtra("outputY", mScreenHight);
			i.putExtra("scale", true);
			i.putExtra("return-data", false);
			i.putExtra(MediaStore.EXTRA_OUTPUT, mCurrentImageUri);
			i.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			i.putExtra("noFaceDetection", false);
			startActivityForResult(i, CHOOSE_BIG_PICTURE);
			break;
		case R.id.take_photo_btn:
			// The camera writes the full photo into the TAKE folder; it is cropped into the DIY
			// folder only after TAKE_BIG_PICTURE returns.
			File f1 = new File(FileUtil.SD_SAVE_PATH_TAKE, FileUtil.creatPicName());
			mCurrentImageUri = Uri.fromFile(f1);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mCurrentImageUri);
			startActivityForResult(intent, TAKE_BIG_PICTURE);
			break;
		case R.id.upload_btn:
			// 将裁剪后图片的路径返回给调用方
			String imgPath = FileUtil.SD_SAVE_PATH_DIY + File.separator + mCurrentImageUri.toString().substring(mCurrentImageUri.toString().lastIndexOf(File.separator) + 1);
			Intent data = new Intent();
			data.putExtra("imgPath", imgPath);
			data.putExtra("flag", flag);
			this.setResult(Activity.RESULT_OK, data);
			this.finish();
			break;
		case R.id.cancle_btn:
			// Cancel only clears the preview and restores the take/choose buttons;
			// mCurrentImageUri keeps its value until the next pick.
			backToMakePicMode();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case TAKE_BIG_PICTURE:
			// 拍照裁剪
			if (resultCode == RESULT_OK) {
				// The crop target keeps the camera file's name but lives in the DIY folder, e.g.
				// TAKE/a.jpg is cropped to DIY/a.jpg.
				File ff = new File(FileUtil.SD_SAVE_PATH_DIY, mCurrentImageUri.toString().substring(mCurrentImageUri.toString().lastIndexOf(File.separator) + 1));
				Uri pathUrl = Uri.fromFile(ff);

				Uri srcUri = mCurrentImageUri;
				// mCurrentImageUri is switched to the crop target before the crop starts, so the
				// CROP_BIG_PICTURE result decodes the cropped file and not the raw photo.
				mCurrentImageUri = pathUrl;
				cropImageUri(srcUri, pathUrl, mScreenWidth, mScreenHight, CROP_BIG_PICTURE);
			}
			break;
		case CROP_BIG_PICTURE:
			// resultCode is not checked here. If no file was written at the URI, openInputStream
			// throws FileNotFoundException, decodeUriAsBitmap returns null and showDiyPic leaves
			// the screen as it was.
			if (mCurrentImageUri != null) {
				showDiyPic();
			}
			break;
		case CHOOSE_BIG_PICTURE:
			// 相册裁剪
			if (mCurrentImageUri != null) {
				showDiyPic();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 显示裁剪后的图片
	 */
	private void showDiyPic() {
		Bitmap bitmap = decodeUriAsBitmap(mCurrentImageUri);
		if (bitmap != null) {
			mShowPicArea.setImageBitmap(bitmap);
			switchBottomBtnLayout(BOTTOM_BTNS_LAYOUT_MODE_UPLOAD_PIC);// 显示上传和取消按钮

			mDefaultText.setVisibility(View.GONE);
		}

	}

	/**
	 * 设定照片尺寸，随后调用onActivityResult方法
	 * 
	 * @param resUri
	 *            原路径
	 * @param savePathUri 存储路径
	 * @param outputx
	 *            x大小
	 * @param outputy
	 *            y大小
	 */
	private void cropImageUri(Uri resUri, Uri savePathUri, int outputx, int outputy, int requestCode) {
		// The result comes back through onActivityResult with the given requestCode. With
		// return-data false and EXTRA_OUTPUT set, the cropped JPEG is expected in savePathUri
		// rather than in the result intent.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(resUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("outputX", outputx);
		intent.putExtra("outputY", outputy);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, savePathUri);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", false);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * 根据不同模式显示相应按钮
	 */
	private void switchBottomBtnLayout(int mode) {
		// The mode is kept by each instance of this
		// activity. onKeyDown reads it. Its starting value of -1 matches neither mode.
		switch (mode) {
		case BOTTOM_BTNS_LAYOUT_MODE_MAKE_PIC:
			mBottomBtnsLayoutMode = BOTTOM_BTNS_LAYOUT_MODE_MAKE_PIC;
			mBottomChooseAndTakeBtnsLayout.setVisibility(View.VISIBLE);
			mBottomUploadAndCancleBtnsLayout.setVisibility(View.GONE);
			break;
		case BOTTOM_BTNS_LAYOUT_MODE_UPLOAD_PIC:
			mBottomBtnsLayoutMode = BOTTOM_BTNS_LAYOUT_MODE_UPLOAD_PIC;
			mBottomChooseAndTakeBtnsLayout.setVisibility(View.GONE);
			mBottomUploadAndCancleBtnsLayout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * 将图片显示出来
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {
			// decodeStream returns null when the data cannot be decoded, so callers must handle a
			// null bitmap even when the file exists.
			InputStream in = getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 上传照片
	 */
	private void doUploadPic() {
		// The progress dialog is shown on the UI thread before the task starts and is dismissed in
		// onPostExecute.
		showProgressDialog();
		String imgPath = FileUtil.SD_SAVE_PATH_DIY + File.separator + mCurrentImageUri.toString().substring(mCurrentImageUri.toString().lastIndexOf(File.separator) + 1);
		MyUploadTask uploadTask=new MyUploadTask();
		// The first argument is the upload URL and the second the local file path; doInBackground
		// reads them as params[0] and params[1].
		uploadTask.execute("http://upload.example/insert.php", imgPath);
	}

	/**
	 * 返回确认照片模式
	 */
	private void backToMakePicMode() {
		mShowPicArea.setImageBitmap(null);// 清除图片
		mDefaultText.setVisibility(View.VISIBLE);
		switchBottomBtnLayout(BOTTOM_BTNS_LAYOUT_MODE_MAKE_PIC);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// In upload mode, Back returns to the take/choose buttons and the method returns true,
			// consuming the key so the activity stays open. In any other mode the default handling
			// applies.
			if (mBottomBtnsLayoutMode == BOTTOM_BTNS_LAYOUT_MODE_UPLOAD_PIC) {
				backToMakePicMode();
				if(mHttpMultipartPost!=null && mHttpMultipartPost.isCancelled()==false){
					mHttpMultipartPost.cancel(true);
				}
			} else {
				flag = super.onKeyDown(keyCode, event);
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	class MyUploadTask extends AsyncTask<String, Integer, String> {

		@Override
		// doInBackground方法中的内容都在子线程中执行，
		// 因此UI线程能够做其他事情，直到该方法执行完毕后会调用下方的onPostExecute方法
		// String... 数据类型（输入参数的类型） 相当于一个数组
		protected String doInBackground(String... params) {

			// The code stays -1 unless Util.uploadFile runs; whatever code results is passed on as
			// a string.
			int response = -1; // 上传结果的返回码
			Log.e(TAG, "request url:" + params[0]);
			Log.e(TAG, "mCurrentImageUri:" + params[1]);

			File file = new File(params[1]);
			if (file != null) {
				response = Util.uploadFile(file, params[0]);
			}
			return response + "";
			// 当doInBackground完成时，最后会将值传到下面的方法中
		}

		@Override
		// 该方法会在doInBackground执行完毕后调用，
		// 并将结果显示在一个对话框中
		protected void onPostExecute(String result) {
			dismissProgressDialog();
			// Only the string "-1" counts as failure; any other code shows the success text.
			if ("-1".equals(result)) {
				showUploadSuccessDialog(getString(R.string.upload_fail));
			} else {
				showUploadSuccessDialog(getString(R.string.upload_success));
			}
		}

	}

	private void showProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage(getString(R.string.uploading));
			mProgressDialog.setCanceledOnTouchOutside(false);
		}
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	private void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	private void showUploadSuccessDialog(String msgStr) {
		// Built once and reused. Back and an outside touch cannot close it; it closes through its
		// button, which also returns to the take/choose buttons.
		if (mUploadSuccessDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.upload_success);
			builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					backToMakePicMode();
				}
			});
			mUploadSuccessDialog = builder.create();
			mUploadSuccessDialog.setCancelable(false);
			mUploadSuccessDialog.setCanceledOnTouchOutside(false);
		}

		// The builder's message is only a default: a non-empty msgStr replaces it, which is how
		// the failure text appears in the same dialog.
		if (!TextUtils.isEmpty(msgStr)) {
			mUploadSuccessDialog.setMessage(msgStr);
		}
		if (!mUploadSuccessDialog.isShowing()) {
			mUploadSuccessDialog.show();
		}
	}

	private void dismissUploadSuccessDialog() {
		if (mUploadSuccessDialog != null && mUploadSuccessDialog.isShowing()) {
			mUploadSuccessDialog.dismiss();
		}
	}

}
