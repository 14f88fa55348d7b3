/*
 * Drives the address screens against the shop backend, checking what they show beside what
 * ShopMethods.ADDRESSES stores under the logged-in user's phone. The first test covers the list,
 * adding an address through the province-city-district picker, the detail view, editing and
 * deleting. The second covers the form's field checks in their order, the server's own area check,
 * the default address rule, and the refusal of another user's address. loaded() waits until the
 * list screen has no unfinished requests before it is read.
 */
package com.belvalor.xiangla.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.api.MarketApi;
import com.belvalor.xiangla.api.beans.AddressResult;
import com.belvalor.xiangla.api.beans.AddressesRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.Backend;
import backend.ShopMethods;

/** Job 26: the address list, adding one through the area cascade, its detail, editing and deleting it. */
@RunWith(RobolectricTestRunner.class)
public class AddressesTest extends ShopHarness {

    static AddressManagementActivity loaded(ActivityController<AddressManagementActivity> c) {
        // The list counts read after this come from a load that getUnFinishedQueue() no longer
        // holds.
        waitFor(() -> c.get().getUnFinishedQueue().isEmpty());
        return c.get();
    }

    @Test
    public void addViewEditAndDeleteAnAddress() throws Exception {
        Backend.User u = loggedIn();
        ActivityController<AddressManagementActivity> screen = Robolectric.buildActivity(AddressManagementActivity.class).setup();
        AddressManagementActivity manager = loaded(screen);
        ListView lv = (ListView) manager.findViewById(R.id.lv_addressmanager);
        // A freshly logged-in user starts with no addresses.
        assertEquals(0, lv.getAdapter().getCount());
        manager.findViewById(R.id.nav_bottom_middle_tv).performClick();
        // The add form is built from the intent the list screen started, so it receives exactly
        // the extras that screen passed.
        AddNewAddressActivity add = Robolectric.buildActivity(AddNewAddressActivity.class,
                shadowOf(manager).getNextStartedActivity()).setup().get();
        type(add, R.id.et_name, "张三");
        type(add, R.id.et_tel, "13912345678");
        add.findViewById(R.id.et_area).performClick();
        // The three picked levels are joined without separators in the area field.
        pickArea("广东省", "深圳市", "南山区");
        assertEquals("广东省深圳市南山区", text(add, R.id.et_area));
        type(add, R.id.et_address, "科技园1号");
        type(add, R.id.et_post, "518057");
        add.findViewById(R.id.nav_bottom_middle_tv).performClick();
        waitFor(add::isFinishing);
        assertEquals("添加地址成功", ShadowToast.getTextOfLatestToast());
        ShopMethods.Address saved = ShopMethods.ADDRESSES.get(u.phone).get(0);
        // The stored district id matches the picked district, which shows the picker passes ids
        // and not only names.
        assertEquals("440305", saved.districtId);

        // Taking the list screen through stop and restart makes it load again, so the new address
        // appears after resume.
        screen.pause().stop().restart().resume();
        waitFor(() -> lv.getAdapter().getCount() == 1);
        shadowOf(lv).performItemClick(0);
        Intent toDetail = shadowOf(manager).getNextStartedActivity();
        AddressDetailedActivity detail = Robolectric.buildActivity(AddressDetailedActivity.class, toDetail).setup().get();
        assertEquals("张三", text(detail, R.id.et_name));
        // The detail view joins area and street into one address line.
        assertEquals("广东省深圳市南山区科技园1号", text(detail, R.id.et_address));

        detail.findViewById(R.id.nav_bottom_middle_tv).performClick();
        // Editing reuses the add form, opened with the detail screen's intent, so its fields
        // arrive already filled, as the phone check shows.
        AddNewAddressActivity edit = Robolectric.buildActivity(AddNewAddressActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        assertEquals("13912345678", text(edit, R.id.et_tel));
        type(edit, R.id.et_name, "李四");
        edit.findViewById(R.id.nav_bottom_middle_tv).performClick();
        waitFor(edit::isFinishing);
        assertEquals("修改地址成功", ShadowToast.getTextOfLatestToast());
        assertEquals("李四", ShopMethods.ADDRESSES.get(u.phone).get(0).receiver);
        // The same addressId after the edit shows the entry was changed in place, not replaced.
        assertEquals(saved.addressId, ShopMethods.ADDRESSES.get(u.phone).get(0).addressId);

        // The toDetail intent saved earlier opens a fresh detail screen for the same address, used
        // here to delete it.
        AddressDetailedActivity again = Robolectric.buildActivity(AddressDetailedActivity.class, toDetail).setup().get();
        again.findViewById(R.id.btn_delete_address).performClick();
        waitFor(again::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // After deletion the user's list is still present, just empty.
        assertTrue(ShopMethods.ADDRESSES.get(u.phone).isEmpty());
    }

    @Test
    public void theFormChecksItsFieldsAndTheServerItsOwnRules() throws Exception {
        loggedIn();
        AddNewAddressActivity add = Robolectric.buildActivity(AddNewAddressActivity.class).setup().get();
        // Each row gives name, phone and, in its last slot, the toast expected. The form checks
        // fields in order, so each row clears the previous error and meets the next. A landline
        // written with its area code passes the phone check and reaches the missing-area error.
        String[][] steps = {
                {"", "", "", "", "姓名不能为空"},
                {"张三", "12345", "", "", "请输入正确的电话号码"},
                {"张三", "010-12345678", "", "", "请选择所在地区"}};
        for (String[] s : steps) {
            type(add, R.id.et_name, s[0]);
            type(add, R.id.et_tel, s[1]);
            add.findViewById(R.id.nav_bottom_middle_tv).performClick();
            assertEquals(s[4], ShadowToast.getTextOfLatestToast());
        }
        add.findViewById(R.id.et_area).performClick();
        // Picking only the first level leaves the area incomplete; the two-level pick below is
        // accepted.
        pickArea("北京市");
        add.findViewById(R.id.nav_bottom_middle_tv).performClick();
        assertEquals("所在地区信息不完整，请重新选择", ShadowToast.getTextOfLatestToast());
        pickArea("北京市", "朝阳区");
        add.findViewById(R.id.nav_bottom_middle_tv).performClick();
        assertEquals("详细地址不能为空", ShadowToast.getTextOfLatestToast());
        type(add, R.id.et_address, "建国路1号");
        // A five-digit postcode is refused, unlike the six-digit one used in the other test.
        type(add, R.id.et_post, "10002");
        add.findViewById(R.id.nav_bottom_middle_tv).performClick();
        assertEquals("请输入正确的邮政编码", ShadowToast.getTextOfLatestToast());

        // The server checks what the form checks: a district outside the city is refused.
        AddressesRequest wrongArea = addressRequest("张三", "13912345678", "110000", "110100", "440305", "建国路1号", "100020");
        // The request skips the form and goes straight to the server, with a district id that does
        // not lie in the given city.
        assertEquals("所在地区不正确", MarketApi.execute(wrongArea).getResultDesc());

        // The first address is the default; deleting it makes the next one the default.
        AddressResult first = newAddress("甲");
        // first was added when the user had no address, so it is the default and second is not.
        AddressResult second = newAddress("乙");
        assertTrue(first.isChecked());
        assertTrue(!second.isChecked());
        AddressesRequest delete = new AddressesRequest();
        delete.setMethodName("addressesManagement");
        // Op code 2 deletes the address with this addressId; the reply lists the addresses left.
        delete.setOpCode(2);
        delete.setAddressId(first.getAddressId());
        @SuppressWarnings("unchecked")
        List<AddressResult> left = ((com.belvalor.xiangla.api.beans.ResultListResponse<AddressResult>) call(delete)).getResult();
        assertEquals(1, left.size());
        assertTrue(left.get(0).isChecked());

        // Another user can neither see nor delete it.
        loggedIn();
        // The new user's detail screen is handed the first user's address directly through its
        // extras.
        AddressDetailedActivity foreign = Robolectric.buildActivity(AddressDetailedActivity.class,
                new Intent().putExtra("addressResult", second)).setup().get();
        foreign.findViewById(R.id.btn_delete_address).performClick();
        // The server's refusal arrives as a toast and the screen stays open, whereas a successful
        // delete finishes it.
        waitFor(() -> "收货地址不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!foreign.isFinishing());
    }
}
