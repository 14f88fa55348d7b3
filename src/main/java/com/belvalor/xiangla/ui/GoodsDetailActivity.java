/*
 * Shows one goods item. onCreate reads "goodsId" from the launching intent, wires the cart menu
 * buttons, the praise text and the quantity dialog's confirm button to this activity's onClick,
 * and sends a "goodsDetails" request. doStuffWithResult dispatches on the request's method name:
 * it fills the gallery, props and text views, confirms a cart add, or bumps the praise count.
 * onClick routes buy, cart and praise taps; buying opens a quantity dialog whose confirm starts
 * AddressManagementActivity. On back, the goods id and the praised flag go back to the caller as
 * the result.
 */
package com.belvalor.xiangla.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.adapter.SimplePageAdapter;
import com.belvalor.xiangla.api.beans.AddToShoppingCartRequest;
import com.belvalor.xiangla.api.beans.ApiRequest;
import com.belvalor.xiangla.api.beans.ApiResponse;
import com.belvalor.xiangla.api.beans.GoodsIdsRequest;
import com.belvalor.xiangla.api.beans.GoodsInfo;
import com.belvalor.xiangla.api.beans.GoodsItem;
import com.belvalor.xiangla.api.beans.ResultResponse;
import com.belvalor.xiangla.util.ToastMaster;
import com.belvalor.xiangla.util.Utils;
import com.belvalor.xiangla.widget.CirclePagerIndicator;
import com.belvalor.xiangla.widget.GoodsPropsLayout;
import com.belvalor.xiangla.widget.IndicatableViewPager;
import com.belvalor.xiangla.widget.InputQuantityDialog;
import com.belvalor.xiangla.widget.ShoppingCartMenu;

import java.util.List;

/**
 * 商品详情
 */
@NavigationConfig("宝贝详情")
public class GoodsDetailActivity extends NetworkActivity {
    
    private IndicatableViewPager viewPager;
    private CirclePagerIndicator circlePagerIndicator;
    private GoodsPropsLayout goodsPropsLayout;
    
    private String goodsId;
    
    /**
     * Null until the "goodsDetails" response is handled; the buy branch in onClick checks this
     * before reading buy status or storage, so a buy tap before loading does nothing.
     */
    private GoodsInfo goodsInfo;
    
    private TextView goodsDescriptionTv, goodsNameTv, labelTv, vipPriceTv, generalPriceTv, categoryTv, instructionsTv;
    private TextView storageTv;
    
    private ShoppingCartMenu menuDialog;
    
    private TextView goodsPraiseTv;
    private View goodsPraiseLl;
    /**
     * Set true as soon as the praise request is sent, not when it succeeds, so each visit sends at
     * most one praise request; onBackPressed returns it to the caller.
     */
    private boolean praised = false;
    
    /**
     * Copied from the loaded goods and handed to the quantity dialog as its maximum.
     */
    private int storage;
    private InputQuantityDialog dialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSession().getActitiesStack().push(this);
        
        setContentView(R.layout.goods_details);
        
        goodsId = getIntent().getStringExtra("goodsId");
        
        viewPager = (IndicatableViewPager)findViewById(R.id.goods_detail_thumbnails_viewpager);
        
        circlePagerIndicator = (CirclePagerIndicator)findViewById(R.id.goods_detail_viewpager_indic);
        
        goodsPropsLayout = (GoodsPropsLayout)findViewById(R.id.goods_props_layout);
        
        goodsDescriptionTv = (TextView)findViewById(R.id.goods_description_tv);
        
        goodsNameTv = (TextView)findViewById(R.id.goods_name_tv);
        
        labelTv = (TextView)findViewById(R.id.goods_label_tv);
        
        vipPriceTv = (TextView)findViewById(R.id.goods_vip_price_tv);
        
        generalPriceTv = (TextView)findViewById(R.id.goods_general_price_tv);
        
        categoryTv = (TextView)findViewById(R.id.goods_category_tv);
        
        instructionsTv = (TextView)findViewById(R.id.goods_instructions_tv);
        
        storageTv = (TextView)findViewById(R.id.goods_storage_tv);
        
        goodsPraiseTv = (TextView)findViewById(R.id.goods_praise_tv);
        
        goodsPraiseLl = findViewById(R.id.goods_praise_ll);
        
        menuDialog = (ShoppingCartMenu)findViewById(R.id.goods_detail_shopping_cart_menu);
        
        menuDialog.getSettlementBtn().setOnClickListener(this);
        
        menuDialog.getAddToShoppingCartBtn().setOnClickListener(this);
        
        // Alpha is on a 0 to 255 scale, so 155 leaves the praise background partly transparent.
        goodsPraiseLl.getBackground().setAlpha(155);
        
        goodsPraiseTv.setOnClickListener(this);
        
        dialog = new InputQuantityDialog(this);
        
        dialog.getConfirmBtn().setOnClickListener(this);
        
        // The details request is sent only after every view has been bound, because its result
        // handler writes into all of them.
        GoodsIdsRequest request = new GoodsIdsRequest();
        
        request.setGoodsId(goodsId);
        
        request.setMethodName("goodsDetails");
        
        asynRequest(request);
        
        getBottomNavigationBar().setTitle("马上购买");
        
        getBottomNavigationBar().setRightIcon(R.drawable.ic_market_cart);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Each time this screen resumes, for example when coming back from the address screen, the
        // quantity dialog is closed; any exception from dismiss or cancel is ignored.
        try {
            dialog.dismiss();
            dialog.cancel();
        }
        catch (Exception e) {
        }
    }
    
    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        super.onInterceptTouchEvent(ev);
        // The touch Y is shifted into the menu layout's coordinates by subtracting the top of
        // goods_detail_ll and the top navigation height. For example, a touch at y=600 with a top
        // of 0 and a 100-pixel bar is tested as 500. A touch outside the open menu closes it, and
        // returning true consumes the touch.
        if (menuDialog.isShowing() && !menuDialog.getLayoutRectF().contains(ev.getX(), ev.getY() - findViewById(R.id.goods_detail_ll).getTop() - getTopNavigationHeight())) {
            menuDialog.dismiss();
            return true;
        }
        return false;
    }
    
    @Override
    @SuppressWarnings("unchecked")
    public void doStuffWithResult(final ApiRequest request, final ApiResponse result) {
        super.doStuffWithResult(request, result);
        if ("goodsDetails".equals(request.getMethodName())) {
            // The cast relies on a goodsDetails response being a ResultResponse of GoodsInfo; a
            // null result would fail at the first getter below.
            ResultResponse<GoodsInfo> response = (ResultResponse<GoodsInfo>)result;
            
            goodsInfo = response.getResult();
            
            List<String> imgUrls = goodsInfo.getPreviewImages();
            
            List<String> detailedImgUrls = goodsInfo.getDetailedImages();
            
            System.out.println("imageurl size:" + imgUrls.size());
            
            // The preview and detailed image URL lists become pager pages, and the indicator is
            // attached only after the adapter is set.
            List<View> imgViews = Utils.createGalleyViews(this, imgUrls, detailedImgUrls);
            
            SimplePageAdapter pageAdapter = new SimplePageAdapter(imgViews);
            
            viewPager.setAdapter(pageAdapter);
            viewPager.setIndicator(circlePagerIndicator);
            
            System.out.println(viewPager.getViewsCount());
            
            goodsPropsLayout.setStyle(GoodsPropsLayout.STYLE_GOODS_DETAIL);
            
            goodsPropsLayout.setGoodsProps(goodsInfo.getProps());
            
            goodsNameTv.setText(goodsInfo.getName());
            
            labelTv.setText(goodsInfo.getLabel());
            
            vipPriceTv.setText("VIP价：￥:" + goodsInfo.getVipPrice());
            
            generalPriceTv.setText("零售价：￥:" + goodsInfo.getPrice());
            
            categoryTv.setText(goodsInfo.getCategoryName());
            
            goodsDescriptionTv.setText(goodsInfo.getDescription());
            
            goodsPraiseTv.setText(String.valueOf(goodsInfo.getPraises()));
            
            instructionsTv.setText(goodsInfo.getInstructions());
            
            storageTv.setText(String.valueOf(goodsInfo.getStorage()));
            
            storage = goodsInfo.getStorage();
            
            // Passes the stock just loaded to the quantity dialog as its upper bound; storage 5
            // gives a maximum of 5.
            dialog.setMaxQuantity(storage);
            
        }
        else if ("addToShoppingCart".equals(request.getMethodName())) {
            if (menuDialog != null) {
                menuDialog.dismiss();
            }
            ToastMaster.popToast(this, "添加到购物车成功!");
        }
        else if ("praise".equals(request.getMethodName())) {
            goodsPraiseLl.setSelected(true);
            // The count is read back from the text view and incremented locally rather than
            // reloaded. Text that does not parse falls back to 0, so "12" becomes "13" and an
            // empty text becomes "1".
            int number = 0;
            try {
                number = Integer.parseInt(goodsPraiseTv.getText().toString());
            }
            catch (Exception e) {
            }
            goodsPraiseTv.setText(String.valueOf(++number));
            
            ToastMaster.popToast(this, "赞美商品成功!");
        }
    }
    
    @Override
    public void onClick(final View v) {
        super.onClick(v);
        // onClick runs three independent if chains one after another, and no view id appears in
        // more than one branch.
        if(v.getId()==R.id.confirm_btn){
            // A quantity of 0 or less shows a toast and leaves the dialog open. Otherwise the
            // goods and quantity go to the address screen as a single GoodsItem, with
            // "addressFlag" set to "checkAddress" and "settleType" set to 0.
            if(dialog.getInputQuantity()>0){
                dialog.cancel();
                dialog.dismiss();
                Intent intent = new Intent(this, AddressManagementActivity.class);
                intent.putExtra("addressFlag", "checkAddress");
                GoodsItem goodsItem  = new GoodsItem();
                goodsItem.setGoodsId(goodsId);
                goodsItem.setQuantity(dialog.getInputQuantity());
                intent.putExtra("goodsItem", goodsItem);
                intent.putExtra("settleType", 0);
                startActivity(intent);
            }else{
                ToastMaster.popToast(this, "请输入大于0的商品数量!");
            }
           
        }else if(v.getId()==R.id.nav_bottom_middle_tv){
            // Checks run in this order: details not loaded (ignored silently), buy status 2 (off
            // the shelf), buy status 3 (this user may not buy), and no stock. The quantity dialog
            // is shown only when all of them pass and it is not already showing.
            if(goodsInfo==null){
                return;
            }else if(goodsInfo.getBuyStatus()==2){
                ToastMaster.popToast(this, "商品已下架");
                return;
            }else if(goodsInfo.getBuyStatus()==3){
                ToastMaster.popToast(this, "当前用户不可购买");
                return;
            }else if(goodsInfo.getStorage()<=0){
                ToastMaster.popToast(this, "库存不足，无法购买");
                return;
            }
            
            if(!dialog.isShowing()){
                dialog.show();
            }
        }
        // The cart icon opens the cart menu when it is closed and closes it when it is open.
        if (v.getId() == R.id.nav_bottom_right_iv) {
            if (!menuDialog.isShowing()) {
                
                menuDialog.show();
            }
            else {
                
                menuDialog.dismiss();
            }
            
        }
        else if (v.getId() == R.id.add_to_shopping_cart_btn) {
            
            menuDialog.dismiss();
            // An add to the cart always sends a quantity of 1 for this goods id. The menu is
            // closed before sending, and the success handler dismisses it again.
            AddToShoppingCartRequest request = new AddToShoppingCartRequest();
            GoodsItem goodItem = new GoodsItem();
            goodItem.setGoodsId(goodsId);
            goodItem.setQuantity(1);
            request.addGoodsItem(goodItem);
            request.setMethodName("addToShoppingCart");
            asynRequest(request, false);
        }
        
        if (v.getId() == R.id.shopping_cart_settlement_btn) {
            Intent intent = new Intent(this, ShoppingCartActivity.class);
            // The settlement button passes the ShoppingCartActivity intent to the menu's dismiss
            // rather than starting it here.
            menuDialog.dismiss(intent);
        }
        else if (v.getId() == R.id.goods_praise_tv) {
            
            if (!praised) {
                praised = true;
                GoodsIdsRequest goodsIdsRequest = new GoodsIdsRequest();
                goodsIdsRequest.setMethodName("praise");
                goodsIdsRequest.setGoodsId(goodsId);
                asynRequest(goodsIdsRequest);
            }
        }
        
    }
    
    @Override
    public void doStuffWithNoResult(final ApiRequest request) {
        super.doStuffWithNoResult(request);
        // Only add-to-cart failures get a toast; failed details or praise requests show nothing
        // from this class.
        if ("addToShoppingCart".equals(request.getMethodName())) {
            ToastMaster.popToast(this, "添加到购物车失败!");
        }
    }
    
    @Override
    public void doStuffWithResponseError(final ApiRequest request, final String resultDesc) {
        super.doStuffWithResponseError(request, resultDesc);
        if ("addToShoppingCart".equals(request.getMethodName())) {
            ToastMaster.popToast(this, "添加到购物车失败!");
        }
    }
    
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("goodsId", goodsId);
        intent.putExtra("praised", praised);
        // The result (code 1 with goodsId and praised) is set before super.onBackPressed so the
        // caller receives it; goodsId is also quick-cached when praised.
        setResult(1, intent);
        if (praised) {
            quickCache("goodsId", goodsId);
        }
        super.onBackPressed();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
