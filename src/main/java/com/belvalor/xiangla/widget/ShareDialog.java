/*
 * A bottom dialog with six buttons that shares the image described by ShareInfo to QQ, Tencent
 * Weibo, Sina Weibo, WeChat friends or WeChat Moments, or saves it to the gallery. When a share is
 * server-type but has no URL yet, a button first uploads the image through DialogTaskExcutor,
 * sending either the puzzle data or a plain picture, and the request carries a share code.
 * doStuffWithResult writes the returned web URL into shareInfo and calls the same share method
 * again. On that second call the method takes the direct path: it checks the bitmap, dismisses the
 * dialog and hands the data to the platform wrapper.
 */
package com.belvalor.xiangla.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.belvalor.xiangla.Session;
import com.belvalor.xiangla.XianglaApplication;
import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.api.DialogTaskExcutor;
import com.belvalor.xiangla.api.beans.ApiRequest;
import com.belvalor.xiangla.api.beans.ApiResponse;
import com.belvalor.xiangla.api.beans.ResultResponse;
import com.belvalor.xiangla.api.beans.SharePictureRequest;
import com.belvalor.xiangla.api.beans.SharePictureResponse;
import com.belvalor.xiangla.api.beans.UploadUserPuzzleRequest;
import com.belvalor.xiangla.api.beans.UploadUserPuzzleResponse;
import com.belvalor.xiangla.binding.SinaWeibo;
import com.belvalor.xiangla.binding.TencentWeibo;
import com.belvalor.xiangla.binding.WeiXin;
import com.belvalor.xiangla.util.FileDiskAllocationChecker;
import com.belvalor.xiangla.util.ImageUtils;
import com.belvalor.xiangla.util.ToastMaster;
import com.belvalor.xiangla.util.Utils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.UUID;

import org.json.JSONObject;

public class ShareDialog extends Dialog implements View.OnClickListener, DialogTaskExcutor.TaskResultPicker {

    /**
     * Used only to check whether WeChat is installed before a WeChat share.
     */
    private IWXAPI api;

    private WeiXin weixin; // 微信分享类

    /**
     * Holds the instance from the most recent Tencent Weibo share so that tencentResponse can
     * forward activity results to it.
     */
    private TencentWeibo tencentWeibo; // 腾讯微博

    private SinaWeibo sinaWeibo;

    private Context context;

    private Tencent tencent;

    /**
     * Shared by every share path; shareUrl in it is filled in after an upload succeeds, so later
     * taps skip the upload.
     */
    private ShareInfo shareInfo;

    /**
     * Both request objects are created once and reused on every upload; each upload overwrites the
     * share code and picture fields.
     */
    private SharePictureRequest shareRequest;

    private UploadUserPuzzleRequest uploadUserPuzzleRequest;

    private Button sinaBtn;

    private Button tencentBtn;

    private Button weixinBtn;

    private Button weixinFriendBtn;

    private Button saveToLocalBtn;

    private Button shareQQBtn;

    /**
     * Guards the gallery save so that only the first successful save per dialog inserts an image.
     */
    private boolean saved = false;

    public ShareDialog(Context context, ShareInfo shareInfo) {
        super(context, R.style.CustomDialog_my);
        this.context = context;
        this.shareInfo = shareInfo;
        WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
        // With BOTTOM gravity the dialog sits at the bottom edge, and the large negative y keeps
        // it there.
        localLayoutParams.x = 0;// 设置x坐标
        localLayoutParams.y = -1000;// 设置y坐标
        localLayoutParams.gravity = Gravity.BOTTOM;
        LinearLayout dialogView = (LinearLayout) LayoutInflater.from(context).inflate(
                R.layout.share_layout, null);
        // The minimum width is larger than any screen, so the content stretches as wide as the
        // window allows.
        dialogView.setMinimumWidth(10000);
        onWindowAttributesChanged(localLayoutParams);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        setContentView(dialogView);

        shareRequest = new SharePictureRequest();
        shareRequest.setMethodName("uploadSharePicture");

        uploadUserPuzzleRequest = new UploadUserPuzzleRequest();
        uploadUserPuzzleRequest.setMethodName("uploadUserPuzzle");

        sinaBtn = (Button) this.findViewById(R.id.btn_share_sina);
        tencentBtn = (Button) this.findViewById(R.id.btn_share_tencent);
        weixinBtn = (Button) this.findViewById(R.id.btn_share_weixin);
        weixinFriendBtn = (Button) this.findViewById(R.id.btn_share_weixin_pengyouquan);
        saveToLocalBtn = (Button) this.findViewById(R.id.btn_save_to_local);
        shareQQBtn = (Button) this.findViewById(R.id.btn_share_qq);
        sinaBtn.setOnClickListener(this);
        tencentBtn.setOnClickListener(this);
        weixinBtn.setOnClickListener(this);
        weixinFriendBtn.setOnClickListener(this);
        saveToLocalBtn.setOnClickListener(this);
        shareQQBtn.setOnClickListener(this);
        // The same app id must be used for createWXAPI and registerApp.
        api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
        api.registerApp("YOUR_WECHAT_APP_ID");
        weixin = new WeiXin(context);
        // The Tencent instance is built with the application context, but shareToQQ still needs an
        // Activity.
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", XianglaApplication.getContext());
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.btn_share_weixin) {
            shareToWeixin();
        } else if (v.getId() == R.id.btn_share_weixin_pengyouquan) {
            shareToFriendsCircle();
        } else if (v.getId() == R.id.btn_share_sina) {
            shareToSinaWeibo();
        } else if (v.getId() == R.id.btn_share_tencent) {
            shareToTencentWeibo();
        } else if (v.getId() == R.id.btn_save_to_local) {
            saveToLocal();
        } else if (v.getId() == R.id.btn_share_qq) {
            shareToQQ();
        }

    }

    /**
     * 如果分享url为空则请求后台获取
     */
    public void requetShareUrl(int shareCode) {
        // A non-null cutOrder selects the puzzle upload, which sends the cut order and pattern;
        // otherwise a plain picture upload is sent. Both upload postBitmap rather than bitmap, and
        // both carry shareCode so that doStuffWithResult can resume the right share target.
        if (shareInfo.cutOrder != null) {
            // 还原拼图
            uploadUserPuzzleRequest.setUploadPic(Utils.getViewsBase64ImageStr(shareInfo.postBitmap));
            uploadUserPuzzleRequest.setCutOrder(shareInfo.cutOrder);
            uploadUserPuzzleRequest.setCutPattern(shareInfo.cutPattern);
            uploadUserPuzzleRequest.setShareCode(shareCode);
            DialogTaskExcutor.executeTask(context, uploadUserPuzzleRequest, this);
        } else {
            shareRequest.setShareCode(shareCode);
            shareRequest.setUploadPic(Utils.getViewsBase64ImageStr(shareInfo.postBitmap));
            DialogTaskExcutor.executeTask(context, shareRequest, this);
        }
    }

    private void shareToQQ() {
        // The upload path runs before the imageNull check, so an upload can start even when no
        // bitmap is set.
        if (shareInfo.shareType == ShareInfo.ShareType.TYPE_SERVER && shareInfo.shareUrl == null) {
            requetShareUrl(SharePictureRequest.MOBILE_QQ);
        } else {
            if (imageNull())
                return;
            this.dismiss();
            final Bundle params = new Bundle();

            // Server shares send the link, title, summary and picturePath as the image URL, while
            // local shares send only the local image path; each uses its own req_type.
            if (shareInfo.shareType == ShareInfo.ShareType.TYPE_SERVER) {
                params.putString("targetUrl", shareInfo.shareUrl);// 点击图片跳转的网址
                params.putString("title", shareInfo.title);// 图片下显示的标题
                params.putString("summary", shareInfo.content);
                params.putString("imageUrl", shareInfo.picturePath);
                params.putInt("req_type", 1);
            } else {
                params.putString("imageLocalUrl", shareInfo.picturePath);
                params.putInt("req_type", 5);
            }
            params.putString("appName", "想啦");
            params.putInt("cflag", 0x00);
            doShareToQQ(params);
        }
    }

    private void doShareToQQ(final Bundle params) {
        // This cast requires the dialog to have been built with an Activity context, or a
        // ClassCastException is thrown here.
        final Activity activity = (Activity) context;
        // The QQ SDK call runs on a new thread. Completion and cancellation are ignored, and any
        // error is reported with the same "QQ not installed" toast.
        new Thread(new Runnable() {

            @Override
            public void run() {
                tencent.shareToQQ(activity, params, new IUiListener() {

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onComplete(JSONObject response) {

                    }

                    @Override
                    public void onError(UiError error) {
                        Utils.toastMessage(activity, "您还没有安装QQ，请您先安装QQ！");
                    }

                });

            }
        }).start();

    }

    private void shareToTencentWeibo() {
        if (shareInfo.shareType == ShareInfo.ShareType.TYPE_SERVER && shareInfo.shareUrl == null) {
            requetShareUrl(SharePictureRequest.TENCENT_WEIBO);
        } else {
            if (imageNull())
                return;
            // The dialog is dismissed before the network check, so with no network the user sees
            // only the toast.
            this.dismiss();
            boolean isNetWorkValib = Session.getInstance().isNetworkAvailable();
            if (isNetWorkValib) {
                tencentWeibo = new TencentWeibo(context);
                // Server shares pass the share URL as the post text along with the function id;
                // local shares pass only the image path.
                if (shareInfo.shareType == ShareInfo.ShareType.TYPE_SERVER) {
                    tencentWeibo.setPath(shareInfo.picturePath);
                    tencentWeibo.setContent(shareInfo.shareUrl);
                    tencentWeibo.setFunctionID(shareInfo.functionID);
                    tencentWeibo.binding();
                } else {
                    tencentWeibo.setPath(shareInfo.picturePath);
                    tencentWeibo.binding();
                }
            } else {
                ToastMaster.popToast(context, R.string.no_net);
            }
        }
    }

    private void shareToSinaWeibo() {

        if (shareInfo.shareType == ShareInfo.ShareType.TYPE_SERVER && shareInfo.shareUrl == null) {
            requetShareUrl(SharePictureRequest.SINA_WEIBO);
        } else {
            if (imageNull())
                return;
            dismiss();
            boolean isNetWorkValib = Session.getInstance().isNetworkAvailable();
            if (isNetWorkValib) {
                sinaWeibo = new SinaWeibo(context);
                // This branching works the same way as the Tencent Weibo share: server shares add
                // the URL as content and the function id, and local shares send only the path.
                if (shareInfo.shareType == ShareInfo.ShareType.TYPE_SERVER) {
                    sinaWeibo.setPath(shareInfo.picturePath);
                    sinaWeibo.setContent(shareInfo.shareUrl);
                    sinaWeibo.setFunctionID(shareInfo.functionID);
                    sinaWeibo.binding();
                } else {
                    sinaWeibo.setPath(shareInfo.picturePath);
                    sinaWeibo.binding();
                }
            } else {
                ToastMaster.popToast(context, R.string.no_net);
            }
        }
    }

    private void shareToWeixin() {
        if (shareInfo.shareType == ShareInfo.ShareType.TYPE_SERVER && shareInfo.shareUrl == null) {
            requetShareUrl(SharePictureRequest.WEIXIN_FRIENTS);
        } else {
            if (imageNull())
                return;
            dismiss();
            // The function id is set on the shared WeiXin object before either kind of share.
            // Server shares send a link with the 100x100 thumb, title and content; local shares
            // send the full bitmap.
            boolean support = api.isWXAppInstalled();// 判断手机上是否已安装微信
            if (support) {
                weixin.setFunctionID(shareInfo.functionID);
                if (shareInfo.shareType == ShareInfo.ShareType.TYPE_SERVER) {
                    weixin.shareToFriend(shareInfo.shareUrl, shareInfo.thumb,
                            shareInfo.title, shareInfo.content);
                } else {
                    weixin.shareToFriend(shareInfo.bitmap);
                }
            } else {
                ToastMaster.popToast(context, "您还没有安装微信，请您先安装微信！");
            }
        }
    }

    private void shareToFriendsCircle() {
        if (shareInfo.shareType == ShareInfo.ShareType.TYPE_SERVER && shareInfo.shareUrl == null) {
            requetShareUrl(SharePictureRequest.WEIXIN_FRIENTS_CIRCLE);
        } else {
            if (imageNull())
                return;
            dismiss();
            // The checks here match shareToWeixin, but the share targets Moments instead of a
            // single friend.
            boolean support = api.isWXAppInstalled();// 判断手机上是否已安装微信
            if (support) {
                weixin.setFunctionID(shareInfo.functionID);
                if (shareInfo.shareType == ShareInfo.ShareType.TYPE_SERVER) {
                    weixin.shareToFriendCircle(shareInfo.shareUrl, shareInfo.thumb,
                            shareInfo.title, shareInfo.content);
                } else {
                    weixin.shareToFriendCircle(shareInfo.bitmap);
                }
            } else {
                ToastMaster.popToast(context, "您还没有安装微信，请您先安装微信！");
            }
        }
    }

    private void saveToLocal() {
        // Dismisses first, so the toast appears after the dialog is gone, whether or not the save
        // succeeds.
        dismiss();
        if (!saved) {
            try {
                if (FileDiskAllocationChecker.checkSdCardAvailable()) {
                    // A random UUID is used as the image title, so repeated saves from different
                    // dialogs never share a title.
                    UUID imgUUID = UUID.randomUUID();
                    MediaStore.Images.Media.insertImage(context.getContentResolver(),
                            shareInfo.bitmap, imgUUID.toString(), "save card image");
                    // Asks the media scanner to scan external storage so the gallery picks up the
                    // new image.
                    context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                            Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                    // Set only after the insert returns, so a failed save can be retried from the
                    // same dialog.
                    saved = true;// 已保存一次
                    ToastMaster.popToast(context, "成功保存到相册");
                } else {
                    ToastMaster.popToast(context, "存储空间不足，保存失败!");
                }
            } catch (Throwable e1) {
                e1.printStackTrace();
                ToastMaster.popToast(context, "存储空间不足，保存失败!");
            }
        } else {
            ToastMaster.popToast(context, "图片已保存到相册");
        }
    }

    /**
     * 检查图片是否为空
     */
    private boolean imageNull() {

        boolean imageNull = false;
        // Shows a toast and returns true when the bitmap is missing; every share path except the
        // upload path stops here.
        if (shareInfo.bitmap == null) {
            ToastMaster.popToast(context, "图片不存在！");
            imageNull = true;
        }
        return imageNull;
    }

    @Override
    public void onPrepareExecute(ApiRequest request) {

    }

    @Override
    public void doStuffWithResult(ApiRequest request, ApiResponse result) {
        // Both branches store the returned web URL and then call the share method again for the
        // share code. Because shareUrl is now set, that call takes the direct path. The URL is
        // written straight to the field, bypassing setShareUrl, so shareType is left as it is; it
        // is already TYPE_SERVER on this path.
        if (request instanceof SharePictureRequest) {
            SharePictureRequest sharePictureRequest = (SharePictureRequest) request;
            int shareCode = sharePictureRequest.getShareCode();
            @SuppressWarnings("unchecked")
            ResultResponse<SharePictureResponse> resp = (ResultResponse<SharePictureResponse>) result;
            shareInfo.shareUrl = resp.getResult().getWebUrl();

            switch (shareCode) {
                case SharePictureRequest.SINA_WEIBO:// 新浪微博
                    shareToSinaWeibo();
                    break;
                case SharePictureRequest.TENCENT_WEIBO:// 腾讯微博
                    shareToTencentWeibo();
                    break;
                case SharePictureRequest.WEIXIN_FRIENTS:// 微信好友
                    shareToWeixin();
                    break;
                case SharePictureRequest.WEIXIN_FRIENTS_CIRCLE:// 微信朋友圈
                    shareToFriendsCircle();
                    break;
                case SharePictureRequest.MOBILE_QQ:// QQ
                    shareToQQ();
                    break;
                default:
                    break;
            }
        } else if (request instanceof UploadUserPuzzleRequest) {
            UploadUserPuzzleRequest req = (UploadUserPuzzleRequest) request;
            @SuppressWarnings("unchecked")
            ResultResponse<UploadUserPuzzleResponse> resp = (ResultResponse<UploadUserPuzzleResponse>) result;

            UploadUserPuzzleResponse response = resp.getResult();
            shareInfo.shareUrl = response.getWebUrl();
            // The puzzle request carries the same SharePictureRequest codes, because
            // requetShareUrl passes them to both request kinds.
            int shareCode = req.getShareCode();

            switch (shareCode) {
                case SharePictureRequest.SINA_WEIBO:// 新浪微博
                    shareToSinaWeibo();
                    break;
                case SharePictureRequest.TENCENT_WEIBO:// 腾讯微博
                    shareToTencentWeibo();
                    break;
                case SharePictureRequest.WEIXIN_FRIENTS:// 微信好友
                    shareToWeixin();
                    break;
                case SharePictureRequest.WEIXIN_FRIENTS_CIRCLE:// 微信朋友圈
                    shareToFriendsCircle();
                    break;
                case SharePictureRequest.MOBILE_QQ:// QQ
                    shareToQQ();
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * A failed upload leaves shareUrl null and the dialog still open, so tapping a share button
     * again retries the upload.
     */
    @Override
    public void onRequestFailed(ApiRequest request, String responseDesc, Exception ex) {

    }

    /**
     * Holds the data for one share. shareType starts as TYPE_LOCAL. A non-empty setShareUrl
     * switches it to TYPE_SERVER with a ready URL, while setShareType(TYPE_SERVER) without a URL
     * makes each share button upload first.
     */
    public static final class ShareInfo {
        private String title;

        private String content;

        private ShareType shareType = ShareType.TYPE_LOCAL;

        private String shareUrl; // 分享的url

        private String picturePath; // 图片地址

        private Bitmap bitmap; // 图片

        private Bitmap thumb; // 缩略图

        private String functionID; // 功能ID

        private Bitmap postBitmap; // 拼图

        private String cutOrder; // 乱图顺序

        private String cutPattern; // 切图方式

        public void setShareUrl(String shareUrl) {
            // A null or empty URL is ignored and leaves both the type and any earlier URL
            // unchanged.
            if (!TextUtils.isEmpty(shareUrl)) {
                shareType = ShareType.TYPE_SERVER;
                this.shareUrl = shareUrl;
            }
        }

        public void setCutOrder(String cutOrder) {
            this.cutOrder = cutOrder;
        }

        public void setCutPattern(String cutPattern) {
            this.cutPattern = cutPattern;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setPostBitmap(Bitmap postBitmap) {
            this.postBitmap = postBitmap;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public Bitmap getPostBitmap() {
            return postBitmap;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public Bitmap getThumb() {
            return thumb;
        }

        public String getPicturePath() {
            return picturePath;
        }

        public ShareType getShareType() {
            return shareType;
        }

        public String getFunctionID() {
            return functionID;
        }

        public String getShareUrl() {
            return shareUrl;
        }

        public String getCutOrder() {
            return cutOrder;
        }

        public String getCutPattern() {
            return cutPattern;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            // A 100x100 thumbnail is made from each non-null bitmap; passing null keeps the
            // previous thumb.
            if (bitmap != null) {
                thumb = ImageUtils.zoomBitmap(bitmap, 100, 100);
            }
        }

        public void setPicturePath(String picturePath) {
            this.picturePath = picturePath;
            // The file is decoded only when no bitmap is set, and no thumb is made from it. So if
            // setBitmap runs first, its bitmap and thumb are kept. If setPicturePath runs first, a
            // later setBitmap replaces the decoded bitmap and creates the thumb.
            if (bitmap == null) {
                bitmap = ImageUtils.decodeFile(picturePath);
            }
        }

        public void setShareType(ShareType shareType) {
            this.shareType = shareType;
        }

        public void setFunctionID(String functionID) {
            this.functionID = functionID;
        }

        public static enum ShareType {
            TYPE_LOCAL, TYPE_SERVER
        }

    }

    public void tencentResponse(Intent data) {
        // Does nothing unless a Tencent Weibo share has been started from this dialog.
        if (tencentWeibo != null) {
            tencentWeibo.tencent_reponse(data);
        }
    }
}
