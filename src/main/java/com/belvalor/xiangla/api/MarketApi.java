/*
 * Each wrapper writes one of the string constants into the request as its method name and then
 * calls execute. execute uses that name to look up a response Type in ResponseTypeProvider and
 * passes the request and type to Requester.doRequest; IOException from there propagates unchanged.
 * Most wrappers cast the returned ApiResponse to the ResultResponse or ResultListResponse their
 * signature promises. Only the outer class is checked at runtime, so a wrong payload type shows up
 * later, where the caller reads the payload.
 */
package com.belvalor.xiangla.api;

import com.belvalor.xiangla.api.beans.AddToShoppingCartRequest;
import com.belvalor.xiangla.api.beans.AddressResult;
import com.belvalor.xiangla.api.beans.AddressesRequest;
import com.belvalor.xiangla.api.beans.ApiPacket;
import com.belvalor.xiangla.api.beans.ApiRequest;
import com.belvalor.xiangla.api.beans.ApiResponse;
import com.belvalor.xiangla.api.beans.AreaRequest;
import com.belvalor.xiangla.api.beans.AreaResult;
import com.belvalor.xiangla.api.beans.CarListRequest;
import com.belvalor.xiangla.api.beans.CardBlessingHistory;
import com.belvalor.xiangla.api.beans.CardBlessingRequest;
import com.belvalor.xiangla.api.beans.CardList;
import com.belvalor.xiangla.api.beans.CardListRecordsRequest;
import com.belvalor.xiangla.api.beans.CardRequest;
import com.belvalor.xiangla.api.beans.CartItemRequest;
import com.belvalor.xiangla.api.beans.ChangePasswordReqeust;
import com.belvalor.xiangla.api.beans.FavoriteList;
import com.belvalor.xiangla.api.beans.GoodsCategory;
import com.belvalor.xiangla.api.beans.GoodsIdsRequest;
import com.belvalor.xiangla.api.beans.GoodsInfo;
import com.belvalor.xiangla.api.beans.GoodsList;
import com.belvalor.xiangla.api.beans.GoodsListReqesut;
import com.belvalor.xiangla.api.beans.LoginResult;
import com.belvalor.xiangla.api.beans.LogisticResult;
import com.belvalor.xiangla.api.beans.MarketHome;
import com.belvalor.xiangla.api.beans.Materials;
import com.belvalor.xiangla.api.beans.MaterialsRequest;
import com.belvalor.xiangla.api.beans.OrderIdRequest;
import com.belvalor.xiangla.api.beans.OrderInfo;
import com.belvalor.xiangla.api.beans.OrderList;
import com.belvalor.xiangla.api.beans.PageableRequest;
import com.belvalor.xiangla.api.beans.PurchasingRequest;
import com.belvalor.xiangla.api.beans.PurchasingResult;
import com.belvalor.xiangla.api.beans.ResultListResponse;
import com.belvalor.xiangla.api.beans.ResultResponse;
import com.belvalor.xiangla.api.beans.SettlementRequest;
import com.belvalor.xiangla.api.beans.SettlementResult;
import com.belvalor.xiangla.api.beans.ShoppingCart;
import com.belvalor.xiangla.api.beans.TemplateTopics;
import com.belvalor.xiangla.api.beans.Templates;
import com.belvalor.xiangla.api.beans.TemplatesRequest;
import com.belvalor.xiangla.api.beans.UpdatesRequest;
import com.belvalor.xiangla.api.beans.UserCenterRequest;
import com.belvalor.xiangla.api.beans.UserCenterResult;
import com.belvalor.xiangla.api.beans.ValidationRequest;
import com.belvalor.xiangla.api.beans.VipTypeRequest;
import com.belvalor.xiangla.api.beans.VipTypeResult;

import java.io.IOException;
import java.lang.reflect.Type;

public class MarketApi {
	/**
	 * Each value does two jobs: it is stored on the request and it is the key for the response
	 * type. Renaming a value therefore changes both the request handed to Requester and the Type
	 * chosen for its reply.
	 */
	public static final String LOGIN = "login";
	public static final String REGESTER = "register";
	public static final String GET_VERIFICATION_CODE = "getVerificationCode";
	public static final String FORGOT_PASSWORD = "forgotPassword";
	public static final String CHANGE_PASSWORD = "changePassword";
	public static final String CREATE_CARD = "createCard";
	/**
	 * Only the string value matters to the request and the type lookup, not the constant's name.
	 */
	public static final String DELETE_CARD = "deleteNumber";
	public static final String ADD_CARD = "addCard";
	public static final String MODIFY_CARD_INFO = "modifyCardInfo";
	public static final String USER_CENTER = "userCenter";
	public static final String MODIFY_USER_CENTER = "modifyUserCenter";
	public static final String GET_CARD_LIST = "getCardList";
	public static final String GET_VIP_TYPES = "getVipTypes";
	public static final String VIP_PURCHASING = "vipPurchasing";
	public static final String FEEDBACK = "feedback";
	public static final String MARKET_HOME = "marketHome";
	public static final String CATEGORIES = "categories";
	public static final String GOODS_LIST = "goodsList";
	public static final String GOODS_DETAILS = "goodsDetails";
	public static final String PRAISE = "praise";
	public static final String FAVORITES = "favorites";
	public static final String ADDRESSES_MANAGEMENT = "addressesManagement";
	public static final String SHOPPING_CART = "shoppingCart";
	public static final String PURCHASING = "purchasing";
	public static final String ADD_TO_FAVORITES = "addToFavorites";
	public static final String DELETE_FAVORITES = "deleteFavorites";
	public static final String SETTLE_ACCOUNTS = "settleAccounts";
	public static final String DELETE_CART_ITEMS = "deleteCartItems";
	public static final String ADD_TO_SHOPPING_CART = "addToShoppingCart";
	public static final String MODIFY_CART_QUANTITY = "modifyCartQuantity";
	public static final String ORDERS_HISTORY = "ordersHistory";
	public static final String ORDER_DETAILS = "orderDetails";
	public static final String ORDER_CANCEL = "orderCancel";
	public static final String VIEW_LOGISTIC = "viewLogistic";
	public static final String AREA_LIST = "areaList";
	public static final String GET_TEMPLATE_TOPICS = "getTemplateTopics";
	public static final String GET_TEMPLATES = "getTemplates";
	public static final String GET_MATERIALS = "getMaterials";
	public static final String UPLOADBLESSING = "uploadBlessing";
	public static final String GET_CARD_LIST_RECORDS = "getCardListRecentRecords";
	public static final String GET_CARD_RECORDS = "getCardRecords";
	public static final String DELETE_CARD_RECORDS = "deleteCardRecords";
	
	
	public static <T extends ApiPacket> ApiResponse execute(ApiRequest request) throws IOException{
		// Every wrapper below sets a name first, so this guard fires only for callers that build a
		// request and call execute directly without one. The RuntimeException is not declared, so
		// callers catching only IOException will not see it.
		if(request.getMethodName()==null){
			throw new RuntimeException("request method cannot be null.");
		}
		// No check is made on the Type returned; whatever ResponseTypeProvider gives for the name
		// is passed straight on.
		Type type = ResponseTypeProvider.getApiResponseType(request.getMethodName());
		// Requester receives the same request whose name chose the type, so within one call the
		// two always agree.
		return Requester.doRequest(request, type);
	}
	
	/********* 账户相关  ********/
	/**
	 * 登陆
	 */
	public static ResultResponse<LoginResult> login(ValidationRequest request) throws IOException{
		// Setting the name overwrites any name the request already carries, so one request object
		// reused for another call keeps the last name. The cast relies on ResponseTypeProvider
		// mapping this name to a ResultResponse; otherwise it throws ClassCastException.
		request.setMethodName(LOGIN);
		return (ResultResponse<LoginResult>) MarketApi.execute(request);
	}
	
	
	/**
	 * 获取验证码
	 */
	public static ApiResponse getVerificationCode(ValidationRequest request) throws IOException{
		// Returned uncast: callers that need only the result code and description, as
		// DialogTaskExcutor does, need no payload type.
		request.setMethodName(GET_VERIFICATION_CODE);
		return MarketApi.execute(request);
	}
	
	/**
	 * 注册
	 */
	public static ApiResponse register(ValidationRequest request) throws IOException{
		request.setMethodName(REGESTER);
		return MarketApi.execute(request);
	}
	
	/**
	 * 忘记密码
	 */
	public static ApiResponse forgotPassword(ValidationRequest request) throws IOException{
		request.setMethodName(FORGOT_PASSWORD);
		// register, forgotPassword, getVerificationCode and login all accept a ValidationRequest,
		// so one instance can serve them in turn, with each call overwriting the name.
		return MarketApi.execute(request);
	}
	
	/**
	 * 修改密码
	 */
	public static ApiResponse changePassword(ChangePasswordReqeust request) throws IOException{
		request.setMethodName(CHANGE_PASSWORD);
		return MarketApi.execute(request);
	}
	
	/**
	 * 个人中心
	 */
	public static ResultResponse<UserCenterResult> userCenter(ApiRequest request) throws IOException{
		request.setMethodName(USER_CENTER);
		// userCenter reads with a plain ApiRequest, while modifyUserCenter below needs a
		// UserCenterRequest.
		return (ResultResponse<UserCenterResult>) MarketApi.execute(request);
	}
	
	/**
	 * 修改个人信息
	 */
	public static ApiResponse modifyUserCenter(UserCenterRequest request) throws IOException{
		request.setMethodName(MODIFY_USER_CENTER);
		// The raw cast does not change the declared ApiResponse return type, but it still throws
		// ClassCastException when the response is not a ResultResponse.
		return (ResultResponse) MarketApi.execute(request);
	}
	
	/**
	 * 创建亲情号码
	 */
	public static ApiResponse createCard(CardRequest request) throws IOException{
		// createCard, deleteCard, addCard and modifyCardInfo all take a CardRequest; the method
		// name is the only thing these wrappers set differently.
		request.setMethodName(CREATE_CARD);
		return MarketApi.execute(request);
	}
	
	/**
	 * 删除亲情号码
	 */
	public static ApiResponse deleteCard(CardRequest request) throws IOException{
		request.setMethodName(DELETE_CARD);
		return MarketApi.execute(request);
	}
	
	/**
	 * 添加已创建的亲情号码
	 */
	public static ApiResponse addCard(CardRequest request) throws IOException{
		request.setMethodName(ADD_CARD);
		return MarketApi.execute(request);
	}
	
	/**
	 * 修改亲情号码关系信息
	 */
	public static ApiResponse modifyCardInfo(CardRequest request) throws IOException{
		request.setMethodName(MODIFY_CARD_INFO);
		return MarketApi.execute(request);
	}
	
	
	public static ResultResponse<CardList> getCardList(CarListRequest request) throws IOException{
		request.setMethodName(GET_CARD_LIST);
		// ResultResponse's type argument is not checked at runtime, so a reply typed for another
		// payload passes this cast and fails only where a CardList is read.
		return (ResultResponse<CardList>)MarketApi.execute(request);
	}
	
	/********* vip购买  *********/
	/**
	 * 获取vip等级
	 */
	public static ResultListResponse<VipTypeResult> getVipTypes(ApiRequest request) throws IOException{
		// Takes a plain ApiRequest because the wrapper adds nothing but the name; the reply is
		// cast to a list response.
		request.setMethodName(GET_VIP_TYPES);
		return (ResultListResponse<VipTypeResult>) MarketApi.execute(request);
	}
	
	/**
	 * 购买Vip
	 */
	public static ResultResponse<PurchasingResult> vipPurchasing(VipTypeRequest request) throws IOException{
		request.setMethodName(VIP_PURCHASING);
		// Shares its PurchasingResult reply type with purchasing below, though the request types
		// differ.
		return (ResultResponse<PurchasingResult>) MarketApi.execute(request);
	}
	
	/********* 商城   商品相关  *********/
	/**
	 * 首页信息
	 */
	public static ResultListResponse<MarketHome> getMarketHome(ApiRequest request) throws IOException{
		request.setMethodName(MARKET_HOME);
		return (ResultListResponse<MarketHome>) MarketApi.execute(request);
	}
	
	/**
	 * 商品类别
	 */
	public static ResultListResponse<GoodsCategory> getGoodsCategories(ApiRequest request) throws IOException{
		request.setMethodName(CATEGORIES);
		return (ResultListResponse<GoodsCategory>) MarketApi.execute(request);
	}
	
	/**
	 * 商品列表
	 */
	public static ResultResponse<GoodsList> getGoodsList(GoodsListReqesut request) throws IOException{
		// Expects one GoodsList object inside a ResultResponse, unlike getGoodsCategories, which
		// expects a ResultListResponse.
		request.setMethodName(GOODS_LIST);
		return (ResultResponse<GoodsList>) MarketApi.execute(request);
	}
	
	/*
	 * 商品详情
	 */
	public static ResultResponse<GoodsInfo> getGoodsDetail(GoodsIdsRequest request) throws IOException{
		// GoodsIdsRequest also serves praise, addToFavorites and deleteFavorites, so one instance
		// reused across these calls carries whichever name was set last.
		request.setMethodName(GOODS_DETAILS);
		return (ResultResponse<GoodsInfo>) MarketApi.execute(request);
	}
	
	/**
	 * 点赞
	 */
	public static ApiResponse praise(GoodsIdsRequest request) throws IOException{
		request.setMethodName(PRAISE);
		return MarketApi.execute(request);
	}
	
	/********* 商城  收藏、购物车等  *********/
	/**
	 * 收藏夹
	 */
	public static ResultResponse<FavoriteList> getFavorites(PageableRequest request) throws IOException{
		// PageableRequest is shared with getOrdersHistory.
		request.setMethodName(FAVORITES);
		return (ResultResponse<FavoriteList>) MarketApi.execute(request);
	}
	
	/**
	 * 获取购物车数据
	 */
	public static ResultResponse<ShoppingCart> getShoppingCart(ApiRequest request) throws IOException{
		request.setMethodName(SHOPPING_CART);
		return (ResultResponse<ShoppingCart>) MarketApi.execute(request);
	}
	
	/**
	 * 购物车商品添加收藏夹
	 */
	public static ApiResponse addToFavorites(GoodsIdsRequest request) throws IOException{
		request.setMethodName(ADD_TO_FAVORITES);
		return MarketApi.execute(request);
	}
	
	/**
	 * 添加至购物车
	 */
	public static ApiResponse addToShoppingCart(AddToShoppingCartRequest request) throws IOException{
		request.setMethodName(ADD_TO_SHOPPING_CART);
		// Adding to the cart returns a plain ApiResponse, while changing quantities or deleting
		// items returns a ShoppingCart response.
		return MarketApi.execute(request);
	}
	
	/**
	 * 修改购物车某项商品数量
	 */
	public static ResultResponse<ShoppingCart> modifyCartItemQuantity(CartItemRequest request) throws IOException{
		// Both cart-changing wrappers, this one and deleteCartItems, are typed to return the whole
		// ShoppingCart rather than a bare status.
		request.setMethodName(MODIFY_CART_QUANTITY);
		return (ResultResponse<ShoppingCart>) MarketApi.execute(request);
	}
	
	/**
	 * 收藏夹中删除商品
	 */
	public static ApiResponse deleteFavorites(GoodsIdsRequest request) throws IOException{
		request.setMethodName(DELETE_FAVORITES);
		return MarketApi.execute(request);
	}
	
	public static ResultResponse<ShoppingCart> deleteCartItems(CartItemRequest request) throws IOException{
		request.setMethodName(DELETE_CART_ITEMS);
		return (ResultResponse<ShoppingCart>) MarketApi.execute(request);
	}
	
	
	/**
	 * 地址管理  返回地址列表数据  新增、编辑、删除、设置默认  均为这个接口
	 */
	public static ResultListResponse<AddressResult> addressesManagement(AddressesRequest request) throws IOException{
		request.setMethodName(ADDRESSES_MANAGEMENT);
		// The name here is always ADDRESSES_MANAGEMENT, so whatever tells these address actions
		// apart has to travel inside the AddressesRequest.
		return (ResultListResponse<AddressResult>) MarketApi.execute(request);
	}
	
	/********* 商城   购物结算  *********/
	/**
	 * 购物车页结算
	 */
	public static ResultResponse<SettlementResult> settleAccounts(SettlementRequest request) throws IOException{
		// Settlement and purchase are separate calls with separate reply types; nothing here links
		// the two.
		request.setMethodName(SETTLE_ACCOUNTS);
		return (ResultResponse<SettlementResult>) MarketApi.execute(request);
	}
	/**
	 * 购买
	 */
	public static ResultResponse<PurchasingResult> purchasing(PurchasingRequest request) throws IOException{
		request.setMethodName(PURCHASING);
		return (ResultResponse<PurchasingResult>) MarketApi.execute(request);
	}
	
	/********* 我的订单  *********/
	/**
	 * 获取用户订单列表  未完成和已完成的
	 */
	public static ResultResponse<OrderList> getOrdersHistory(PageableRequest request) throws IOException{
		request.setMethodName(ORDERS_HISTORY);
		return (ResultResponse<OrderList>) MarketApi.execute(request);
	}
	
	/**
	 * 订单详情 同时查询订单的物流信息
	 */
	public static ResultResponse<OrderInfo> getOrdersDetail(OrderIdRequest request) throws IOException{
		// OrderIdRequest is shared with orderCancel and viewLogistic; each wrapper changes only
		// the name.
		request.setMethodName(ORDER_DETAILS);
		return (ResultResponse<OrderInfo>) MarketApi.execute(request);
	}
	
	/**
	 * 取消订单
	 */
	public static ApiResponse orderCancel(OrderIdRequest request) throws IOException{
		request.setMethodName(ORDER_CANCEL);
		// Like the other untyped wrappers, this one returns the reply without a cast, so no
		// payload type is assumed.
		return MarketApi.execute(request);
	}
	
	/**
	 * 物流查看
	 */
	public static ResultResponse<LogisticResult> viewLogistic(OrderIdRequest request) throws IOException{
		request.setMethodName(VIEW_LOGISTIC);
		return (ResultResponse<LogisticResult>) MarketApi.execute(request);
	}
	
	/********* 商城   地址设置相关  *********/
	/*
	 * 获取区域树结构
	 */
	public static ResultListResponse<AreaResult> getAreaList(AreaRequest request) throws IOException{
		request.setMethodName(AREA_LIST);
		return (ResultListResponse<AreaResult>) MarketApi.execute(request);
	}
	
	
	public static ResultResponse<TemplateTopics> getTemplateTopics(UpdatesRequest request) throws IOException{
		request.setMethodName(GET_TEMPLATE_TOPICS);
		// Uses an UpdatesRequest, the only wrapper here that does.
		return (ResultResponse<TemplateTopics>) MarketApi.execute(request);
	}
	
	/*
	 * 获取祝福模板信息
	 */
	public static ResultResponse<Templates> getTemplates(TemplatesRequest request) throws IOException{
		request.setMethodName(GET_TEMPLATES);
		// TemplatesRequest and MaterialsRequest each serve only their own wrapper.
		return (ResultResponse<Templates>) MarketApi.execute(request);
	}
	
	/*
	 * 获取共享素材信息
	 */
	public static ResultResponse<Materials> getMaterials(MaterialsRequest request) throws IOException{
		request.setMethodName(GET_MATERIALS);
		return (ResultResponse<Materials>) MarketApi.execute(request);
	}
	
	/*
	 * 获取亲情卡最近发送祝福图片
	 */
	public static ResultListResponse<CardBlessingHistory> getCardListRecords(CardListRecordsRequest request) throws IOException{
		request.setMethodName(GET_CARD_LIST_RECORDS);
		// Reads the same CardBlessingHistory type as getCardRecords, but as a list, while
		// getCardRecords expects a single one.
		return (ResultListResponse<CardBlessingHistory>) MarketApi.execute(request);
	}
	
	/*
	 * 获取亲情卡发送通知和祝福图片信息
	 */
	public static ResultResponse<CardBlessingHistory> getCardRecords(CardBlessingRequest request) throws IOException{
		request.setMethodName(GET_CARD_RECORDS);
		return (ResultResponse<CardBlessingHistory>) MarketApi.execute(request);
	}
}
