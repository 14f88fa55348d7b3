package com.belvalor.xiangla.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.belvalor.xiangla.AppHarness;
import com.belvalor.xiangla.api.MarketApi;
import com.belvalor.xiangla.api.beans.AddToShoppingCartRequest;
import com.belvalor.xiangla.api.beans.AddressResult;
import com.belvalor.xiangla.api.beans.AddressesRequest;
import com.belvalor.xiangla.api.beans.ApiRequest;
import com.belvalor.xiangla.api.beans.ApiResponse;
import com.belvalor.xiangla.api.beans.GoodsItem;
import com.belvalor.xiangla.api.beans.ResultListResponse;
import com.belvalor.xiangla.api.beans.ResultResponse;
import com.belvalor.xiangla.api.beans.SettlementRequest;
import com.belvalor.xiangla.api.beans.SettlementResult;

import java.util.List;

/** Shop tests: sets up carts, addresses and orders of the logged-in user through the app's own requests. */
public abstract class ShopHarness extends AppHarness {

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static ApiResponse call(ApiRequest request) throws Exception {
        ApiResponse response = MarketApi.execute(request);
        assertEquals(response.getResultDesc(), 1000, response.getResultCode());
        return response;
    }

    /** Adds an address for the logged-in user and answers it. */
    @SuppressWarnings("unchecked")
    static AddressResult newAddress(String receiver) throws Exception {
        AddressesRequest r = new AddressesRequest();
        r.setMethodName("addressesManagement");
        r.setOpCode(1);
        r.setReceiver(receiver);
        r.setReceiverPhoneNumber("13800138000");
        r.setProvinceId("440000");
        r.setCityId("440300");
        r.setDistrictId("440305");
        r.setLocality("科技园1号");
        r.setPostalCode("518057");
        List<AddressResult> list = ((ResultListResponse<AddressResult>) call(r)).getResult();
        return list.get(list.size() - 1);
    }

    static void addToCart(String goodsId, int quantity) throws Exception {
        AddToShoppingCartRequest r = new AddToShoppingCartRequest();
        r.setMethodName("addToShoppingCart");
        GoodsItem item = new GoodsItem();
        item.setGoodsId(goodsId);
        item.setQuantity(quantity);
        r.addGoodsItem(item);
        call(r);
    }

    /** Buys goods at once ("buy now") and answers the new order's id. */
    @SuppressWarnings("unchecked")
    static String order(String goodsId, int quantity, String addressId) throws Exception {
        SettlementRequest r = new SettlementRequest();
        r.setMethodName("settleAccounts");
        r.setGoodsId(goodsId);
        r.setQuantity(quantity);
        r.setAddressId(addressId);
        return ((ResultResponse<SettlementResult>) call(r)).getResult().getOrderId();
    }
}
