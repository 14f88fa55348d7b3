package com.belvalor.xiangla.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.EditText;

import com.belvalor.xiangla.AppHarness;
import com.belvalor.xiangla.UserSession;
import com.belvalor.xiangla.XianglaApplication;
import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.ui.CardEditorActivity;
import com.belvalor.xiangla.ui.QQShareActivity;
import com.belvalor.xiangla.ui.SendCardActivity;
import com.belvalor.xiangla.ui.SinaShareActivity;
import com.belvalor.xiangla.ui.TencentWeiboShareActivity;
import com.belvalor.xiangla.util.Constants;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.Tencent;
import com.tencent.weibo.api.TAPI;
import com.tencent.weibo.webview.OAuthV2AuthorizeWebView;
import com.weibo.sdk.android.api.StatusesAPI;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import backend.Backend;
import backend.ShareMethods;

/** Job 16: the share sheet of the card preview, to every target, with and without the server. */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest extends AppHarness {

    /**
     * setWXAppInstalled changes a static flag, so without this reset the switch-off in
     * sharesTellWhatStopsThem would leave WeChat missing for every later test in the run.
     */
    @After
    public void wechatBack() {
        WXAPIFactory.setWXAppInstalled(true);
    }

    /** The card preview of a picture the test draws, as the occasional-card screen opens it. */
    static CardEditorActivity preview(String... extras) {
        // Its path becomes EXTRA_SCREENSHOT_PATH, which later checks compare with the picture a
        // post carries; the title set below is what WeChat shares must carry as their message
        // title.
        String path = picture("card.jpg", 300, 400, 0xff3366cc);
        Intent intent = new Intent(XianglaApplication.getContext(), CardEditorActivity.class)
                .putExtra(Constants.EXTRA_SCREENSHOT_PATH, path).putExtra("title", "偶然遇见TA")
                .putExtra("content", "一起去看海吧").putExtra("fuctinId", "3");
        // Extras come as key, value pairs, and a trailing key with no value is dropped because the
        // loop needs i + 1 in range. A key that is already set above is replaced, so callers can
        // override the defaults.
        for (int i = 0; i + 1 < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // setup() runs create, start, postCreate, resume and visible, so the share buttons can be
        // clicked straight away.
        return Robolectric.buildActivity(CardEditorActivity.class, intent).setup().get();
    }

    /**
     * The click has to show the ShareDialog before it returns, because getLatestDialog gives
     * whatever dialog was shown last; each call opens a fresh sheet.
     */
    static ShareDialog sheet(Activity a, int button) {
        a.findViewById(button).performClick();
        return (ShareDialog) ShadowDialog.getLatestDialog();
    }

    static void tap(ShareDialog sheet, int target) {
        sheet.findViewById(target).performClick();
    }

    /**
     * Element 2 of the newest upload record is read as the shared page's address; with no records,
     * get(-1) throws IndexOutOfBoundsException.
     */
    static String lastPage() {
        return ShareMethods.SHARED.get(ShareMethods.SHARED.size() - 1)[2];
    }

    /** What was last sent to WeChat. */
    public static SendMessageToWX.Req lastWechat() {
        return (SendMessageToWX.Req) WXAPIFactory.SENT.get(WXAPIFactory.SENT.size() - 1);
    }

    @Test
    public void tencentWeiboShareUploadsTheCardThenPostsItsPageAndGivesTenDraws() {
        // Both session values start at "0" and are committed, so the "10" and "1" checked at the
        // end can only come from the share.
        UserSession user = XianglaApplication.getInstance().getUserSession();
        user.setOccasionalCardSwitch("0");
        user.setTakeCardTime("0");
        user.commit();
        CardEditorActivity editor = preview();
        // Index of the first record this share adds, since earlier tests leave their records in
        // the static list.
        int shared = ShareMethods.SHARED.size();
        ShareDialog sheet = sheet(editor, R.id.card_share_btn);
        tap(sheet, R.id.btn_share_tencent);

        // the upload answers the page, then the share goes on to Tencent Weibo's sign-in
        waitFor(() -> shadowOf(editor).peekNextStartedActivityForResult() != null);
        // Taking the sign-in intent removes it from the queue, so the later getNextStartedActivity
        // gives the post screen that is started after sign-in.
        Intent signIn = shadowOf(editor).getNextStartedActivityForResult().intent;
        String page = lastPage();
        // The upload for Tencent Weibo is recorded with "1" first, while the WeChat upload below
        // records "2" and the puzzle records "puzzle".
        assertEquals("1", ShareMethods.SHARED.get(shared)[0]);
        // Element 1 names what the backend stored, which must have a length above zero.
        assertTrue(Backend.get().stored(ShareMethods.SHARED.get(shared)[1]).length > 0);
        // Robolectric does not pass results between activities, so the sign-in screen is built
        // from the same intent and its result code and data are handed back to the editor.
        OAuthV2AuthorizeWebView web = Robolectric.buildActivity(OAuthV2AuthorizeWebView.class, signIn).setup().get();
        shadowOf(editor).receiveResult(signIn, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());

        Intent post = shadowOf(editor).getNextStartedActivity();
        TencentWeiboShareActivity weibo = Robolectric.buildActivity(TencentWeiboShareActivity.class, post).setup().get();
        assertEquals("#想啦#" + page, ((EditText) weibo.findViewById(R.id.qq_etEdit)).getText().toString());
        int posts = TAPI.POSTS.size();
        weibo.findViewById(R.id.qq_btnSend).performClick();
        // The screen finishing marks the end of the post, so the post must be recorded by the time
        // the checks below run.
        waitFor(() -> weibo.isFinishing());
        TAPI.Post p = TAPI.POSTS.get(posts);
        assertEquals("#想啦#" + page, p.content);
        assertEquals(editor.getIntent().getStringExtra(Constants.EXTRA_SCREENSHOT_PATH), p.picPath);
        assertEquals("分享成功~", ShadowToast.getTextOfLatestToast());
        // A successful share leaves "10" and "1" in the session in place of the "0"s set above.
        assertEquals("10", XianglaApplication.getInstance().getUserSession().getTakeCardTime());
        assertEquals("1", XianglaApplication.getInstance().getUserSession().getOccasionalCardSwitch());
    }

    @Test
    public void oneUploadServesWechatMomentsQqAndSinaWeibo() {
        CardEditorActivity editor = preview();
        int shared = ShareMethods.SHARED.size(), sent = WXAPIFactory.SENT.size();
        tap(sheet(editor, R.id.card_share_btn), R.id.btn_share_weixin);
        // The WeChat request goes out only after the upload answers, hence the wait rather than an
        // immediate check.
        waitFor(() -> WXAPIFactory.SENT.size() == sent + 1);
        String page = lastPage();
        assertEquals("2", ShareMethods.SHARED.get(shared)[0]);
        assertEquals(page, ((WXWebpageObject) lastWechat().message.mediaObject).webpageUrl);
        assertEquals(SendMessageToWX.Req.WXSceneSession, lastWechat().scene);
        assertEquals("偶然遇见TA", lastWechat().message.title);

        // No wait here: the page from the first upload is reused, so the Moments request is sent
        // before the click returns.
        tap(sheet(editor, R.id.card_share_btn), R.id.btn_share_weixin_pengyouquan);
        assertEquals(page, ((WXWebpageObject) lastWechat().message.mediaObject).webpageUrl);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, lastWechat().scene);

        int qq = Tencent.SHARES.size();
        tap(sheet(editor, R.id.card_share_btn), R.id.btn_share_qq);
        waitFor(() -> Tencent.SHARES.size() == qq + 1);
        Bundle params = Tencent.SHARES.get(qq);
        assertEquals(page, params.getString("targetUrl"));
        assertEquals(1, params.getInt("req_type"));

        // Sina Weibo has no sign-in step here; the click starts SinaShareActivity directly, with
        // the picture path in pic_path.
        tap(sheet(editor, R.id.card_share_btn), R.id.btn_share_sina);
        Intent post = shadowOf(editor).getNextStartedActivity();
        assertEquals(SinaShareActivity.class.getName(), post.getComponent().getClassName());
        SinaShareActivity sina = Robolectric.buildActivity(SinaShareActivity.class, post).setup().get();
        ((EditText) sina.findViewById(R.id.etEdit)).setText("送你一张卡片");
        int posts = StatusesAPI.POSTS.size();
        sina.findViewById(R.id.btnSend).performClick();
        waitFor(() -> "分享成功~".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("送你一张卡片", StatusesAPI.POSTS.get(posts).status);
        assertEquals(post.getStringExtra("pic_path"), StatusesAPI.POSTS.get(posts).picPath);
        // the page was uploaded once for all four
        assertEquals(shared + 1, ShareMethods.SHARED.size());
    }

    @Test
    public void aPuzzleSharesItsPuzzlePage() {
        String original = picture("me.jpg", 90, 90, 0xff00aa00);
        // Adding cutOrder (nine positions for a 3*3 cutPattern) and a separate picturePath turns
        // the preview into a puzzle, whose upload is recorded as "puzzle".
        CardEditorActivity editor = preview("cutOrder", "8,1,2,3,4,5,6,7,0", "cutPattern", "3*3",
                "picturePath", original);
        int shared = ShareMethods.SHARED.size(), sent = WXAPIFactory.SENT.size();
        tap(sheet(editor, R.id.card_share_btn), R.id.btn_share_weixin);
        waitFor(() -> WXAPIFactory.SENT.size() == sent + 1);
        assertEquals("puzzle", ShareMethods.SHARED.get(shared)[0]);
        assertEquals(lastPage(), ((WXWebpageObject) lastWechat().message.mediaObject).webpageUrl);
    }

    @Test
    public void localShareSendsThePictureItselfAndSavesToTheGalleryOnce() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CardEditorActivity editor = preview();
        int shared = ShareMethods.SHARED.size();
        // The picture-share button sends the image bytes themselves with no upload, so the request
        // is there as soon as the click returns.
        tap(sheet(editor, R.id.card_image_share_btn), R.id.btn_share_weixin);
        assertTrue(((WXImageObject) lastWechat().message.mediaObject).imageData.length > 0);

        tap(sheet(editor, R.id.card_image_share_btn), R.id.btn_share_sina);
        Intent post = shadowOf(editor).getNextStartedActivity();
        // Sina gets the screenshot path itself, and the unchanged record count shows that neither
        // share uploaded anything.
        assertEquals(editor.getIntent().getStringExtra(Constants.EXTRA_SCREENSHOT_PATH), post.getStringExtra("pic_path"));
        assertEquals(shared, ShareMethods.SHARED.size());

        // One sheet is tapped twice: the first save reports success and the second reports the
        // picture as already saved, so it is stored only once.
        ShareDialog sheet = sheet(editor, R.id.card_image_share_btn);
        tap(sheet, R.id.btn_save_to_local);
        assertEquals("成功保存到相册", ShadowToast.getTextOfLatestToast());
        tap(sheet, R.id.btn_save_to_local);
        assertEquals("图片已保存到相册", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theSendScreensTencentWeiboSharePostsThePicture() {
        String path = picture("sent.jpg", 300, 400, 0);
        SendCardActivity send = Robolectric.buildActivity(SendCardActivity.class, new Intent(
                XianglaApplication.getContext(), SendCardActivity.class).putExtra(Constants.SCREENSHOT_PATH, path))
                .setup().visible().get();
        // On this screen the share targets sit in the activity's own views, so btn_share_tencent
        // is clicked on the activity rather than on a dialog.
        send.findViewById(R.id.send_card_share_iv).performClick();
        send.findViewById(R.id.btn_share_tencent).performClick();
        // Runs the tasks queued on the main looper within one second of simulated time, which lets
        // the sign-in start.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent signIn = shadowOf(send).getNextStartedActivityForResult().intent;
        OAuthV2AuthorizeWebView web = Robolectric.buildActivity(OAuthV2AuthorizeWebView.class, signIn).setup().get();
        shadowOf(send).receiveResult(signIn, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        Intent post = shadowOf(send).getNextStartedActivity();
        // From this screen, Tencent Weibo posting goes through QQShareActivity rather than the
        // preview's TencentWeiboShareActivity.
        assertEquals(QQShareActivity.class.getName(), post.getComponent().getClassName());
        QQShareActivity qq = Robolectric.buildActivity(QQShareActivity.class, post).setup().get();
        ((EditText) qq.findViewById(R.id.qq_etEdit)).setText("给你的祝福");
        int posts = TAPI.POSTS.size();
        qq.findViewById(R.id.qq_btnSend).performClick();
        waitFor(() -> qq.isFinishing());
        assertEquals("给你的祝福", TAPI.POSTS.get(posts).content);
        assertEquals(path, TAPI.POSTS.get(posts).picPath);
    }

    @Test
    public void sharesTellWhatStopsThem() {
        CardEditorActivity editor = preview();
        WXAPIFactory.setWXAppInstalled(false);
        int sent = WXAPIFactory.SENT.size();
        // Without WeChat, the share stops with a toast and no request reaches SENT.
        tap(sheet(editor, R.id.card_image_share_btn), R.id.btn_share_weixin);
        assertEquals("您还没有安装微信，请您先安装微信！", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, WXAPIFactory.SENT.size());

        tap(sheet(editor, R.id.card_image_share_btn), R.id.btn_share_sina);
        SinaShareActivity sina = Robolectric.buildActivity(SinaShareActivity.class,
                shadowOf(editor).getNextStartedActivity()).setup().get();
        EditText text = (EditText) sina.findViewById(R.id.etEdit);
        text.setText("   ");
        sina.findViewById(R.id.btnSend).performClick();
        // Input of spaces only counts as empty, and 141 characters is one over the limit; neither
        // refusal closes the post screen.
        assertEquals("请输入内容!", ShadowToast.getTextOfLatestToast());
        text.setText("好".repeat(141));
        sina.findViewById(R.id.btnSend).performClick();
        assertEquals("最多输入140个字!", ShadowToast.getTextOfLatestToast());
        assertTrue(!sina.isFinishing());
    }
}
