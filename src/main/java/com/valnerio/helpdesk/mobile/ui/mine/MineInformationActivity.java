/*
 * Shows the signed-in user's profile in a list and lets the user edit it. onCreate builds the list
 * with a photo header and a logout footer, then fetches the user by the id stored in preferences.
 * Text rows open an editor for a result, and the header row leads to gallery or camera, then a
 * crop, a Qiniu upload and a photo update. Edits are applied to the shared mUser and sent as a
 * PUT. sendSuccessMessage tells the first fetch apart from update replies by comparing URLs, and
 * mTmpFile is kept across activity recreation.
 */
package com.valnerio.helpdesk.mobile.ui.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.actionbarsherlock.view.MenuItem;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.adapter.MineInformationAdapter;
import com.valnerio.helpdesk.mobile.application.EweiHelpPermissions;
import com.valnerio.helpdesk.mobile.entity.Attachment;
import com.valnerio.helpdesk.mobile.entity.ResultCodeObject;
import com.valnerio.helpdesk.mobile.entity.User;
import com.valnerio.helpdesk.mobile.ui.base.BaseActivity;
import com.valnerio.helpdesk.mobile.ui.login.SetServerActivity;
import com.valnerio.helpdesk.mobile.utils.DateUtils;
import com.valnerio.helpdesk.mobile.utils.GJsonManagement;
import com.valnerio.helpdesk.mobile.utils.SharedPreferencesUtils;
import com.valnerio.helpdesk.mobile.utils.ValidateUtility;
import com.valnerio.helpdesk.mobile.weight.ActionSheet;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;
import com.google.gson.reflect.TypeToken;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.ixrivia.network.core.NetWorkHttpConstant;
import com.ixrivia.network.core.callback.NetAsynHttpRequestCallBack;
import com.ixrivia.network.core.http.entity.NetWorkAnalyticalParameters;
import com.ixrivia.network.core.http.entity.NetWorkRequestParams;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * @Description: 我的资料 Activity
 */
public class MineInformationActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, NetAsynHttpRequestCallBack,
		ActionSheet.MenuItemClickListener {

	/**
	 * Request code for the crop step; it is kept apart from 0 (gallery), 1 (camera), 1010 and 1011
	 * (text editor) so onActivityResult can route each result.
	 */
	private static final int PHOTO_REQUEST_CUT = 3;
	
	private MineInformationAdapter mMineInformationAdapter;
	private ListView mInformationList;
	private ImageView mHeadImageView;
	/**
	 * Row labels from a string array; the adapter's values line up with them by index, and the
	 * header shifts click positions up by one.
	 */
	private List<String> mMineInformaions;

	/**
	 * Null until the first fetch succeeds; onActivityResult ignores edit and crop results while it
	 * is null.
	 */
	private User mUser;
	/**
	 * Camera output file; its path is written in onSaveInstanceState so the camera result can
	 * still find it after the activity is recreated.
	 */
	private File mTmpFile;
	/**
	 * When false, the adapter rows are disabled and onItemClick does nothing.
	 */
	private boolean mSettingMyAccount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera output path so a request-code-1 result arriving after recreation
		// reads the right file.
		if (savedInstanceState != null && savedInstanceState.getString("tmp_file_path") != null) {
			mTmpFile = new File(savedInstanceState.getString("tmp_file_path"));
		}

		setContentView(R.layout.activity_mine_information);
		mSettingMyAccount = EweiHelpPermissions.checkUserPermissons(getEweiHelpApplication().getUserPermissions(), "system_setting_my_account");
		mMineInformaions = Arrays.asList(getResources().getStringArray(
				R.array.item_mine_informaion_list));
		
		mInformationList = (ListView) findViewById(R.id.mine_information_list);

		// The header takes list position 0, so a list position p maps to adapter index p - 1 in
		// onItemClick.
		mInformationList.addHeaderView(initInformationListHeadView());
		mMineInformationAdapter = new MineInformationAdapter(this,
				mMineInformaions, null);
		mInformationList.setAdapter(mMineInformationAdapter);
		mInformationList.addFooterView(initInformationListFootView());
		mInformationList.setOnItemClickListener(this);
		mMineInformationAdapter.setListViewItemEnabled(mSettingMyAccount);
		
		setCenterTitle();
		showTitle(R.string.title_activity_edit_info_default);
		replaceActionBarImage(R.drawable.back);
		requestUserData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mTmpFile != null) {
			outState.putString("tmp_file_path", mTmpFile.getAbsolutePath());
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is the photo header, 4 does nothing, 5 opens the password screen, and every
		// other position opens the text editor. Example: position 2 reads the old value at index 1
		// (signature) and uses request code 1011. Position 1 reads index 0 (nickname) and keeps
		// 1010.
		if (mMineInformationAdapter.getListViewItemEnabled()) {
			switch (position) {
			case 0:
				setTheme(R.style.ActionSheetStyleIOS7);
				showActionSheet();
				break;
			case 4:
				break;
			case 5:
				Intent changePasswordIntent = new Intent(MineInformationActivity.this,
						MineChangePasswordActivity.class);
				changePasswordIntent.putExtra("user", mUser);
				startActivity(changePasswordIntent);
				break;
			default:
				String oldValue = mMineInformationAdapter
						.getMineInformaionValue(position - 1);
				int requestCode = 1010;
				Intent intent = new Intent(this, EditMineAttributesActivity.class);
				if (position == 2) {
					requestCode = 1011;
				}
				intent.putExtra("edit_type", requestCode);
				// name_key carries the list position back; onActivityResult maps 1 to nickname, 3
				// to phone and 4 to email.
				intent.putExtra("name_key", position);
				intent.putExtra("old_content", oldValue);
				startActivityForResult(intent, requestCode);
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mine_information_logout_button:
			logout();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 
	 * 获取个人信息
	 */
	private void requestUserData() {
		// The user id comes from preferences and defaults to an empty string; it fills the
		// {userid} slot of the path.
		Map<String, Object> tokens = ImmutableMap.<String, Object> of(
				"userid",
				SharedPreferencesUtils.getParam(
						MineInformationActivity.this, "user_id", ""));
		mNetWorkRequest.get(
				ValidateUtility.replaceUrlExpression(tokens,
						"/api/user/{userid}.json"),
				MineInformationActivity.this);
	}

	@Override
	public NetWorkAnalyticalParameters getAnalyticalParameters(String url) {
		return new NetWorkAnalyticalParameters(NetWorkHttpConstant.ResolutionPolicy.DEFAULTRESOLUTION, this, url);
	}

	@Override
	public void sendFailureMessage(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
		showCroutonMessage(R.string.network_errer, Style.ALERT,
				Configuration.DEFAULT);
	}

	@Override
	public void sendSuccessMessage(int statusCode, NetWorkAnalyticalParameters analyticalParameters, Header[] headers,
			Object data) {
		String jsonResult = data.toString();
		// Rebuilds the same URL that requestUserData fetched to recognise that reply; every other
		// reply is treated as the result of an attribute or photo update.
		String url = ValidateUtility.replaceUrlExpression(ImmutableMap.<String, Object> of(
				"userid", SharedPreferencesUtils.getParam(MineInformationActivity.this, "user_id", "")),
				"/api/user/{userid}.json");
		
		if( url.equals( analyticalParameters.getUrl() ) ) {
			final TypeToken<ResultCodeObject<User>> typeToken = new TypeToken<ResultCodeObject<User>>() {
			};
			ResultCodeObject<User> result = GJsonManagement.getInstance().fromJson(
					jsonResult, typeToken);
			// The null check must come first because getStatus would fail on a null result; status
			// "0" means success.
			boolean resultPresent = Optional.fromNullable(result).isPresent();
			if( resultPresent && result.getStatus().equals("0") ) {
				showUserInfo(result.getResult());
			} else {
				abnormalInformationProcessing(jsonResult,
						"error_description");
			}
		} else {
			String status = parsingResultCodeStatus(data.toString());
			if ("0".equals(status)) {
				showCroutonMessage("修改用户成功！", Style.INFO,
						Configuration.DEFAULT);
				// The update reply is only checked for status, so the list is redrawn from the
				// locally edited mUser.
				mMineInformationAdapter.setMineInfomationUserData(assembleUserData(mUser));
				mMineInformationAdapter.notifyDataSetChanged();
			} else {
				abnormalInformationProcessing(data.toString(),
						"error_description");
			}
		}
	}

	/**
	 * 
	 * 显示个人信息
	 * @param user
	 */
	private void showUserInfo(User user) {
		mUser = user;
		mMineInformationAdapter
				.setMineInfomationUserData(assembleUserData(user));
		mMineInformationAdapter.notifyDataSetChanged();
		// The photo is optional; when present, its contentUrl is appended to the client host to
		// form an absolute attachment URL for the image fetcher.
		if (Optional.fromNullable(user.getPhoto()).isPresent()) {
			Map<String, Object> tokens = ImmutableMap.<String, Object> of(
					"contentUrl", user.getPhoto().getContentUrl());
			String url = getEweiHelpApplication().getNetWorkHttpClient().getmNetWorkHttpClientHost()
					+ ValidateUtility.replaceUrlExpression(tokens,
							"/api/attachment/{contentUrl}");
			getImageFetcher().setLoadingImage(R.drawable.person_radius_default);
			getImageFetcher().setImageSize(mHeadImageView.getWidth(),mHeadImageView.getHeight());
			getImageFetcher().loadImage(url, mHeadImageView);
		}
	}

	/**
	 * 
	 * 封装个人信息
	 * @param user
	 * @return
	 */
	public List<String> assembleUserData(User user) {
		// The order must match the list rows: nickname, signature, phone, email, and then an empty
		// value for the password row at index 4.
		List<String> userInfomation = new ArrayList<String>();
		userInfomation.add(user.getNickname());
		userInfomation.add(user.getSignature());
		userInfomation.add(user.getMobilePhone());
		userInfomation.add(user.getEmail());
		userInfomation.add("");
		return userInfomation;
	}

	/**
	 * 
	 * 初始化头像(显示用户信息)
	 * @return
	 */
	private View initInformationListHeadView() {
		View headView = LayoutInflater.from(MineInformationActivity.this)
				.inflate(R.layout.include_mine_infomation_head_view, null);
		// Kept in a field so showUserInfo and the crop result can set the header image.
		mHeadImageView = (ImageView) headView
				.findViewById(R.id.infomation_header_imageview);
		return headView;
	}

	/**
	 * 
	 * 初始化推出视图(退出)
	 * @return
	 */
	private View initInformationListFootView() {
		View bottomView = LayoutInflater.from(MineInformationActivity.this)
				.inflate(R.layout.include_mine_infomation_logout_foot_view,
						null);
		Button logoutButon = (Button) bottomView
				.findViewById(R.id.mine_information_logout_button);
		logoutButon.setOnClickListener(this);
		return bottomView;
	}

	/**
	 * 
	 * 退出登陆系统及系统初始化操作
	 */
	public void logout() {
		// Choosing yes clears the stored preferences, sends the offline notice, opens
		// SetServerActivity with CLEAR_TOP and then closes this screen. Choosing no only dismisses
		// the dialog.
		new AlertDialog.Builder(MineInformationActivity.this)
				.setTitle("提示")
				.setMessage("确定退出登录吗？")
				.setPositiveButton("是",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {

								// 清除所有信息
								logoutAndClearAllPreferences();
								
								//关闭下线所有通知
								offlineNotice(MineInformationActivity.this);
								
								Intent intent = new Intent(MineInformationActivity.this, SetServerActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								
								finish();
							}
						}).setNegativeButton("否", null).show();

	}

	private void showActionSheet() {
		String[] menuItems = getResources().getStringArray(
				R.array.item_mine_informaion_image_list);
		ActionSheet menuView = new ActionSheet(MineInformationActivity.this);
		menuView.setCancelButtonTitle(R.string.cancel);
		menuView.addItems(menuItems);
		menuView.setItemClickListener(MineInformationActivity.this);
		menuView.setCancelableOnTouchMenuOutside(true);
		menuView.showMenu();
	}

	@Override
	public void onItemClick(int itemPosition) {
		Intent picture;
		// Item 0 picks from the gallery with request code 0, and item 1 takes a camera picture
		// with request code 1.
		switch (itemPosition) {
		case 0:
			picture = new Intent(Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(picture, itemPosition);
			break;
		case 1:
			startCamearPicCut();
			break;
		}
	}

	private void startCamearPicCut() {
		// The file is named by today's date in the external storage root, so two captures on the
		// same day use the same file.
		mTmpFile = new File(Environment.getExternalStorageDirectory(),
				DateUtils.getCurrDate("yyyy-MM-dd"));
		Intent intent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra("camerasensortype", 2);
		intent.putExtra("autofocus", true);
		intent.putExtra("fullScreen", false);
		intent.putExtra("showActionIcons", false);
		// The camera writes the full picture to mTmpFile instead of returning it in the intent,
		// which is why the request-code-1 branch does not need data.
		intent.putExtra("output", Uri.fromFile(mTmpFile));
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both gallery and camera results go into a 150-pixel crop. The text-editor and crop
		// results are handled only when mUser has been loaded.
		if (requestCode == 0 && resultCode == RESULT_OK && null != data) {
			Uri selectedImage = data.getData();
			startPhotoZoom(selectedImage, 150);
		} else if (requestCode == 1 && resultCode == RESULT_OK) {
			startPhotoZoom(Uri.fromFile(mTmpFile), 150);
		} else if (requestCode == 1010 && resultCode == RESULT_OK
				&& null != data && mUser != null) {
			String newAttributesValue = data.getStringExtra("edit_value");
			// A missing name_key defaults to 1, so the new value goes to the nickname.
			if (data.getIntExtra("name_key", 1) == 1) {
				mUser.setNickname(newAttributesValue);
			} else if (data.getIntExtra("name_key", 1) == 3) {
				mUser.setMobilePhone(newAttributesValue);
			} else if (data.getIntExtra("name_key", 1) == 4) {
				mUser.setEmail(newAttributesValue);
			}
			updateUserAttributes(mUser);
		} else if (requestCode == 1011 && resultCode == RESULT_OK
				&& null != data && mUser != null) {
			String newAttributesValue = data.getStringExtra("edit_value");
			mUser.setSignature(newAttributesValue);
			updateUserAttributes(mUser);
		} else if (requestCode == PHOTO_REQUEST_CUT && resultCode == RESULT_OK
				&& null != data && mUser != null) {
			// The crop was started with return-data, so the cropped bitmap arrives in the extras
			// under "data".
			Bitmap photo = data.getExtras().getParcelable("data");
			mHeadImageView.setImageBitmap(photo);
			final byte[] photodata = Bitmap2Bytes(photo);
			if (photo.isRecycled()) {
				photo.recycle();
				System.gc(); // 回收资源
			}
			collectInformationAttachment(photodata);
		}
	}

	private void startPhotoZoom(Uri uri, int size) {
		// Asks for a square crop: aspect 1:1 and output size by size pixels, so 150 gives a
		// 150x150 image. With return-data the bitmap comes back inside the result intent and not
		// as a file.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	public byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 has no effect on the output.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	private void collectInformationAttachment(final byte[] photodata) {
		
		showLoadingDialog("正在更新!请稍后...");
		
		// The static refresh flag on MineFragment is set as soon as an upload starts, whether or
		// not it later succeeds.
		MineFragment.sIsRefresh = true;
		UploadManager mUploadManager = getEweiHelpApplication().getUploadManager();
		// The upload token is read from preferences and defaults to an empty string.
		final String token = SharedPreferencesUtils.getParam(MineInformationActivity.this,
				"qiniu_token", "").toString();
		// A random UUID with its dashes removed gives a 32-character hex key; it is also used to
		// build the attachment file name.
		final String key = UUID.randomUUID().toString().replace("-", "");
		mUploadManager.put(photodata, key, token,
				new UpCompletionHandler() {
					@Override
					public void complete(String contentUrl,
							ResponseInfo responseInfo,
							JSONObject response) {

						// Qiniu passes the upload key as the first argument, stored here as the
						// content URL. The profile is updated only when the token check passes and
						// the upload succeeded; the loading dialog is dismissed either way.
						if( !processingQiniutokenExpired(responseInfo) && responseInfo.isOK() ) {
							Attachment attachment = new Attachment();
							attachment.setContentUrl(contentUrl);
							attachment.setSize(photodata.length);
							attachment.setContentType("image/png");
							attachment.setFileName(key + ".png");
							mUser.setPhoto(attachment);
	
							Map<String, Object> photo = new HashMap<String, Object>();
							// Only the id and the new attachment are sent, not the whole user.
							// mUser is non-null here because the crop branch requires it.
							photo.put("id", mUser.getId());
							photo.put("photo", attachment);
							updateUserPhoto(photo);
						}
						dismissLoadingDialog();
					}
				}, getUploadOptions(null, "image/png", false));
	}

	public UploadOptions getUploadOptions(Map<String, String> params, String mimeType, boolean checkCrc) {
		// The last two arguments are null, so the upload has no progress handler and no
		// cancellation signal.
		return new UploadOptions(params, mimeType, checkCrc, null, null);
	}
	
	private void updateUserAttributes(User user) {
		// The whole user object is serialised to JSON under the "user" key and sent as a PUT to
		// the host plus /api/user/{id}.json. The reply reaches the update branch of
		// sendSuccessMessage.
		NetWorkRequestParams params = new NetWorkRequestParams("user",
				GJsonManagement.getInstance().toJson(user, false));
		params.setUseExistingJsonStreamer(true);
		String url = ValidateUtility.replaceUrlExpression(ImmutableMap.<String, Object> of(
				"id", user.getId()), "/api/user/{id}.json");
		mNetWorkRequest.put(getEweiHelpApplication().getNetWorkHttpClient().getmNetWorkHttpClientHost()+url,
				params, this);
	}

	private void updateUserPhoto(Map<String, Object> photo) {
		NetWorkRequestParams params = new NetWorkRequestParams("user",
				GJsonManagement.getInstance().toJson(photo, false));
		params.setUseExistingJsonStreamer(true);
		// The reply is handled by the same update branch, which redraws the text rows from mUser.
		mNetWorkRequest.put(
				getEweiHelpApplication().getNetWorkHttpClient().getmNetWorkHttpClientHost()+"/api/update_photo.json",
				params, this);
	}
}
