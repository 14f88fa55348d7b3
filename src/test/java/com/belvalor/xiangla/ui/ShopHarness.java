/*
 * Sets up shop state for the logged-in user by sending the app's own API requests through
 * MarketApi, not by filling the backend directly. Every request goes through call, which fails the
 * test unless the result code is 1000. The builders fill only the fields each operation is given
 * here; the address and order helpers cast the generic response to the result type that operation
 * answers.
 */
package com.belvalor.xiangla.ui;

import static org.junit.Assert.assertEquals;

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

    static ApiResponse call(ApiRequest request) throws Exception {
        ApiResponse response = MarketApi.execute(request);
        // The result description is the assertion message, so a refused call shows the backend's
        // reason.
        assertEquals(response.getResultDesc(), 1000, response.getResultCode());
        return response;
    }

    /** The request that adds an address for the logged-in user. */
    static AddressesRequest addressRequest(String receiver, String phone, String provinceId, String cityId,
            String districtId, String locality, String postalCode) {
        AddressesRequest r = new AddressesRequest();
        r.setMethodName("addressesManagement");
        r.setOpCode(1);
        r.setReceiver(receiver);
        r.setReceiverPhoneNumber(phone);
        r.setProvinceId(provinceId);
        r.setCityId(cityId);
        r.setDistrictId(districtId);
        r.setLocality(locality);
        r.setPostalCode(postalCode);
        return r;
    }

    /** Adds an address in Shenzhen's Nanshan district for the logged-in user and answers it. */
    @SuppressWarnings("unchecked")
    static AddressResult newAddress(String receiver) throws Exception {
        AddressesRequest r = addressRequest(receiver, "13800138000", "440000", "440300", "440305", "科技园1号", "518057");
        // The answer lists all of the user's addresses; the new one is taken to be the last.
        List<AddressResult> list = ((ResultListResponse<AddressResult>) call(r)).getResult();
        return list.get(list.size() - 1);
    }

    /** So many of the goods, as carts and orders list them. */
    static GoodsItem item(String goodsId, int quantity) {
        GoodsItem item = new GoodsItem();
        item.setGoodsId(goodsId);
        item.setQuantity(quantity);
        return item;
    }

    static void addToCart(String goodsId, int quantity) throws Exception {
        AddToShoppingCartRequest r = new AddToShoppingCartRequest();
        r.setMethodName("addToShoppingCart");
        // A cart request may carry several items; this one carries a single item.
        r.addGoodsItem(item(goodsId, quantity));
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
        // The cast follows the settlement answer's result type; the order id is read from it.
        return ((ResultResponse<SettlementResult>) call(r)).getResult().getOrderId();
    }
}
