/*
 * Covers scanning, picture decoding and the scan history under Robolectric. scan() goes from the
 * home screen's scan button through CaptureActivity to the result screen. When the scan text is
 * empty, the result screen opens the gallery, and pick() answers with a generated QR image
 * registered through DeviceProvider. Each result is shown in a panel chosen by its kind and saved
 * to the erweima_result table, which saved() reads back in FID order. The history test lists those
 * rows, reopens one, deletes one and clears the rest. It checks each change in both the list and
 * the table.
 */
package com.belvalor.xiangla.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belvalor.xiangla.AppHarness;
import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.util.DBService;
import com.belvalor.xiangla.util.ImageUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;

/** Job 29: scanning and decoding QR codes, and the scan history. */
@RunWith(RobolectricTestRunner.class)
public class ErweimaTest extends AppHarness {

    /** Home's scan button, then the scanner stand-in with the given text (empty: no scan). */
    private static ErweimaSearchResultActivity scan(String text) {
        // A new home screen is built on every call, so each scan runs the whole chain and, as the
        // history test shows, saves its own row.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.home_page_scan_code_btn).performClick();
        CaptureActivity capture = Robolectric
                .buildActivity(CaptureActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ((EditText) capture.findViewById(CaptureActivity.ID_TEXT)).setText(text);
        // OK starts the result screen, and that started intent is what builds the result activity
        // returned here.
        capture.findViewById(CaptureActivity.ID_OK).performClick();
        return Robolectric.buildActivity(ErweimaSearchResultActivity.class,
                shadowOf(capture).getNextStartedActivity()).setup().get();
    }

    /** A PNG file holding a QR code of the bytes (each byte one ISO-8859-1 char, no ECI). */
    private static String qrPicture(byte[] content) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        if (content != null) {
            // The bytes become a string one char per byte through ISO-8859-1, so the encoder
            // writes them unchanged and the decoder has to work out the charset itself, UTF-8 or
            // GB2312.
            BitMatrix m = new QRCodeWriter().encode(new String(content, StandardCharsets.ISO_8859_1),
                    BarcodeFormat.QR_CODE, 240, 240);
            for (int x = 0; x < 240; x++) {
                for (int y = 0; y < 240; y++) {
                    // Set matrix cells become opaque black, the rest opaque white, at one pixel
                    // per cell position of the 240x240 matrix.
                    bitmap.setPixel(x, y, m.get(x, y) ? 0xff000000 : 0xffffffff);
                }
            }
        } else {
            // Null content gives an all-white picture with no code in it.
            bitmap.eraseColor(0xffffffff);
        }
        // The name takes the count of photos DeviceProvider holds, so pictures picked one after
        // another in a test get different files.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "qr" + DeviceProvider.photos.size() + ".png");
        return ImageUtils.saveToLocal(file.getPath(), bitmap);
    }

    /** The user picks the picture in the gallery the screen opened. */
    private static void pick(Activity screen, String path) {
        Intent get = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        assertEquals("image/*", get.getType());
        // The picked file is registered with DeviceProvider, and its URI is returned as the
        // gallery's data.
        shadowOf(screen).receiveResult(get, Activity.RESULT_OK, new Intent().setData(DeviceProvider.addPhoto(path)));
    }

    private static List<HashMap<String, String>> saved() {
        // Every saved result is read through a new DBService on the application context, ordered
        // by FID so the rows follow the order they were saved in.
        return new DBService(RuntimeEnvironment.getApplication()).query("select * from erweima_result order by FID");
    }

    @Test
    public void scannedAndDecodedCodesShowByKindAndAreSaved() throws Exception {
        DeviceProvider.install();
        // A MECARD text fills the contact panel with its name, phone and email, each shown with
        // its label.
        ErweimaSearchResultActivity card = scan("MECARD:N:张三;TEL:13800000000;EMAIL:zs@example.com;ORG:想啦;TIL:经理;ADR:北京;;");
        assertEquals(View.VISIBLE, card.findViewById(R.id.my_scroll).getVisibility());
        assertEquals("张三", text(card, R.id.tv_user_name));
        assertEquals("电话：13800000000", text(card, R.id.tv_user_tel));
        assertEquals("邮箱：zs@example.com", text(card, R.id.tv_user_email));
        // Saving the contact starts an insert intent carrying the number under the phone extra.
        card.findViewById(R.id.btn_save_contacts).performClick();
        Intent contact = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, contact.getAction());
        assertEquals("13800000000", contact.getStringExtra("phone"));

        // A vCard shows as text, its line breaks taken out.
        ErweimaSearchResultActivity vcard = scan("BEGIN:VCARD\nVERSION:3.0\nFN:李四\nEND:VCARD");
        assertEquals(View.VISIBLE, vcard.findViewById(R.id.ll_erweima_text).getVisibility());
        assertEquals(View.GONE, vcard.findViewById(R.id.my_scroll).getVisibility());
        assertEquals("BEGIN:VCARDVERSION:3.0FN:李四END:VCARD", text(vcard, R.id.tv_erweima_text));

        ErweimaSearchResultActivity phone = scan("tel:13912345678");
        assertEquals(View.VISIBLE, phone.findViewById(R.id.ll_erweima_phone).getVisibility());
        assertEquals("13912345678", text(phone, R.id.tv_erweima_phone));

        // No scan: the screen opens the gallery; a picked picture with a URL code is decoded.
        ErweimaSearchResultActivity url = scan("");
        pick(url, qrPicture("http://www.example.com/card?id=7".getBytes(StandardCharsets.UTF_8)));
        assertEquals(View.VISIBLE, url.findViewById(R.id.ll_erweima_url).getVisibility());
        assertEquals("http://www.example.com/card?id=7", text(url, R.id.tv_erweima_url));
        url.findViewById(R.id.btn_open_url).performClick();
        assertEquals(Uri.parse("http://www.example.com/card?id=7"), shadowOf(url).getNextStartedActivity().getData());

        // "图片解码" decodes another picture on the same screen: Chinese text written as UTF-8.
        url.findViewById(R.id.nav_bottom_middle_tv).performClick();
        pick(url, qrPicture("新年快乐，万事如意".getBytes(StandardCharsets.UTF_8)));
        assertEquals(View.GONE, url.findViewById(R.id.ll_erweima_url).getVisibility());
        assertEquals("新年快乐，万事如意", text(url, R.id.tv_erweima_text));

        // Five rows from three scans and two decodes; FFlag holds the kind saved with each: "1"
        // for the URL, "2" for MECARD, "3" for text including the flattened vCard, "4" for tel.
        List<HashMap<String, String>> rows = saved();
        assertEquals(5, rows.size());
        String[][] expected = { { "2", "MECARD:N:张三;TEL:13800000000;EMAIL:zs@example.com;ORG:想啦;TIL:经理;ADR:北京;;" },
                { "3", "BEGIN:VCARDVERSION:3.0FN:李四END:VCARD" }, { "4", "tel:13912345678" }, { "1", "http://www.example.com/card?id=7" }, { "3", "新年快乐，万事如意" } };
        for (int i = 0; i < 5; i++) {
            assertEquals(expected[i][0], rows.get(i).get("FFlag"));
            assertEquals(expected[i][1], rows.get(i).get("FContent"));
        }
    }

    @Test
    public void pictureWithoutCodeOrInGb2312() throws Exception {
        DeviceProvider.install();
        ErweimaSearchResultActivity screen = scan("");
        pick(screen, qrPicture(null));
        // A picture without a code only toasts; the text panel stays hidden and no row is saved.
        assertEquals("图片太模糊了", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.findViewById(R.id.ll_erweima_text).getVisibility());
        assertTrue(saved().isEmpty());

        // Text written in GB2312 (no UTF-8) is read as GB2312.
        screen.findViewById(R.id.nav_bottom_middle_tv).performClick();
        // The GB2312 bytes must be read as GB2312; the row is the first saved, since the blank
        // picture saved none.
        pick(screen, qrPicture("生日快乐".getBytes("GB2312")));
        assertEquals("生日快乐", text(screen, R.id.tv_erweima_text));
        assertEquals("生日快乐", saved().get(0).get("FContent"));
    }

    @Test
    public void historyListsOpensDeletesAndClears() {
        // Three scans and no gallery pick, so no DeviceProvider is needed; each scan saves one
        // row.
        scan("http://www.example.com/");
        scan("今天是个好日子");
        scan("tel:4000000000");
        ErweimaHistoryActivity history = Robolectric.buildActivity(ErweimaHistoryActivity.class).setup().get();
        ListView list = (ListView) history.findViewById(R.id.lv_erweima_history);
        // populateItems lays out the list's rows so that adapter views and item clicks can be
        // used.
        shadowOf(list).populateItems();
        assertEquals(3, list.getAdapter().getCount());
        int text = -1;
        for (int i = 0; i < 3; i++) {
            View row = list.getAdapter().getView(i, null, list);
            String kind = ((TextView) row.findViewById(R.id.tv_history_style)).getText().toString();
            String content = ((TextView) row.findViewById(R.id.tv_history_comment)).getText().toString();
            // Row order is not assumed: each row's kind plus content must match one of the three
            // scans, and the text row's position is kept for the clicks below.
            assertTrue(kind + content, "网址http://www.example.com/".equals(kind + content)
                    || "文本今天是个好日子".equals(kind + content) || "电话tel:4000000000".equals(kind + content));
            if (kind.equals("文本")) {
                text = i;
            }
        }

        // A row opens on the result screen without being saved again.
        shadowOf(list).performItemClick(text);
        ErweimaSearchResultActivity opened = Robolectric.buildActivity(ErweimaSearchResultActivity.class,
                shadowOf(history).getNextStartedActivity()).setup().get();
        assertEquals("今天是个好日子", text(opened, R.id.tv_erweima_text));
        // Still three rows: opening a history item shows it without inserting it again.
        assertEquals(3, saved().size());

        // A long press asks, then deletes that row.
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, text, 0));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要删除此条记录吗？", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets work posted after the confirm run before the list and table
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getCount());
        for (HashMap<String, String> row : saved()) {
            assertFalse(row.get("FContent").equals("今天是个好日子"));
        }

        // "清除全部" asks, then clears; with nothing left it only says so.
        history.findViewById(R.id.nav_bottom_middle_tv).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(saved().isEmpty());
        // Resetting drops the last dialog, so the null check below proves that clearing an empty
        // history opens none.
        ShadowAlertDialog.reset();
        history.findViewById(R.id.nav_bottom_middle_tv).performClick();
        assertEquals("现在还没有扫码记录", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
