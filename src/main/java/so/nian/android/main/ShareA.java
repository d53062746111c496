/*
 * Builds share requests for one fixed payload (text, description, web page URL, image path) and
 * sends them to Weibo, a WeChat chat, PYQ, QQ, QQ zone or the Android system chooser. The
 * constructor creates the three SDK handles and records which targets are usable. show() then
 * opens a dialog that hides the per-app buttons for unusable targets, while show(int) goes
 * straight to one target. Each target's dispatcher switches on the sharetype fixed at construction
 * and calls a share_* builder that reads the fields set through the setters, so those setters must
 * be called before showing. Image thumbnails are decoded with BitmapFactory and turned into JPEG
 * bytes by bmpToByteArray.
 */
package so.nian.android.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

import so.nian.android.R;
import so.nian.inject.application.AppContext;

/**
 * Several share type codes share a value: SHARETYPE_TEXT_IMG, SHARETYPE_PYQ_WEBPAGE and
 * SHARETYPE_XLWB_WEBPAGE are all 10002, and SHATETYPE_WX_WEBPAGE equals SHARETYPE_WEBVIEW at
 * 10003. The dispatchers see only these numbers, not which constant name a caller used. The
 * APP_TYPE_* values 1 to 5 are the keys that show(int) accepts.
 */
public class ShareA {

	// 文字
	public static final int SHARETYPE_TEXT = 10000;
	// 小六微博 和 微信 共享站位的图片（通用）
	public static final int SHARETYPE_IMG = 10001;
	// 小六微博 和 微信 共享站位的网页（通用）
	public static final int SHARETYPE_WEBVIEW = 10003;

	/*********** 小六微博begin ***************/
	public static final int APP_TYPE_XLWB = 1;
	/*********** 小六微博end ***************/

	/*********** 微信begin ***************/
	public static final int APP_TYPE_WX = 2;
	// 数据：文字
	public static final int SHARETYPE_WX_TEXT = SHARETYPE_TEXT;
	// 图片
	public static final int SHARETYPE_WX_IMG = SHARETYPE_IMG;
	// 音乐
	public static final int SHARETYPE_WX_MUSIC = 3;
	// 视频
	public static final int SHARETYPE_WX_VIDEO = 4;
	// 应用数据
	public static final int SHARETYPE_WX_APPDATA = 5;
	// 表情
	public static final int SHARETYPE_WX_EMOJI = 6;

	/*********** 微信end ***************/

	/*********** 朋友圈begin ***************/
	public static final int APP_TYPE_PYQ = 3;
	// 数据：文字
	public static final int SHARETYPE_PYQ_TEXT = SHARETYPE_TEXT;
	// 音乐
	public static final int SHARETYPE_PYQ_MUSIC = 23;
	// 视频
	public static final int SHARETYPE_PYQ_VIDEO = 24;
	// 应用数据
	public static final int SHARETYPE_PYQ_APPDATA = 25;
	// 表情
	public static final int SHARETYPE_PYQ_EMOJI = 26;

	// 小六微博 和 朋友圈 参数一样，所以可以公用
	// 图片
	public static final int SHARETYPE_PYQ_IMG = SHARETYPE_IMG;
	// 网页
	public static final int SHARETYPE_PYQ_WEBPAGE = 10002;

	/*********** 朋友圈end ***************/


	/*********** 小六微博begin ***************/
	// 小六微博不支持图文(为了复用微博和微信的接口)所以和图片的用一样的代号
	public static final int SHARETYPE_TEXT_IMG = 10002;
	// 网页
	public static final int SHARETYPE_XLWB_WEBPAGE = SHARETYPE_TEXT_IMG;
	// 数据：文字
	public static final int SHARETYPE_XLWB_TEXT = SHARETYPE_TEXT;
	// 图片
	public static final int SHARETYPE_XLWB_IMG = SHARETYPE_IMG;
	// 音乐
	public static final int SHARETYPE_XLWB_MUSIC = 43;
	// 视频
	public static final int SHARETYPE_XLWB_VIDEO = 44;
	// 声音
	public static final int SHARETYPE_XLWB_VOICE = 45;

	/*********** 小六微博end ***************/

	/*********** qqbegin ***************/
	public static final int APP_TYPE_QQ = 4;

	// 数据：文字
	public static final int SHARETYPE_QQZONE_TEXT = SHARETYPE_TEXT;
	// 图片
	public static final int SHARETYPE_QQZONE_IMG = SHARETYPE_IMG;

	// 文字
	public static final int SHARETYPE_QQ_TEXT = SHARETYPE_TEXT;

	// 图片
	public static final int SHARETYPE_QQ_IMG = SHARETYPE_IMG;

	/*********** qqend ***************/

	/*********** 系统分享begin ***************/
	public static final int APP_TYPE_SYSTEM = 5;
	/*********** 系统分享end ***************/

	// 网页
	public static final int SHATETYPE_WX_WEBPAGE = 10003;

	/**
	 * 微信最新版本分享朋友圈支持的api版本
	 */
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

	/**
	 * Used to create the SDKs, inflate the dialog, show toasts and read resources; share_qq_text
	 * casts it to Activity, so it must be one whenever that path runs.
	 */
	private Context context;
	/**
	 * Host for startActivity and for the SDK calls that launch other apps; share_qq_img skips
	 * sharing when this is null.
	 */
	private Activity activity;
	/**
	 * Set once in the constructor; every dispatcher switches on this value, so one instance shares
	 * only one kind of content.
	 */
	private int sharetype;

	// 数据：文字
	private String text;

	/**
	 * Secondary text used as the description or summary of web page, QQ and Weibo page shares; it
	 * stays null unless setDesc is called.
	 */
	private String desc;

	// 网页：WEBPAGE
	private String webpageUrl;

	/**
	 * Local file path used for image shares and as a thumbnail source; the file-based paths build
	 * a File from it, so it must be set before an image share runs.
	 */
	private java.lang.String imagePath;
	/**
	 * Created by show(); each button listener dismisses it.
	 */
	private Dialog dialog;

	// 微博
	private IWeiboShareAPI api_xlwb;
	private IWXAPI api_wx;
	private Tencent api_qq;

	// 是否安装了微信
	private boolean hasWX;
	/**
	 * Availability flags are filled by the probe methods in the constructor and read by show() to
	 * hide buttons; any flag whose probe was not reached before an exception stays false.
	 */
	private boolean hasXLWB;
	private boolean hasPYQ;
	private boolean hasQQ;
	/**
	 * Counted in show()'s all-unavailable check; the system button itself is not passed to
	 * checkCanSee.
	 */
	private boolean hsaSystem = true;

	/**
	 * Starts false and is not changed in this class, so show() hides the QQ zone button.
	 */
	private boolean hasQQZone = false;

	/**
	 * The handles are created before the probes because each probe dereferences one of them.
	 * Registration with Weibo and WeChat happens only when the probe found that app. If anything
	 * throws, the stack trace is printed and a short toast appears; handles and flags after the
	 * failing call keep their defaults (null or false).
	 */
	public ShareA(Context context, Activity activity, int sharetype, String text) {
		this.context = context;
		this.activity = activity;
		this.text = text;
		this.sharetype = sharetype;
		try {
			api_wx = WXAPIFactory.createWXAPI(context, AppContext.getAuthKey().getWechat().getAppid());
			api_xlwb = WeiboShareSDK.createWeiboAPI(context, AppContext.getAuthKey().getWeibo().getAppid());
			api_qq = Tencent.createInstance(AppContext.getAuthKey().getQq().getAppid(), context);
			hasXLWB();
			hasWX();
			hasPYQ();
			hasQQ();
			if (hasXLWB) {
				api_xlwb.registerApp();
			}
			if (hasWX) {
				api_wx.registerApp(AppContext.getAuthKey().getWechat().getAppid());
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "稍后重试", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Read by the WeChat, PYQ, Weibo and QQ web page builders, and sent as EXTRA_TEXT by the
	 * system share.
	 */
	public void setWebpageUrl(String webpageUrl) {
		try {
			this.webpageUrl = webpageUrl;
		} catch (Exception e) {
		}
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(java.lang.String imagePath) {
		this.imagePath = imagePath;
	}

	// ******************是否安装了微信*********************
	private void hasXLWB() {
		// Weibo button visibility and Weibo registration both depend on this result.
		hasXLWB = api_xlwb.isWeiboAppInstalled();
	}

	private void hasWX() {
		hasWX = api_wx.isWXAppInstalled();
	}

	private void hasQQ() {
		// QQ availability comes from api_qq.isSessionValid() rather than from an install check
		// like the other targets.
		hasQQ = api_qq.isSessionValid();
	}

	private void hasPYQ() {
		hasPYQ = api_wx.isWXAppInstalled();
		// The final value of hasPYQ is decided by this comparison: an installed WeChat whose
		// supported API is below TIMELINE_SUPPORTED_VERSION leaves it false.
		if (api_wx.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION) {// true：api允许
			hasPYQ = true;
		} else {
			hasPYQ = false;
		}
	}

	// ****************************************

	private void checkCanSee(View v, boolean show) {
		// GONE rather than INVISIBLE, so hidden targets take up no space in the dialog layout.
		if (show) {
			v.setVisibility(View.VISIBLE);
		} else {
			v.setVisibility(View.GONE);
		}
	}

	public void show() {
		View view = LayoutInflater.from(context).inflate(R.layout.a1002_shatedialog, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(view).setCancelable(true);

		dialog = builder.create();
		dialog.show();

		// These IDs must exist in a1002_shatedialog; otherwise findViewById returns null and the
		// setOnClickListener calls below throw.
		LinearLayout btn_wx = (LinearLayout) view.findViewById(R.id.btn_wx);
		LinearLayout btn_pyq = (LinearLayout) view.findViewById(R.id.btn_pyq);
		LinearLayout btn_xlwb = (LinearLayout) view.findViewById(R.id.btn_xlwb);
		LinearLayout btn_qq = (LinearLayout) view.findViewById(R.id.btn_qq);
		LinearLayout btn_qqzone = (LinearLayout) view.findViewById(R.id.btn_qqzone);
		LinearLayout btn_system = (LinearLayout) view.findViewById(R.id.btn_system);

		checkCanSee(btn_xlwb, hasXLWB);
		checkCanSee(btn_wx, hasWX);
		checkCanSee(btn_pyq, hasPYQ);
		checkCanSee(btn_qq, hasQQ);
		checkCanSee(btn_qqzone, hasQQZone);

		// Dismisses the dialog right after showing it when every flag is false; the listeners
		// below are still attached to the dismissed view.
		if (!hasWX && !hasPYQ && !hasXLWB && !hasQQ && !hasQQZone && !hsaSystem) {
			dialog.dismiss();
			Toast.makeText(context, "目前支持微信/微博/朋友圈", Toast.LENGTH_LONG).show();
		}

		btn_wx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the instance's sharetype; a target with no matching case simply closes
				// the dialog.
				showWX(sharetype);
				dialog.dismiss();
			}
		});

		btn_pyq.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPYQ(sharetype);
				dialog.dismiss();
			}
		});

		btn_xlwb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showXLWB(sharetype);
				dialog.dismiss();
			}
		});

		btn_qq.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Here the dialog closes before the share starts, the reverse of the order in the
				// other buttons.
				dialog.dismiss();
				showQQ(sharetype);
			}
		});

		btn_qqzone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showQQZone(sharetype);
				dialog.dismiss();
			}
		});

		btn_system.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showSystemShare();
				dialog.dismiss();
			}
		});
	}

	/**
	 * Bypasses the dialog and the availability flags. QQ zone has no APP_TYPE code and cannot be
	 * reached here, and an unknown value does nothing.
	 */
	public void show(int app) {
		switch (app) {
		case APP_TYPE_QQ:
			showQQ(sharetype);
			break;
		case APP_TYPE_PYQ:
			showPYQ(sharetype);
			break;
		case APP_TYPE_WX:
			showWX(sharetype);
			break;
		case APP_TYPE_XLWB:
			showXLWB(sharetype);
			break;
		case APP_TYPE_SYSTEM:
			showSystemShare();
			break;
		}
	}

	// ************通用分享方法*********************
	private void showSystemShare() {
		// Handles only image and web page types, so a text share sent to the system target does
		// nothing. For SHARETYPE_IMG, the file URI of imagePath is attached as EXTRA_STREAM with
		// type image/jpeg.
		switch (sharetype) {
		case SHARETYPE_IMG:
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(getImagePath())));
			shareIntent.setType("image/jpeg");
			activity.startActivity(Intent.createChooser(shareIntent, "选择分享应用"));
			break;
		case SHARETYPE_WEBVIEW:
			Intent shareIntent_wv = new Intent(Intent.ACTION_SEND);
			shareIntent_wv.setType("text/plain");
			// text becomes the subject and the URL the body, so receiving apps get the link as
			// plain text.
			shareIntent_wv.putExtra(Intent.EXTRA_SUBJECT, text);
			shareIntent_wv.putExtra(Intent.EXTRA_TEXT, webpageUrl);
			activity.startActivity(Intent.createChooser(shareIntent_wv, "选择分享应用"));
			break;
		}
	}

	private void showXLWB(int sharetype2) {
		// Example: SHARETYPE_XLWB_WEBPAGE is 10002, the same value as SHARETYPE_TEXT_IMG, so it
		// reaches share_xlwb_img. A Weibo web page share needs SHARETYPE_WEBVIEW (10003).
		switch (sharetype2) {
		case SHARETYPE_TEXT:
			share_xlwb_text();
			break;
		case SHARETYPE_IMG:
			// 小六微博不支持图文(为了复用微博和微信的接口)所以和图片的用一样的代号
		case SHARETYPE_TEXT_IMG:
			share_xlwb_img();
			break;
		case SHARETYPE_WEBVIEW:
			share_xlwb_webpage();
		}
	}

	private void showWX(int sharetype2) {
		// SHATETYPE_WX_WEBPAGE has the value of SHARETYPE_WEBVIEW, so the same 10003 code that
		// sends a web page to Weibo or PYQ does so here too.
		switch (sharetype2) {
		case SHARETYPE_TEXT:
			share_wx_text();
			break;
		case SHARETYPE_IMG:
			// 图文和图片用同一个分享方法
		case SHARETYPE_TEXT_IMG:
			share_wx_img();
			break;
		case SHATETYPE_WX_WEBPAGE:
			share_wx_webpage();
			break;
		}
	}

	private void showPYQ(int sharetype2) {
		// Unlike WeChat, PYQ separates SHARETYPE_IMG (a bare image object) from SHARETYPE_TEXT_IMG
		// (a web page card that uses the image as its thumbnail).
		switch (sharetype2) {
		case SHARETYPE_TEXT:
			share_pyq_text();
			break;
		case SHARETYPE_IMG:
			share_pyq_img();
			break;
		case SHARETYPE_TEXT_IMG:
			share_pyq_img2();
			break;
		case SHARETYPE_WEBVIEW:
			share_pyq_webpage();
			break;
		}
	}

	private void showQQ(int sharetype2) {

		// SHARETYPE_WEBVIEW goes to the link share built by share_qq_text; SHARETYPE_TEXT has no
		// QQ case.
		switch (sharetype2) {
		case SHARETYPE_WEBVIEW:
			share_qq_text();
			break;
		case SHARETYPE_IMG:
			share_qq_img();
			break;
		}
	}

	private void showQQZone(int sharetype2) {

		// Same mapping as showQQ, but the requests go to QQ zone.
		switch (sharetype2) {
		case SHARETYPE_WEBVIEW:
			share_qqzone_text();
			break;
		case SHARETYPE_IMG:
			share_qqzone_img();
			break;
		}
	}

	// -------------微信---------------------------------------------
	// 文本,不要删
	private void share_wx_text() {
		// 初始化一个WXTextObject对象,填写分享的文本内容
		WXTextObject textObj = new WXTextObject();
		textObj.text = text;

		// 用WXTextObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = text;

		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// A transaction id is the type plus the current millis: "text" at 1234 ms gives
		// "text1234".
		req.transaction = buildTransaction("text");
		req.message = msg;
		// WXSceneSession targets a chat; share_pyq_text below differs only in using
		// WXSceneTimeline.
		req.scene = SendMessageToWX.Req.WXSceneSession;

		// 调用api接口发送数据到微信
		api_wx.sendReq(req);
	}

	// 文本,不要删
	private void share_pyq_text() {
		// 初始化一个WXTextObject对象,填写分享的文本内容
		WXTextObject textObj = new WXTextObject();
		textObj.text = text;

		// 用WXTextObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = text;

		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("text");
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneTimeline;

		// 调用api接口发送数据到微信
		api_wx.sendReq(req);
	}

	// -------------微博---------------------------------------------
	private void share_xlwb_text() {
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		TextObject textObject = new TextObject();
		textObject.text = text;
		weiboMessage.textObject = textObject;

		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// Weibo requests use the bare millisecond timestamp as the transaction, without
		// buildTransaction's type prefix.
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;
		api_xlwb.sendRequest(activity, request);
	}

	// -----------------微信----------------
	// img,不要删
	private void share_wx_img() {
		File pho = new File(getImagePath());
		// A missing file is reported in a long toast that includes the path, and nothing is sent.
		if (!pho.exists()) {
			String tip = context.getString(R.string.send_img_file_not_exist);
			Toast.makeText(context, tip + " path = " + getImagePath(), Toast.LENGTH_LONG).show();
			return;
		}

		WXImageObject imgObj = new WXImageObject();
		imgObj.setImagePath(getImagePath());

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;

		// The thumbnail is required: if getThumbBitmap returns null, no request is sent and no
		// message is shown.
		Bitmap bmp = getThumbBitmap(getImagePath());
		if (bmp != null) {
			// bmpToByteArray recycles bmp, so bmp must not be used after this line.
			msg.thumbData = bmpToByteArray(bmp, true);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("img");
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneSession;
			if (null == api_wx) {
				return;
			}
			api_wx.sendReq(req);
		}
	}

	// 网页,不要删
	private void share_wx_webpage() {

		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = webpageUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = text;
		msg.description = getDesc();

		// 有图片时设置缩略图
		if (!TextUtils.isEmpty(getImagePath())) {
			// getThumbBitmapNew samples by 2 on each side. An empty or null path skips the
			// thumbnail, and the card is sent without one.
			msg.thumbData = bmpToByteArray(getThumbBitmapNew(getImagePath()), true);
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneSession;
		api_wx.sendReq(req);
	}

	// 网页,不要删
	private void share_pyq_webpage() {

		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = webpageUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = text;
		// PYQ uses text for both title and description, whereas the WeChat chat card uses desc as
		// its description.
		msg.description = text;

		// 有图片时设置缩略图
		if (getImagePath() != null && !"".equals(getImagePath())) {
			Bitmap bitmap1 = getThumbBitmapNew(getImagePath());
			msg.thumbData = bmpToByteArray(bitmap1, true);
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		api_wx.sendReq(req);
	}

	// 发送到朋友圈=图片
	private void share_pyq_img() {
		// Unlike share_wx_img, no thumbnail is attached; the image object carries only the path.
		File pho = new File(getImagePath());
		if (!pho.exists()) {
			String tip = context.getString(R.string.send_img_file_not_exist);
			Toast.makeText(context, tip + " path = " + getImagePath(), Toast.LENGTH_LONG).show();
			return;
		}

		WXImageObject imgObj = new WXImageObject();
		imgObj.setImagePath(getImagePath());

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("img");
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		api_wx.sendReq(req);
	}

	// 发送到朋友圈=图文
	private void share_pyq_img2() {
		File pho = new File(getImagePath());
		if (!pho.exists()) {
			String tip = context.getString(R.string.send_img_file_not_exist);
			Toast.makeText(context, tip + " path = " + getImagePath(), Toast.LENGTH_LONG).show();
			return;
		}

		WXWebpageObject wxWebpageObject = new WXWebpageObject();
		wxWebpageObject.webpageUrl = webpageUrl;
		WXMediaMessage msg = new WXMediaMessage(wxWebpageObject);
		msg.title = text;
		msg.description = getDesc();
		// The image is decoded at full size and then halved, so 1200x800 becomes 600x400 before
		// JPEG encoding. bmp is recycled straight after scaling because only thumbBmp is used from
		// then on.
		Bitmap bmp = BitmapFactory.decodeFile(getImagePath());
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, bmp.getWidth() / 2, bmp.getHeight() / 2, true);
		bmp.recycle();
		msg.thumbData = bmpToByteArray(thumbBmp, true); // 设置缩略图

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Uses the bare millisecond timestamp as the transaction instead of buildTransaction.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		api_wx.sendReq(req);
	}

	// --------------------微博-----------------------
	private void share_xlwb_img() {
		// 判断文件是否存在
		File pho = new File(getImagePath());
		if (!pho.exists()) {
			String tip = context.getString(R.string.send_img_file_not_exist);
			Toast.makeText(context, tip + " path = " + getImagePath(), Toast.LENGTH_LONG).show();
			return;
		}

		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		ImageObject imageObject = new ImageObject();

		// 高度大于宽度的5倍的则 inSampleSize = 2
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// The first pass fills only outWidth and outHeight in opt, without allocating pixels.
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(getImagePath(), opt);

		// Example: an image 500 wide by 3000 high gives 3000 > 2500, so sample 2 decodes it at
		// 250x1500 and the halving below yields 125x750. A 1000x800 image keeps sample 1 and ends
		// at 500x400.
		if (opt.outHeight > opt.outWidth * 5) {
			opt.inSampleSize = 2;
		} else {
			opt.inSampleSize = 1;
		}

		// inJustDecodeBounds must be reset, or the second decode would again return no bitmap.
		opt.inJustDecodeBounds = false;
		Bitmap bmp = BitmapFactory.decodeFile(getImagePath(), opt);

		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, bmp.getWidth() / 2, bmp.getHeight() / 2, true);
		// Weibo receives the scaled bitmap itself, not the file path.
		imageObject.setImageObject(thumbBmp);
		weiboMessage.imageObject = imageObject;

		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;
		api_xlwb.sendRequest(activity, request);
	}

	private void share_xlwb_webpage() {
		WebpageObject mediaObject = new WebpageObject();
		// A fresh GUID identifies each web page object.
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = text;
		mediaObject.description = getDesc();
		// 设置缩略图
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
		mediaObject.setThumbImage(bitmap);
		mediaObject.actionUrl = webpageUrl;
		mediaObject.defaultText = text;

		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		weiboMessage.mediaObject = mediaObject;

		// A text object goes with the page card, so the post carries text as well as the link.
		TextObject textObject = new TextObject();
		textObject.text = text;
		weiboMessage.textObject = textObject;

		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;
		api_xlwb.sendRequest(activity, request);
	}

	// -------------QQ,QQZONE---------------------------------------------

	private void share_qq_text() {
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", text);
		params.putString("summary", getDesc());
		params.putString("targetUrl", webpageUrl);
		// The cast requires context to be an Activity; the other QQ builders pass the activity
		// field instead.
		api_qq.shareToQQ((Activity) context, params, new BaseUiListener());
	}

	private void share_qq_img() {
		Bundle params = new Bundle();
		// The local path is passed directly, with no existence check, unlike the WeChat and Weibo
		// image shares.
		params.putString("imageLocalUrl", getImagePath());
		params.putString("appName", context.getResources().getString(R.string.app_name));
		params.putInt("req_type", 5);
		params.putInt("cflag", 1);
		// A null activity skips the share silently; exceptions from the QQ SDK are printed and
		// shown as a retry toast.
		try {
			if (activity != null) {
				api_qq.shareToQQ(activity, params, new BaseUiListener());
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(activity, "可稍后重试", Toast.LENGTH_SHORT).show();
		}
	}

	private void share_qqzone_text() {
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", text);// 必填
		params.putString("summary", getDesc());// 选填
		params.putString("targetUrl", webpageUrl);// 必填
		api_qq.shareToQzone(activity, params, new BaseUiListener());
	}

	private void share_qqzone_img() {
		Bundle params = new Bundle();
		// Only the image comes from this instance; the title, summary and target URL are fixed
		// literals.
		params.putInt("req_type", 0);
		params.putString("title", "标题");// 必填
		params.putString("summary", "摘要");// 选填
		params.putString("targetUrl", "http://www.fx678.com");// 必填
		ArrayList<String> imgs = new ArrayList<String>();
		imgs.add(getImagePath());
		// The single image path is wrapped in a one-element list under the imageUrl key.
		params.putStringArrayList("imageUrl", imgs);

		api_qq.shareToQzone(activity, params, new BaseUiListener());
	}

	// 以下是微信所需

	// ----------------------------------------------------
	private String buildTransaction(final String type) {
		// A null type yields just the millisecond timestamp; otherwise the type is prepended, so
		// "webpage" at 1234 ms gives "webpage1234". Two calls in the same millisecond with the
		// same type produce equal ids.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 * Passed to every QQ and QQ zone share. All three callbacks are empty, so this class ignores
	 * results, errors and cancellations.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object o) {

		}

		@Override
		public void onError(UiError e) {

		}

		@Override
		public void onCancel() {

		}

	}

	// 图片专用
	private Bitmap getThumbBitmap(String path) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// The bounds pass fills the image size without decoding pixels.
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opt);
		opt.outWidth = opt.outWidth / 10;
		opt.outHeight = opt.outHeight / 10;
		// The decoder applies inSampleSize as a power of two and rounds 10 down to 8, so a
		// 4000x3000 photo comes back at about 500x375. ARGB_4444 uses half the bytes per pixel of
		// ARGB_8888.
		opt.inSampleSize = 10;
		opt.inPreferredConfig = Bitmap.Config.ARGB_4444;
		opt.inJustDecodeBounds = false;
		// BitmapFactory returns null when the file is missing or cannot be decoded, which is the
		// case share_wx_img checks for.
		return BitmapFactory.decodeFile(path, opt);
	}

	// url分享链接缩略图,不要删
	private Bitmap getThumbBitmapNew(String path) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opt);
		int inSampleSize = 2;
		// Always samples by 2, so 1200x800 decodes to 600x400; like getThumbBitmap, it decodes in
		// ARGB_4444.
		opt.inSampleSize = inSampleSize;
		opt.inPreferredConfig = Bitmap.Config.ARGB_4444;
		opt.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opt);
	}

	// *******************和朋友圈、微信相关*************************************
	/**
	 * 将Bitmap类型转换为byte[]类型.
	 * 
	 * @param bmp
	 *            要转换的bitmap对象
	 * @param needRecycle
	 *            是否需要回收原bitmap对象
	 * @return 转换后的字节数组
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// Compresses at JPEG quality 100 before any recycling, so the bytes are complete even when
		// needRecycle then frees the bitmap; bmp must be non-null and not yet recycled.
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			// Closing a ByteArrayOutputStream does not affect result, which toByteArray has
			// already copied.
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

}
