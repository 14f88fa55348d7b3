/*
 * Shows one delivery address taken from the "addressResult" parcelable extra and offers two
 * actions. The delete button sends an "addressesManagement" request with op code 2, and
 * doStuffWithResult closes the screen when that request comes back. The bottom-middle button hands
 * the same address to AddNewAddressActivity for editing and closes this screen.
 */
package com.belvalor.xiangla.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.api.beans.AddressResult;
import com.belvalor.xiangla.api.beans.AddressesRequest;
import com.belvalor.xiangla.api.beans.ApiRequest;
import com.belvalor.xiangla.api.beans.ApiResponse;
import com.belvalor.xiangla.util.ToastMaster;

@NavigationConfig("收货地址管理")
public class AddressDetailedActivity extends NetworkActivity {
	private TextView nameEt;
	private TextView telEt;
	private TextView areaEt;
	private TextView addressEt;
	private TextView postEt;
	private Button deleteAddressBtn;
	private AddressResult address;
	private String receiver;
	private String receiverPhoneNumber;
	private String postalCode;
	private String state;
	private String locality;
	public AddressDetailedActivity(){
	    super();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addressdetailed);
		nameEt=(TextView)findViewById(R.id.et_name);
		telEt=(TextView)findViewById(R.id.et_tel);
		areaEt=(TextView)findViewById(R.id.et_area);
		addressEt=(TextView)findViewById(R.id.et_address);
		postEt=(TextView)findViewById(R.id.et_post);
		deleteAddressBtn=(Button)findViewById(R.id.btn_delete_address);
		deleteAddressBtn.setOnClickListener(this);
		
		Intent i=getIntent();
		// The extra must be present; each field below is read from it with no null check.
		address=i.getParcelableExtra("addressResult");
		receiver=address.getReceiver();
		receiverPhoneNumber=address.getReceiverPhoneNumber();
		postalCode=address.getPostalCode();
		state=address.getState();
		// State and locality are joined with no separator, so a state "A" and a locality "B" show
		// as "AB".
		locality=state+address.getLocality();
		nameEt.setText(receiver);
		telEt.setText(receiverPhoneNumber);
		postEt.setText(postalCode);
		areaEt.setText(state);
		addressEt.setText(locality);
		// Labels the bottom-middle button, which onClick handles as the edit action.
		getBottomNavigationBar().setTitle("修改");
	}
	
	@Override
	public void onClick(View v){
		super.onClick(v);
		if(v.getId()==R.id.btn_delete_address){
			AddressesRequest addressdeleteRequest=new AddressesRequest();
			addressdeleteRequest.setMethodName("addressesManagement");
			// Op code 2 is the value doStuffWithResult checks for to treat the request as a
			// delete.
			addressdeleteRequest.setOpCode(2);
			addressdeleteRequest.setAddressId(address.getAddressId());
			asynRequest(addressdeleteRequest);
		}else if(v.getId()==R.id.nav_bottom_middle_tv){
			Intent intent = new Intent(AddressDetailedActivity.this,AddNewAddressActivity.class);
			intent.putExtra("addressResult", address);
			startActivity(intent);
			// Finishing here means leaving the edit screen skips this detail view and goes back to
			// the screen before it.
			finish();
		}
	}
	
	
	public void doStuffWithResult(ApiRequest request ,ApiResponse result){
		 super.doStuffWithResult(request, result);
		if ("addressesManagement".equals(request.getMethodName())) {
			// The cast relies on every "addressesManagement" request being an AddressesRequest.
			if (((AddressesRequest)request).getOpCode() == 2) {
				ToastMaster.popToast(AddressDetailedActivity.this,"删除成功");
				finish();
			}
		}
	}
}
