/*
 * Lets the user rate a goods item with one to five stars, write text and attach gallery images,
 * then posts everything to the shop server. Each picked image is decoded to a thumbnail no longer
 * than 800 pixels on either side, appended to the static lists in Bimp, copied to disk through
 * FileUtils, and the strip is redrawn by showPhotos. Submitting requires non-blank text, shows a
 * progress dialog and queues a Volley request whose body carries the star count and each image as
 * Base64 JPEG. Only a "true" reply clears Bimp and closes the screen, so images stay selected
 * after a failure.
 */
package com.vellarex.dnw.activity.photo;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.vellarex.dnw.R;
import com.vellarex.dnw.utils.Constants;
import com.vellarex.dnw.utils.MyApplication;
import com.vellarex.dnw.utils.photo.Bimp;
import com.vellarex.dnw.utils.photo.FileUtils;
import com.vellarex.dnw.volley.VolleyErrorHelper;
import com.vellarex.dnw.widget.CommonTopView;
import com.vellarex.dnw.widget.DnwDialog;
import com.vellarex.dnw.widget.DnwToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 发表评价界面：星级、文字和图片
 */
public class AddCommentActivity extends Activity implements View.OnClickListener {
	private static final int PICK_PHOTO = 1;
	/* 缩略图最长边 */
	private static final int THUMB_SIZE = 800;

	private String goodsid;
	/**
	 * Star rating sent with the comment; starts at five and is changed only through setStars.
	 */
	private int stars = 5;
	/**
	 * Indexed by star position, so starImgs[0] is the first star; initView fills every slot before
	 * setStars touches them.
	 */
	private ImageView[] starImgs = new ImageView[5];
	private EditText content;
	private LinearLayout imgLayout;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_comment);
		goodsid = getIntent().getStringExtra("goodsid");
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initView() {
		CommonTopView topView = (CommonTopView) this
				.findViewById(R.id.topview_add_comment);
		topView.setAppTitle(R.string.add_comment_title);
		topView.setLeftImage(R.drawable.back_arr);
		ImageView goBack = topView.getGoBack();
		goBack.setOnClickListener(this);

		TextView goodsName = (TextView) this
				.findViewById(R.id.add_comment_goods_name);
		goodsName.setText(getIntent().getStringExtra("goodsname"));

		starImgs[0] = (ImageView) this.findViewById(R.id.add_comment_star1);
		starImgs[1] = (ImageView) this.findViewById(R.id.add_comment_star2);
		starImgs[2] = (ImageView) this.findViewById(R.id.add_comment_star3);
		starImgs[3] = (ImageView) this.findViewById(R.id.add_comment_star4);
		starImgs[4] = (ImageView) this.findViewById(R.id.add_comment_star5);
		for (int i = 0; i < starImgs.length; i++) {
			// Copied into a final local so each listener keeps its own count; tapping the third
			// star calls setStars(3).
			final int num = i + 1;
			starImgs[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					setStars(num);
				}
			});
		}
		// Paints the initial five-star state once all star views exist.
		setStars(stars);

		content = (EditText) this.findViewById(R.id.add_comment_content);
		imgLayout = (LinearLayout) this.findViewById(R.id.add_comment_img_layout);
		Button addImg = (Button) this.findViewById(R.id.add_comment_add_img);
		addImg.setOnClickListener(this);
		Button submit = (Button) this.findViewById(R.id.add_comment_submit);
		submit.setOnClickListener(this);
		// Bimp is static, so images picked in an earlier visit that never submitted still show
		// here.
		showPhotos();
	}

	/** 点亮前 num 颗星 */
	private void setStars(int num) {
		stars = num;
		for (int i = 0; i < starImgs.length; i++) {
			// Stars below index num are lit; setStars(3) lights indexes 0, 1 and 2 and dims 3 and
			// 4.
			if (i < num) {
				starImgs[i].setImageResource(R.drawable.pl_star1);
			} else {
				starImgs[i].setImageResource(R.drawable.pl_star0);
			}
		}
	}

	/** 显示 Bimp 中已选的图片 */
	private void showPhotos() {
		// Rebuilt from scratch on each call so the strip always matches Bimp.bmp one to one.
		imgLayout.removeAllViews();
		float density = getResources().getDisplayMetrics().density;
		for (int i = 0; i < Bimp.bmp.size(); i++) {
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					(int) (70 * density), (int) (70 * density));
			lp.setMargins(5, 0, 0, 0);
			imageView.setImageBitmap(Bimp.bmp.get(i));
			imgLayout.addView(imageView, lp);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback:
			this.finish();
			break;
		case R.id.add_comment_add_img:
			// 打开系统图库选图
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, PICK_PHOTO);
			break;
		case R.id.add_comment_submit:
			// Whitespace-only text is rejected with a toast and nothing is sent.
			if ((content.getText().toString().trim() != null)
					&& (!content.getText().toString().trim().equals(""))) {
				dialog = DnwDialog.ProgressDialog(AddCommentActivity.this);
				dialog.show();
				addComment();
			} else {
				DnwToast toast = new DnwToast(this);
				toast.createToasts(getString(R.string.add_comment_null),
						this.getLayoutInflater());
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Ignores cancelled picks and results without a Uri; a failed decode adds nothing, so drr
		// and bmp grow together and keep the same length.
		if (requestCode == PICK_PHOTO && resultCode == RESULT_OK && data != null
				&& data.getData() != null) {
			Uri uri = data.getData();
			Bitmap bitmap = decodeThumbnail(uri);
			if (bitmap != null) {
				Bimp.drr.add(uri.toString());
				Bimp.bmp.add(bitmap);
				Bimp.max = Bimp.bmp.size();
				// 在 SDPATH 下保存一份副本
				FileUtils.saveBitmap(bitmap, String.valueOf(System.currentTimeMillis()));
				showPhotos();
			}
		}
	}

	/** 从图库返回的 Uri 读出缩略图 */
	private Bitmap decodeThumbnail(Uri uri) {
		try {
			ContentResolver cr = getContentResolver();
			// The whole stream is buffered in memory because the bytes are decoded twice, once for
			// size and once for pixels, and a stream cannot be rewound for the second pass.
			InputStream in = cr.openInputStream(uri);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			in.close();
			byte[] bytes = out.toByteArray();

			BitmapFactory.Options opts = new BitmapFactory.Options();
			// A bounds-only decode fills outWidth and outHeight without allocating pixels.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
			int sample = 1;
			// Doubles the sample until both sides fit within THUMB_SIZE: a 3000x2000 image tries
			// 1, then 2 (1500x1000), then 4 (750x500) and stops at 4.
			while (opts.outWidth / sample > THUMB_SIZE
					|| opts.outHeight / sample > THUMB_SIZE) {
				sample *= 2;
			}
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = sample;
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 向服务器提交评价——addComment
	 */
	private void addComment() {
		String url = "http://shop.example/appservers/";
		StringRequest stringRequest = new StringRequest(Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						System.out.println("评价结果:" + response);
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						Gson gson = new Gson();
						Type type = new TypeToken<Map<String, Object>>() {
						}.getType();
						Map<String, Object> rootMap = gson.fromJson(response, type);
						// Only a "result" whose string form is "true" counts as success; anything
						// else keeps the form and images for another try.
						if (rootMap.get("result").toString().equals("true")) {
							DnwToast toast = new DnwToast(AddCommentActivity.this);
							toast.createToasts(getString(R.string.add_comment_success),
									getLayoutInflater());
							// Bimp is cleared only on success, so the next comment starts with no
							// images.
							Bimp.bmp.clear();
							Bimp.drr.clear();
							Bimp.max = 0;
							finish();
						} else {
							DnwToast toast = new DnwToast(AddCommentActivity.this);
							toast.createToasts(getString(R.string.add_comment_fail),
									getLayoutInflater());
						}
					}
				}, new StrErrListener()) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Built when Volley prepares the body: each bitmap is JPEG-compressed at quality
				// 80 and Base64-encoded under keys img0, img1 and so on, with imgcount giving how
				// many to read.
				HashMap<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("userid", Constants.USERID);
				hashMap.put("goodsid", goodsid);
				hashMap.put("stars", String.valueOf(stars));
				// The content is sent untrimmed, although only the trimmed text was checked for
				// emptiness.
				hashMap.put("content", content.getText().toString());
				hashMap.put("imgcount", String.valueOf(Bimp.bmp.size()));
				for (int i = 0; i < Bimp.bmp.size(); i++) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					Bimp.bmp.get(i).compress(Bitmap.CompressFormat.JPEG, 80, baos);
					hashMap.put("img" + i, Base64.encodeToString(baos.toByteArray(),
							Base64.DEFAULT));
				}
				hashMap.put("action", "addComment");
				return hashMap;
			}
		};
		// 设置请求的Tag标签
		MyApplication.getInstance().addToRequestQueue(stringRequest, "addComment");
	}

	/**
	 * Common failure path: dismisses the progress dialog if shown and shows a long toast with the
	 * text VolleyErrorHelper builds from the error; the picked images stay in Bimp.
	 */
	private class StrErrListener implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			Toast.makeText(AddCommentActivity.this,
					VolleyErrorHelper.getMessage(error, AddCommentActivity.this),
					Toast.LENGTH_LONG).show();
		}
	}
}
