/*
 * Creates or edits a delivery address. The mode depends on whether the starting intent carries an
 * "addressResult" parcel, which also fills the fields. Tapping the area field starts a three-step
 * province, city and district picker. It reuses one AreaRequest: each reply opens a list dialog,
 * and each choice stores its id in selectedAddress and narrows the next request. The bottom "save"
 * button checks the fields in a fixed order and sends a single addressesManagement request, with
 * opCode 1 to add or 3 to edit. On success it shows a toast and finishes.
 */
package com.belvalor.xiangla.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.api.beans.AddressResult;
import com.belvalor.xiangla.api.beans.AddressesRequest;
import com.belvalor.xiangla.api.beans.ApiRequest;
import com.belvalor.xiangla.api.beans.ApiResponse;
import com.belvalor.xiangla.api.beans.AreaRequest;
import com.belvalor.xiangla.api.beans.AreaResult;
import com.belvalor.xiangla.api.beans.ResultListResponse;
import com.belvalor.xiangla.util.ToastMaster;
import com.belvalor.xiangla.util.Utils;

import java.util.List;

@NavigationConfig("新增收货地址")
public class AddNewAddressActivity extends NetworkActivity {
    private EditText nameEt;
    private EditText phoneNumEt;
    private TextView areaTv;
    private EditText postcodeEt;
    private EditText addressEt;
    private AreaRequest areaRequest;
    /**
     * Collects the chosen area names, one per picker step, and is recreated on every tap of the
     * area field.
     */
    private StringBuilder areaBuff;
    /**
     * Set only after a district is chosen. While it is true, an areaList reply shows no dialog.
     */
    private boolean areaSet;
    private boolean editAddress;
    private AddressResult selectedAddress;
    /**
     * Stays null when adding, and is sent as-is in the request.
     */
    private String addressId;
    private AddressResult currentAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_new_address);
        AddressResult addressResult = getIntent().getParcelableExtra("addressResult");
        this.editAddress = addressResult != null;
        if(editAddress) {
            getTopNavigationBar().setLeftText("修改收货地址");
            this.addressId = addressResult.getAddressId();
        }
        nameEt = (EditText) findViewById(R.id.et_name);
        phoneNumEt = (EditText) findViewById(R.id.et_tel);
        areaTv = (TextView) findViewById(R.id.et_area);
        postcodeEt = (EditText) findViewById(R.id.et_post);
        addressEt = (EditText) findViewById(R.id.et_address);
        areaTv.setOnClickListener(this);
        if(addressResult != null){
            nameEt.setText(addressResult.getReceiver());
            phoneNumEt.setText(addressResult.getReceiverPhoneNumber());
            areaTv.setText(addressResult.getState());
            postcodeEt.setText(addressResult.getPostalCode());
            addressEt.setText(addressResult.getLocality());
            currentAddress = addressResult;
        }
        // When editing, selectedAddress is the same object as the incoming address, so its
        // province, city and district ids are kept unless the user picks a new area.
        selectedAddress = currentAddress != null ? currentAddress : new AddressResult() ;
        areaRequest = new AreaRequest();
        areaRequest.setMethodName("areaList");
        getBottomNavigationBar().setMiddleText("保存");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v.getId() == R.id.nav_bottom_middle_tv){
            String name = nameEt.getText().toString();
            String phoneNum = phoneNumEt.getText().toString();
            String area = areaTv.getText().toString();
            String address = addressEt.getText().toString();
            String postcode = postcodeEt.getText().toString();
            // The checks run in order, and the first failure stops the save. The phone and
            // postcode checks are given this activity and have no toast here. isAddressCorrect
            // checks the area ids held in selectedAddress, not the visible text.
            if(TextUtils.isEmpty(name)){
                ToastMaster.popToast(this, "姓名不能为空");
            }else if(!Utils.isPhoneCorrect(this, phoneNum)){
            }else if(TextUtils.isEmpty(area)){
                ToastMaster.popToast(this, "请选择所在地区");
            }else if(!selectedAddress.isAddressCorrect()){
                ToastMaster.popToast(this, "所在地区信息不完整，请重新选择");
            }else if(TextUtils.isEmpty(address)){
                ToastMaster.popToast(this, "详细地址不能为空");
            }else if(!Utils.isPostalCode(this, postcode)){
            }else{// 调用添加/修改地址接口
                AddressesRequest request = new AddressesRequest();
                request.setMethodName("addressesManagement");
                request.setAddressId(addressId);
                // opCode 3 updates the address named by addressId, and 1 adds a new one.
                request.setOpCode(editAddress ? 3 : 1);
                request.setReceiver(name);
                request.setReceiverPhoneNumber(phoneNum);
                request.setProvinceId(selectedAddress.getProvinceId());
                request.setCityId(selectedAddress.getCityId());
                request.setDistrictId(selectedAddress.getDistrictId());
                request.setLocality(address);
                request.setPostalCode(postcode);
                asynRequest(request);
            }
        }else if(v.getId() == R.id.et_area){
            // Clearing both ids on the shared request makes the next reply the top-level province
            // list. Clearing the buffer and areaSet restarts the picker from scratch.
            areaBuff = new StringBuilder();
            areaRequest.setProvinceId(null);
            areaRequest.setCityId(null);
            areaSet = false;
            asynRequest(areaRequest, false);
        }
    }

    @Override
    public void doStuffWithResult(ApiRequest request, ApiResponse result) {
        super.doStuffWithResult(request, result);
        if("areaList".equals(request.getMethodName())){
            ResultListResponse<AreaResult> response = (ResultListResponse<AreaResult>)result;
            response.getResult();
            final List<AreaResult> areaResult = response.getResult();
            // The dialog items are the area names in reply order, so "which" indexes straight back
            // into areaResult for the matching id.
            String[] areas = new String[areaResult.size()];
            for(int i = 0; i < areaResult.size(); i++){
                areas[i] = areaResult.get(i).getAreaName();
            }
            if(areaSet){
            }else {
                new AlertDialog.Builder(this)
                        .setItems(areas, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Names are joined with no separator. Picking province "A", city
                                // "B" and district "C" shows "ABC".
                                areaBuff.append(areaResult.get(which).getAreaName());
                                areaTv.setText(areaBuff.toString());
                                // The first empty id on areaRequest shows which level was just
                                // chosen. A province choice clears the old city and district ids
                                // and asks for cities. A city choice asks for districts. A third
                                // choice stores the district and ends the picker.
                                if(TextUtils.isEmpty(areaRequest.getProvinceId())){
                                    String provinceId = areaResult.get(which).getAreaId();
                                    selectedAddress.setProvinceId(provinceId);
                                    selectedAddress.setCityId(null);
                                    selectedAddress.setDistrictId(null);
                                    areaRequest.setProvinceId(provinceId);
                                    asynRequest(areaRequest);
                                }else if(TextUtils.isEmpty(areaRequest.getCityId())){
                                    String cityId = areaResult.get(which).getAreaId();
                                    selectedAddress.setCityId(cityId);
                                    areaRequest.setCityId(cityId);
                                    asynRequest(areaRequest);
                                }else{
                                    String districtId = areaResult.get(which).getAreaId();
                                    selectedAddress.setDistrictId(districtId);
                                    areaSet = true;
                                }
                            }
                        })
                        .show();
            }
        }else if("addressesManagement".equals(request.getMethodName())){
            AddressesRequest addressesRequest = (AddressesRequest)request;
            // The toast text follows the opCode of the request that succeeded: 1 gives the "add"
            // wording, and anything else gives the "edit" wording.
            ToastMaster.popToast(this, (addressesRequest.getOpCode() == 1 ? "添加" : "修改") + "地址成功");
            finish();
        }
    }

    @Override
    public void doStuffWithNoResult(ApiRequest request) {
        super.doStuffWithNoResult(request);
    }

    @Override
    public void doStuffWithResponseError(ApiRequest request, String resultDesc) {
        super.doStuffWithResponseError(request, resultDesc);
        ToastMaster.popToast(this, "添加地址失败！");
    }
}
