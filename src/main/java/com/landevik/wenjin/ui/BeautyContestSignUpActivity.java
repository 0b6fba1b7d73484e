/*
 * Collects a beauty-contest sign-up. The user picks a photo through the system content picker; it
 * is read fully into memory, decoded to check it is an image, and shown. Submitting checks name,
 * phone, description and photo in that order, then posts them with the photo as Base64 text. On
 * success the form values and photo URI go to the completion screen and this one closes; otherwise
 * a toast says which part failed.
 */
package com.landevik.wenjin.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.landevik.qqhr.R;
import com.landevik.wenjin.callback.CallBackResponseContent;
import com.landevik.wenjin.entity.AddBeautyContestResponse;
import com.landevik.wenjin.util.SharePreferences;
import com.landevik.wenjin.util.ToastFactory;
import com.landevik.wenjin.util.Utils;
import com.landevik.wenjin.util.XutilsRequestUtil;
import com.google.gson.Gson;
import com.lidroid.xutils.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 选美活动报名: 姓名、手机号、参赛介绍和一张参赛照片
 */
public class BeautyContestSignUpActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code matched in onActivityResult to recognise the picker's result.
	 */
	private static final int REQUEST_PICTURE = 1;

	private ImageView iv_beauty_contest_sign_image;
	private EditText ev_beauty_contest_sign_up_name, ev_beauty_contest_sign_up_phone,
		ev_beauty_contest_sign_up_desc;
	private Button btn_upload_person;
	// 选中的参赛照片
	private byte[] picture;
	/**
	 * Kept beside the bytes so the completion screen can load the same picture by URI.
	 */
	private Uri pictureUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_beauty_contest_sign_up);
		initView();
	}

	private void initView() {
		initTitle("我要报名", null, null);
		findViewById(R.id.rl_head_background).setBackgroundResource(R.drawable.xuanmei_banner);
		iv_beauty_contest_sign_image = (ImageView) findViewById(R.id.iv_beauty_contest_sign_image);
		ev_beauty_contest_sign_up_name = (EditText) findViewById(R.id.ev_beauty_contest_sign_up_name);
		ev_beauty_contest_sign_up_phone = (EditText) findViewById(R.id.ev_beauty_contest_sign_up_phone);
		ev_beauty_contest_sign_up_desc = (EditText) findViewById(R.id.ev_beauty_contest_sign_up_desc);
		btn_upload_person = (Button) findViewById(R.id.btn_upload_person);
		iv_beauty_contest_sign_image.setOnClickListener(this);
		btn_upload_person.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_beauty_contest_sign_image:
			// 从相册选择照片
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			// The image MIME type limits the picker's offer, but the result is still checked by
			// decoding.
			intent.setType("image/*");
			startActivityForResult(intent, REQUEST_PICTURE);
			break;
		case R.id.btn_upload_person:
			signUp();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, another request or an empty result leaves any earlier photo in place.
		if (requestCode != REQUEST_PICTURE || resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		try {
			InputStream in = getContentResolver().openInputStream(data.getData());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Copies in 4 KB chunks until read returns -1; a 3 MB photo takes about 768 reads and
			// is held twice, in the stream buffer and in the final array.
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			in.close();
			byte[] bytes = out.toByteArray();
			Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			// decodeByteArray returns null for non-image data; the earlier photo and bytes are
			// kept.
			if (bitmap == null) {
				ToastFactory.getToast(activity, "请选择图片").show();
				return;
			}
			iv_beauty_contest_sign_image.setImageBitmap(bitmap);
			// Set only after a successful decode, so a non-null picture means a decodable image
			// was chosen.
			picture = bytes;
			pictureUri = data.getData();
		} catch (IOException e) {
			ToastFactory.getToast(activity, "读取照片失败").show();
		}
	}

	/**
	 * 提交报名
	 */
	private void signUp() {
		final String name = ev_beauty_contest_sign_up_name.getText().toString().trim();
		final String phone = ev_beauty_contest_sign_up_phone.getText().toString().trim();
		final String desc = ev_beauty_contest_sign_up_desc.getText().toString().trim();
		// Checks stop at the first failure and show one toast; values are trimmed first, so spaces
		// alone count as empty.
		if (TextUtils.isEmpty(name)) {
			ToastFactory.getToast(activity, "请输入姓名").show();
		} else if (TextUtils.isEmpty(phone)) {
			ToastFactory.getToast(activity, "请输入手机号码").show();
		} else if (!Utils.isMobileNO(phone)) {
			ToastFactory.getToast(activity, "手机号码格式不正确").show();
		} else if (TextUtils.isEmpty(desc)) {
			ToastFactory.getToast(activity, "请输入参赛介绍").show();
		} else if (picture == null) {
			ToastFactory.getToast(activity, "请选择参赛照片").show();
		} else {
			RequestParams params = new RequestParams();
			// User id from preferences, with "0" when none is stored.
			params.addBodyParameter("urid", (String) SharePreferences.getUserId(activity, "0"));
			params.addBodyParameter("nickName", name);
			params.addBodyParameter("contactsPhone", phone);
			params.addBodyParameter("content", desc);
			// NO_WRAP keeps the Base64 text on one line, with no line breaks inserted.
			params.addBodyParameter("picture", Base64.encodeToString(picture, Base64.NO_WRAP));
			// Disabled while the request runs, so it cannot be sent twice; both callbacks enable
			// it again.
			btn_upload_person.setClickable(false);
			XutilsRequestUtil.requestParamsData(params,
					"http://media.example/TrsAppServerHJB/vote/addVoteItem.action", new CallBackResponseContent() {

						@Override
						public void getResponseContent(String result) {
							btn_upload_person.setClickable(true);
							// code: 报名信息, acode: 参赛照片
							AddBeautyContestResponse res = new Gson().fromJson(result, AddBeautyContestResponse.class);
							// Success needs both code, for the sign-up details, and acode, for the
							// photo, to be "success".
							if (res != null && "success".equals(res.getCode()) && "success".equals(res.getAcode())) {
								Intent intent = new Intent(activity, BeautyContestSignUpCompleteActivity.class);
								intent.putExtra("name", name);
								intent.putExtra("phone", phone);
								intent.putExtra("desc", desc);
								// pictureUri is always set together with picture, which the checks
								// above required.
								intent.putExtra("imageuri", pictureUri.toString());
								startActivity(intent);
								// Closing the form means going back from the completion screen
								// does not return to it.
								finish();
							} else if (res != null && !"success".equals(res.getCode())) {
								// Details rejected: show the server's msg, or a generic failure
								// text when it is empty.
								ToastFactory.getToast(activity, TextUtils.isEmpty(res.getMsg()) ? "报名失败" : res.getMsg()).show();
							} else {
								// Reached when the details passed but the photo did not, or when
								// the response parsed to null; shows amsg or a photo-upload
								// failure text.
								ToastFactory.getToast(activity, res == null || TextUtils.isEmpty(res.getAmsg()) ? "照片上传失败" : res.getAmsg()).show();
							}
						}

						@Override
						public void getFailContent(String result) {
							// Request failed: enable the button so the user can try again.
							btn_upload_person.setClickable(true);
							ToastFactory.getToast(activity, "网络连接异常，请检查网络设置").show();
						}
					});
		}
	}
}
