/*
 * Store home page that shows goods in a waterfall layout and recommended goods in an indicator
 * view pager. onCreate draws any cached goods and recommendations at once, then requests
 * "goodsList" as one page of up to 1000 items. The reply replaces both lists and caches them
 * again. A menu opened from the bottom-right icon leads to addresses, orders and the cart, and a
 * touch outside it closes it. onStart adds one praise to the item whose id it gets from
 * removeCache("goodsId").
 */
package com.belvalor.xiangla.ui;

import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.adapter.GoodsListAdapter;
import com.belvalor.xiangla.adapter.SimplePageAdapter;
import com.belvalor.xiangla.api.beans.ApiRequest;
import com.belvalor.xiangla.api.beans.ApiResponse;
import com.belvalor.xiangla.api.beans.GoodsInfo;
import com.belvalor.xiangla.api.beans.GoodsList;
import com.belvalor.xiangla.api.beans.GoodsListReqesut;
import com.belvalor.xiangla.api.beans.ResultResponse;
import com.belvalor.xiangla.util.Utils;
import com.belvalor.xiangla.widget.CirclePagerIndicator;
import com.belvalor.xiangla.widget.IndicatableViewPager;
import com.belvalor.xiangla.widget.MarketHomeMenu;
import com.belvalor.xiangla.widget.WaterfallLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 商城主页
 *
 */
@NavigationConfig("商城")
public class MarketHomeActivity extends NetworkActivity{
    
    private MarketHomeMenu dialog;
    private ListView goodsLv;
    private GoodsListAdapter adapter;
    private WaterfallLayout goodsWaterLl;
    private List<GoodsInfo> goodsList;
    private IndicatableViewPager viewPager;
    private CirclePagerIndicator indicator;
    private List<GoodsInfo> reconmends;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.market_home);
        getBottomNavigationBar().setLeftIcon(R.drawable.ic_market_home_btn_home);
        getBottomNavigationBar().setRightIcon(R.drawable.ic_market_home_btn_user_center);
        dialog = (MarketHomeMenu) findViewById(R.id.market_home_menu);
        // The three menu buttons share this activity's onClick, which tells them apart by id.
        dialog.getMyAddressBtn().setOnClickListener(this);
        dialog.getMyOrdersBtn().setOnClickListener(this);
        dialog.getShoppingCartBtn().setOnClickListener(this);
        goodsLv = (ListView) findViewById(R.id.market_home_goods_lv);
        goodsWaterLl = (WaterfallLayout) findViewById(R.id.market_home_goods_wl);
        viewPager = (IndicatableViewPager) findViewById(R.id.recomends_viewpager);
        indicator = (CirclePagerIndicator) findViewById(R.id.recomends_viewpager_indic);
        showViewByFlag();
        adapter = new GoodsListAdapter(this);
        goodsLv.setAdapter(adapter);
        // The adapter also acts as the list's scroll listener.
        goodsLv.setOnScrollListener(adapter);
        adapter.setOnItemClickListener(new GoodsListAdapter.OnItemClickListener() {
            
            @Override
            public void onItemClick(View v, GoodsInfo goodsInfo) {
                Intent intent = new Intent(MarketHomeActivity.this, GoodsDetailActivity.class);
                intent.putExtra("goodsId", goodsInfo.getGoodsId());
                // Request code 1; tapping an item opens its detail screen with the item's goodsId
                // as an extra.
                startActivityForResult(intent, 1);
            }
        });
        
        GoodsListReqesut request = new GoodsListReqesut();
        request.setMethodName("goodsList");
        // A page size of 1000 on page 1 asks for the whole list in a single reply.
        request.setPageSize(1000);
        request.setCurrentPage(1);
        
        goodsList = (List<GoodsInfo>) getCache("goodsList");
        // Only a non-empty cached list counts, so an empty cached list still gets the loading
        // dialog below.
        boolean hasCache = goodsList != null && goodsList.size() > 0;
        if(hasCache){
            goodsWaterLl.fillFromList(getScreenWidth(), goodsList);
        }
        // The keyless getCache reads the recommendations that doStuffWithResult stores with the
        // keyless quickCache.
        reconmends = (List<GoodsInfo>) getCache();
        if(reconmends != null){
            SimplePageAdapter simplePageAdapter = new SimplePageAdapter(Utils.createReonmendsGallery(this, reconmends));
            viewPager.setAdapter(simplePageAdapter);
            viewPager.setIndicator(indicator);
        }
        
        // The dialog is shown only when nothing cached could be drawn; either way the request is
        // queued so it is retried on restart or reload.
        asynRequest(request, true, !hasCache);
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        super.onInterceptTouchEvent(ev);
        boolean isContained = false;
        // When the menu is open, the touch point is shifted into the menu's coordinates by
        // subtracting the top of the waterfall's parent and the top navigation height. Example:
        // with the parent top at 0 and a 48-pixel bar, a touch at y = 100 is tested at y = 52.
        if(dialog.isShowing()){
            RectF layoutRect = dialog.getLayoutRectF();
            isContained = layoutRect.contains(ev.getX(), ev.getY() - ((View)goodsWaterLl.getParent()).getTop() - getTopNavigationHeight());
            // A touch outside the menu closes it and is consumed; any other touch returns false
            // and passes on to the children.
            if(!isContained){
                dialog.dismiss();
                return true;
            }
        }
        return false;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        System.out.println("activity touch");
        return super.onTouchEvent(event);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        String goodsId = (String) removeCache("goodsId");
        // A non-null goodsId marks an item praised on another screen. Its count rises by one in
        // the list and in the waterfall.
        boolean praised = goodsId != null; 
        if(praised){
            // goodsList is null until a list has loaded, and after a reply without one.
            if(goodsList != null){
                for(GoodsInfo goodsInfo : goodsList){
                    if(goodsInfo.getGoodsId().equals(goodsId)){
                        goodsInfo.setPraises(goodsInfo.getPraises() + 1);
                        adapter.notifyDataSetChanged();
                        // Only the first item with a matching id is changed.
                        break;
                    }
                }
            }
            goodsWaterLl.updatePraiseByGoodsId(goodsId);
        }
    }

    @Override
    public void doStuffWithResult(ApiRequest request, ApiResponse result) {
        super.doStuffWithResult(request, result);
        System.out.println("result:"+result);
        // Every reply is cast to a goods list because "goodsList" is the only request this screen
        // sends.
        ResultResponse<GoodsList> response = (ResultResponse<GoodsList>)result;
        if(response.getResult() != null){
            goodsList = response.getResult().getGoodsList();
            // A null or empty list leaves the cached goods and recommendations on screen.
            if(goodsList != null && goodsList.size() > 0){
                quickCache("goodsList", goodsList);
                // Clears the views drawn from the cache in onCreate so the fresh list is not added
                // after them.
                goodsWaterLl.removeViews();
                goodsWaterLl.fillFromList(getScreenWidth(), goodsList);
                
                reconmends = new ArrayList<GoodsInfo>();
                for(GoodsInfo item : goodsList){
                    if(item.isRecommend()){
                        reconmends.add(item);
                    }
                }
                // When no item is flagged as recommended, the first item is used instead, so the
                // pager always has at least one page. Example: 5 items and none flagged gives a
                // pager with goodsList.get(0) only.
                if(reconmends.size() == 0){
                    reconmends.add(goodsList.get(0));
                }
                quickCache(reconmends);
                
                SimplePageAdapter simplePageAdapter = new SimplePageAdapter(Utils.createReonmendsGallery(this, reconmends));
                viewPager.setAdapter(simplePageAdapter);
                viewPager.setIndicator(indicator);
            }
        }
    }
    
    private void showViewByFlag() {
        
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The bottom-right icon toggles the menu; each menu button builds an intent for its screen
        // and passes it to dismiss, and the bottom-left icon closes the store.
        if(v.getId() == R.id.nav_bottom_right_iv){
            dialog.toggle();
        }else{
            Intent intent = null;
            if(v.getId() == R.id.market_home_menu_my_address){
                intent = new Intent(this, AddressManagementActivity.class);
                dialog.dismiss(intent);
            }else if(v.getId() == R.id.market_home_menu_my_orders){
                intent = new Intent(this, MyOrdersActivity.class);
                dialog.dismiss(intent);
            }else if(v.getId() == R.id.market_home_shopping_cart){
                intent = new Intent(this, ShoppingCartActivity.class);
                dialog.dismiss(intent);
            }else if(v.getId() == R.id.nav_bottom_left_iv){
                finish();
            }
        }
    }

    @Override
    public void doStuffWithNoResult(ApiRequest request) {
        // The base class shows the loading frame and leaves the request queued; this override only
        // adds a log line.
        super.doStuffWithNoResult(request);
        System.out.println("no returned");
    }

    @Override
    public void doStuffWithResponseError(ApiRequest request, String resultDesc) {
        // The base class toasts the server's message and drops the request from the queue.
        super.doStuffWithResponseError(request, resultDesc);
        System.out.println("server error");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(data != null && data.getExtras() != null){
            String goodsId = data.getExtras().getString("goodsId");
            boolean praised = data.getExtras().getBoolean("praised");
        }
    }
    
}
