/*
 * Paged order history. PageableListViewFiller sends "ordersHistory" requests and fills the
 * PageableListView, whose adapter starts on an empty list. Every onStart resets the filler to the
 * first page and fills again, so the list is rebuilt each time the screen becomes visible. After
 * each fill, onFilled shows a toast if there are no orders.
 */
package com.belvalor.xiangla.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.adapter.OrdersHistoryAdapter;
import com.belvalor.xiangla.api.PageableListViewFiller;
import com.belvalor.xiangla.api.beans.ApiPacket;
import com.belvalor.xiangla.api.beans.OrderInfo;
import com.belvalor.xiangla.api.beans.PageableRequest;
import com.belvalor.xiangla.api.beans.PageableResult;
import com.belvalor.xiangla.util.ToastMaster;
import com.belvalor.xiangla.widget.PageableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单
 *
 */
@NavigationConfig("我的订单")
public class MyOrdersActivity extends NetworkActivity implements PageableListViewFiller.OnFilledListenr {
    private PageableListView myOrderLv;
    private OrdersHistoryAdapter historyAdapter;
    private List<OrderInfo> orderList;
    private PageableListViewFiller pageableListViewFiller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_order);
        myOrderLv = (PageableListView) findViewById(R.id.lv_myorder);
        historyAdapter = new OrdersHistoryAdapter(this);
        myOrderLv.setAdapter(historyAdapter);

        orderList = new ArrayList<OrderInfo>();
        historyAdapter.setList(orderList);
        
        PageableRequest request = new PageableRequest();
        request.setMethodName("ordersHistory");
        pageableListViewFiller = new PageableListViewFiller(MyOrdersActivity.this, request, myOrderLv);
        myOrderLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                
            }
            
        });
        // Must be set before onStart starts the first fill, so that onFilled hears about it.
        pageableListViewFiller.setOnFilledListenr(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Resetting before filling makes a return to this screen reload from page one rather than
        // continue paging.
        pageableListViewFiller.resetToFirst();
        pageableListViewFiller.startFillList();
    }

    @Override
    public void onFilled(PageableRequest request, int currentPage,
            int pageCount, PageableResult<? extends ApiPacket> currentPacket) {
        // Checked after each page is filled, so an empty history shows the "no orders" toast once
        // per fill.
        if(pageableListViewFiller.isEmpty()){
            ToastMaster.popToast(this, "暂无订单信息");
        }
    }
    
}
