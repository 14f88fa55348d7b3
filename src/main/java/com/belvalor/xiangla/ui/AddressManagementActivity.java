/*
 * Lists the user's delivery addresses and reloads them from the server on every onStart with an
 * "addressesManagement" request using op code 0. When launched with addressFlag "checkAddress" it
 * works as a picker: a tapped address is sent on to OrderDetailActivity along with all of the
 * original extras. Otherwise a tap opens AddressDetailedActivity for that address. The bottom bar
 * opens AddNewAddressActivity.
 */
package com.belvalor.xiangla.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.adapter.AddressManagerAdapter;
import com.belvalor.xiangla.api.beans.AddressResult;
import com.belvalor.xiangla.api.beans.AddressesRequest;
import com.belvalor.xiangla.api.beans.ApiRequest;
import com.belvalor.xiangla.api.beans.ApiResponse;
import com.belvalor.xiangla.api.beans.ResultListResponse;

import java.util.List;

@NavigationConfig("收货地址管理")
public class AddressManagementActivity extends NetworkActivity{
	private ListView addressLv;
	private List<AddressResult> addresses;   //数据源
	private AddressManagerAdapter adapter;
	/**
	 * Set once in onCreate; it selects the tap behaviour and the title.
	 */
	private boolean isAddressChoose;//是否为选取收货地址
	public AddressManagementActivity() {
		super();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addressmanager);
		// Any flag value other than "checkAddress", including a missing extra, gives the plain
		// management mode.
		isAddressChoose = "checkAddress".equals(getIntent().getStringExtra("addressFlag"));
		addressLv=(ListView)findViewById(R.id.lv_addressmanager);
		adapter=new AddressManagerAdapter(this);
		addressLv.setAdapter(adapter);
		if (isAddressChoose) {
			getTopNavigationBar().setTitle("选取收货地址");
		}
		
		addressLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// The position indexes the list last handed to the adapter from an op-code-0
				// response.
				AddressResult address = addresses.get(position);
				adapter.notifyDataSetChanged();
				if (isAddressChoose) {
					Intent i = new Intent(AddressManagementActivity.this,OrderDetailActivity.class);
					i.putExtra("addressResult", address);
					// Copies the extras this screen was started with, so the order data travels on
					// with the chosen address.
					i.putExtras(getIntent().getExtras());
					startActivity(i);
				}
				else {
					Intent i=new Intent(AddressManagementActivity.this,AddressDetailedActivity.class);
					i.putExtra("addressResult", address);
					startActivity(i);	
				}
			}
		});
		
		getBottomNavigationBar().setTitle("新增收货地址");
	}
	
	/**
	 * The list is fetched in onStart, not onCreate, so coming back from the detail or add screen
	 * shows the changes.
	 */
	protected void onStart() {
		super.onStart(); 
		AddressesRequest addressesRequest=new AddressesRequest();
		addressesRequest.setMethodName("addressesManagement");
		addressesRequest.setOpCode(0);
		asynRequest(addressesRequest);
	}
	
	public void onClick(View v){
		super.onClick(v);
		if(v.getId()==R.id.nav_bottom_middle_tv){		
			Intent intent = new Intent(AddressManagementActivity.this,AddNewAddressActivity.class);
			startActivity(intent);
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void doStuffWithResult(ApiRequest request ,ApiResponse result){
		super.doStuffWithResult(request, result);
		if ("addressesManagement".equals(request.getMethodName())) {
			if (((AddressesRequest)request).getOpCode() == 0) {
				// Replaces both the field and the adapter's list, so item clicks and the rows
				// shown stay in step.
				addresses = ((ResultListResponse<AddressResult>)result).getResult();
				adapter.setList(addresses);
			}else if (((AddressesRequest)request).getOpCode() == 2) {
			}
		}
	}
	
	/**
	 * Exposes the picker mode to other code.
	 */
	public boolean isAddressCheck() {
		return isAddressChoose;
	}
	
	@Override
	public void doStuffWithNoResult(ApiRequest request){
		super.doStuffWithNoResult(request);
	}

}
