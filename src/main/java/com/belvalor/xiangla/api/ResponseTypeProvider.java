/*
 * Holds a fixed lookup table from API method name to the reflective Type that Requester parses the
 * reply into. The table is filled once in the static initializer and only read afterwards, through
 * getApiResponseType. Entries with generics use an anonymous TypeToken subclass, because only a
 * subclass keeps a type argument such as ResultResponse<LoginResult> at run time. Replies with no
 * payload use ApiResponse.class directly.
 */
package com.belvalor.xiangla.api;

import com.belvalor.xiangla.api.beans.AddressResult;
import com.belvalor.xiangla.api.beans.ApiResponse;
import com.belvalor.xiangla.api.beans.AreaResult;
import com.belvalor.xiangla.api.beans.CardBlessingHistory;
import com.belvalor.xiangla.api.beans.CardList;
import com.belvalor.xiangla.api.beans.FavoriteList;
import com.belvalor.xiangla.api.beans.GetAccidentalResponse;
import com.belvalor.xiangla.api.beans.GetTextItemResponse;
import com.belvalor.xiangla.api.beans.GoodsCategory;
import com.belvalor.xiangla.api.beans.GoodsInfo;
import com.belvalor.xiangla.api.beans.GoodsList;
import com.belvalor.xiangla.api.beans.ItemResponse;
import com.belvalor.xiangla.api.beans.LoginResult;
import com.belvalor.xiangla.api.beans.LogisticResult;
import com.belvalor.xiangla.api.beans.MainFunctionResponse;
import com.belvalor.xiangla.api.beans.MainRecommendResponse;
import com.belvalor.xiangla.api.beans.MarketHome;
import com.belvalor.xiangla.api.beans.Materials;
import com.belvalor.xiangla.api.beans.OrderInfo;
import com.belvalor.xiangla.api.beans.OrderList;
import com.belvalor.xiangla.api.beans.PurchasingResult;
import com.belvalor.xiangla.api.beans.ResultListResponse;
import com.belvalor.xiangla.api.beans.ResultResponse;
import com.belvalor.xiangla.api.beans.SendCardResult;
import com.belvalor.xiangla.api.beans.SettlementResult;
import com.belvalor.xiangla.api.beans.SharePictureResponse;
import com.belvalor.xiangla.api.beans.ShoppingCart;
import com.belvalor.xiangla.api.beans.SubjectResponse;
import com.belvalor.xiangla.api.beans.TemplateTopics;
import com.belvalor.xiangla.api.beans.Templates;
import com.belvalor.xiangla.api.beans.UploadUserPuzzleResponse;
import com.belvalor.xiangla.api.beans.UserCenterResult;
import com.belvalor.xiangla.api.beans.VipTypeResult;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps each method name the app sends to the type its reply is read as: a plain ApiResponse, a
 * ResultResponse of one object or a ResultListResponse of an array. The casts in MarketApi and in
 * the screens rely on this table.
 */
public class ResponseTypeProvider {
	/**
	 * Keys must match the method names exactly; a second put of the same name would silently
	 * replace the first type.
	 */
	private static final Map<String, Type> TYPES = new HashMap<String, Type>();

	static {
		// 账户
		TYPES.put(MarketApi.LOGIN, new TypeToken<ResultResponse<LoginResult>>() {}.getType());
		// Registration, code and password replies carry only the result code and description, so
		// ApiResponse is enough.
		TYPES.put(MarketApi.REGESTER, ApiResponse.class);
		TYPES.put(MarketApi.GET_VERIFICATION_CODE, ApiResponse.class);
		TYPES.put(MarketApi.FORGOT_PASSWORD, ApiResponse.class);
		TYPES.put(MarketApi.CHANGE_PASSWORD, ApiResponse.class);
		// Reading and changing the profile both answer with UserCenterResult, so either reply can
		// go to UserSession.setFrom.
		TYPES.put(MarketApi.USER_CENTER, new TypeToken<ResultResponse<UserCenterResult>>() {}.getType());
		TYPES.put(MarketApi.MODIFY_USER_CENTER, new TypeToken<ResultResponse<UserCenterResult>>() {}.getType());
		// ResultListResponse is for replies whose result is an array, here one AreaResult per
		// area.
		TYPES.put(MarketApi.AREA_LIST, new TypeToken<ResultListResponse<AreaResult>>() {}.getType());

		// 亲情号码(卡片)与祝福
		TYPES.put(MarketApi.CREATE_CARD, ApiResponse.class);
		TYPES.put(MarketApi.DELETE_CARD, ApiResponse.class);
		TYPES.put(MarketApi.ADD_CARD, ApiResponse.class);
		TYPES.put(MarketApi.MODIFY_CARD_INFO, ApiResponse.class);
		// The card list comes back as one CardList object, not as an array.
		TYPES.put(MarketApi.GET_CARD_LIST, new TypeToken<ResultResponse<CardList>>() {}.getType());
		TYPES.put(MarketApi.UPLOADBLESSING, new TypeToken<ResultResponse<SendCardResult>>() {}.getType());
		// The same CardBlessingHistory bean is read as an array for the list call and as one
		// object for the single-record call.
		TYPES.put(MarketApi.GET_CARD_LIST_RECORDS, new TypeToken<ResultListResponse<CardBlessingHistory>>() {}.getType());
		TYPES.put(MarketApi.GET_CARD_RECORDS, new TypeToken<ResultResponse<CardBlessingHistory>>() {}.getType());
		TYPES.put(MarketApi.DELETE_CARD_RECORDS, ApiResponse.class);

		// 首页, 内容
		TYPES.put("mainRecommendList", new TypeToken<ResultResponse<MainRecommendResponse>>() {}.getType());
		// Names written as literals rather than MarketApi constants must be spelled exactly as
		// sent. A misspelt name falls back to ApiResponse, and a caller's cast to ResultResponse
		// then fails with ClassCastException.
		TYPES.put("mainFunctionList", new TypeToken<ResultResponse<MainFunctionResponse>>() {}.getType());
		TYPES.put("getSubjectList", new TypeToken<ResultResponse<SubjectResponse>>() {}.getType());
		TYPES.put("getItemList", new TypeToken<ResultResponse<ItemResponse>>() {}.getType());
		TYPES.put("getTextItemList", new TypeToken<ResultResponse<GetTextItemResponse>>() {}.getType());
		TYPES.put("commitUserOpinion", ApiResponse.class);
		TYPES.put(MarketApi.GET_TEMPLATE_TOPICS, new TypeToken<ResultResponse<TemplateTopics>>() {}.getType());
		TYPES.put(MarketApi.GET_TEMPLATES, new TypeToken<ResultResponse<Templates>>() {}.getType());
		TYPES.put(MarketApi.GET_MATERIALS, new TypeToken<ResultResponse<Materials>>() {}.getType());

		// 偶遇卡, 分享, 反馈
		TYPES.put("getAccidentalList", new TypeToken<ResultResponse<GetAccidentalResponse>>() {}.getType());
		TYPES.put("uploadAccidentalCard", ApiResponse.class);
		TYPES.put("uploadUserMaterial", ApiResponse.class);
		TYPES.put("uploadSharePicture", new TypeToken<ResultResponse<SharePictureResponse>>() {}.getType());
		TYPES.put("uploadUserPuzzle", new TypeToken<ResultResponse<UploadUserPuzzleResponse>>() {}.getType());
		TYPES.put(MarketApi.FEEDBACK, ApiResponse.class);

		// vip
		TYPES.put(MarketApi.GET_VIP_TYPES, new TypeToken<ResultListResponse<VipTypeResult>>() {}.getType());
		// Buying a VIP type and buying goods both read PurchasingResult.
		TYPES.put(MarketApi.VIP_PURCHASING, new TypeToken<ResultResponse<PurchasingResult>>() {}.getType());

		// 商城
		TYPES.put(MarketApi.MARKET_HOME, new TypeToken<ResultListResponse<MarketHome>>() {}.getType());
		// Market home sections and categories are arrays, while the goods list is a single
		// GoodsList object.
		TYPES.put(MarketApi.CATEGORIES, new TypeToken<ResultListResponse<GoodsCategory>>() {}.getType());
		TYPES.put(MarketApi.GOODS_LIST, new TypeToken<ResultResponse<GoodsList>>() {}.getType());
		TYPES.put(MarketApi.GOODS_DETAILS, new TypeToken<ResultResponse<GoodsInfo>>() {}.getType());
		TYPES.put(MarketApi.PRAISE, ApiResponse.class);
		TYPES.put(MarketApi.FAVORITES, new TypeToken<ResultResponse<FavoriteList>>() {}.getType());
		TYPES.put(MarketApi.ADD_TO_FAVORITES, ApiResponse.class);
		TYPES.put(MarketApi.DELETE_FAVORITES, ApiResponse.class);
		TYPES.put(MarketApi.SHOPPING_CART, new TypeToken<ResultResponse<ShoppingCart>>() {}.getType());
		TYPES.put(MarketApi.ADD_TO_SHOPPING_CART, ApiResponse.class);
		// Changing a quantity and deleting items both answer with the whole cart, like
		// SHOPPING_CART, so a screen can redraw from the reply.
		TYPES.put(MarketApi.MODIFY_CART_QUANTITY, new TypeToken<ResultResponse<ShoppingCart>>() {}.getType());
		TYPES.put(MarketApi.DELETE_CART_ITEMS, new TypeToken<ResultResponse<ShoppingCart>>() {}.getType());
		// Addresses come back as an array of AddressResult.
		TYPES.put(MarketApi.ADDRESSES_MANAGEMENT, new TypeToken<ResultListResponse<AddressResult>>() {}.getType());
		TYPES.put(MarketApi.SETTLE_ACCOUNTS, new TypeToken<ResultResponse<SettlementResult>>() {}.getType());
		TYPES.put(MarketApi.PURCHASING, new TypeToken<ResultResponse<PurchasingResult>>() {}.getType());
		TYPES.put(MarketApi.ORDERS_HISTORY, new TypeToken<ResultResponse<OrderList>>() {}.getType());
		TYPES.put(MarketApi.ORDER_DETAILS, new TypeToken<ResultResponse<OrderInfo>>() {}.getType());
		TYPES.put(MarketApi.ORDER_CANCEL, ApiResponse.class);
		TYPES.put(MarketApi.VIEW_LOGISTIC, new TypeToken<ResultResponse<LogisticResult>>() {}.getType());
	}

	/**
	 * A name not in the table is read as a plain ApiResponse.
	 */
	public static Type getApiResponseType(String methodName) {
		// Unknown names get ApiResponse, so such a reply is still read for its code and
		// description.
		Type type = TYPES.get(methodName);
		return type != null ? type : ApiResponse.class;
	}
}
