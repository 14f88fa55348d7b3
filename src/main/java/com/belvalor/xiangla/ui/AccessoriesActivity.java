/*
 * Lets the user pick an accessory picture from three tabs, each backed by its own grid, adapter
 * and getMaterials request: type "1" for lovely, "2" for text and "3" for cartoon. Lists are first
 * loaded from the local accessories database, then refreshed from the network. Each response is
 * written back to the database and reread into the matching adapter. Picking an item makes sure
 * its picture is in the image cache, then finishes with the picture path and the current tab type
 * as the result. Pressing back returns the tab type without a picture.
 */
package com.belvalor.xiangla.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belvalor.xiangla.Session;
import com.belvalor.xiangla.activity.R;
import com.belvalor.xiangla.adapter.AccessoriesAdapter;
import com.belvalor.xiangla.api.beans.ApiRequest;
import com.belvalor.xiangla.api.beans.ApiResponse;
import com.belvalor.xiangla.api.beans.Material;
import com.belvalor.xiangla.api.beans.Materials;
import com.belvalor.xiangla.api.beans.MaterialsRequest;
import com.belvalor.xiangla.api.beans.ResultResponse;
import com.belvalor.xiangla.db.AccessoriesDatabase;
import com.belvalor.xiangla.db.DBUtil;
import com.belvalor.xiangla.util.PictureDownloadTask;
import com.belvalor.xiangla.util.ToastMaster;
import com.belvalor.xiangla.widget.LoadingDialog;

import java.util.List;

/**
 * 饰品选择
 */
@NavigationConfig("饰品选择")
public class AccessoriesActivity extends NetworkActivity implements RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener {
    private RadioGroup menu;
    private GridView textGv;
    private GridView lovelyGv;
    private GridView cartoonGv;

    private MaterialsRequest cartoonRequest;
    private MaterialsRequest lovelyRequest;
    private MaterialsRequest textRequest;
    private RadioButton lovelyBtn;
    private RadioButton textBtn;
    private RadioButton cartoonBtn;
    private AccessoriesAdapter lovelyAccessoriesAdapter;
    private AccessoriesAdapter textAccessoriesAdapter;
    private AccessoriesAdapter cartoonAccessoriesAdapter;
    /**
     * Holds the type id of the shown tab ("1", "2" or "3"). It starts at "1", is replaced by a
     * non-empty "materialType" extra, and is set again on every tab change. Both exit paths send
     * it back to the caller.
     */
    private String visibleType="1";
    private AccessoriesDatabase accessoriesDatabase;
    /**
     * Read from the "refresh" extra and defaulting to true, it decides whether onCreate asks the
     * server for all three types.
     */
    private boolean refresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.accessories);
        this.accessoriesDatabase = DBUtil.getAccessoriesDatabase();
        setBottomNavigationVisible(false);
        menu = (RadioGroup) findViewById(R.id.accessories_menu_radio);
        textGv = (GridView) findViewById(R.id.accessories_text_gv);
        lovelyGv = (GridView) findViewById(R.id.accessories_lovely_gv);
        cartoonGv = (GridView) findViewById(R.id.accessories_cartoon_gv);
        lovelyBtn = (RadioButton) findViewById(R.id.accessories_lovely_btn);
        textBtn = (RadioButton) findViewById(R.id.accessories_text_btn);
        cartoonBtn = (RadioButton) findViewById(R.id.accessories_cartoon_btn);
        menu.setOnCheckedChangeListener(this);
        lovelyRequest = new MaterialsRequest();
        lovelyRequest.setMaterialTypeId("1");
        lovelyRequest.setMethodName("getMaterials");
        textRequest = new MaterialsRequest();
        textRequest.setMaterialTypeId("2");
        textRequest.setMethodName("getMaterials");
        cartoonRequest = new MaterialsRequest();
        cartoonRequest.setMaterialTypeId("3");
        cartoonRequest.setMethodName("getMaterials");

        lovelyAccessoriesAdapter = new AccessoriesAdapter(this);
        lovelyGv.setAdapter(lovelyAccessoriesAdapter);
        lovelyGv.setOnScrollListener(lovelyAccessoriesAdapter);


        cartoonAccessoriesAdapter = new AccessoriesAdapter(this);
        cartoonGv.setAdapter(cartoonAccessoriesAdapter);
        cartoonGv.setOnScrollListener(cartoonAccessoriesAdapter);


        textAccessoriesAdapter = new AccessoriesAdapter(this);
        textGv.setAdapter(textAccessoriesAdapter);

        textGv.setOnScrollListener(textAccessoriesAdapter);
        // Each adapter is filled from the database before any request is sent, so cached items
        // show at once and hasLocal below can see them.
        lovelyAccessoriesAdapter.setList(accessoriesDatabase.query("1"));
        cartoonAccessoriesAdapter.setList(accessoriesDatabase.query("3"));
        textAccessoriesAdapter.setList(accessoriesDatabase.query("2"));
        textGv.setOnItemClickListener(this);
        lovelyGv.setOnItemClickListener(this);
        cartoonGv.setOnItemClickListener(this);
        String materialType = getIntent().getStringExtra("materialType");
        if(!TextUtils.isEmpty(materialType))
            visibleType = materialType;
        refresh = getIntent().getBooleanExtra("refresh", true);
        // The lovely setup is applied first, then overridden when the requested type is "2" or
        // "3". Checking a tab sets visibleType, so the requested type is read from the extra.
        MaterialsRequest request = lovelyRequest;
        AccessoriesAdapter visibleAdapter = lovelyAccessoriesAdapter;
        // The radio group listener is already registered, so each setChecked call runs
        // onCheckedChanged. That can queue a request for the checked tab if its adapter is empty.
        lovelyBtn.setChecked(true);
        textGv.setVisibility(View.INVISIBLE);
        cartoonGv.setVisibility(View.INVISIBLE);
        lovelyGv.setVisibility(View.VISIBLE);
        if("2".equals(materialType)){
            request = textRequest;
            textBtn.setChecked(true);
            visibleAdapter = textAccessoriesAdapter;
            textGv.setVisibility(View.VISIBLE);
            cartoonGv.setVisibility(View.INVISIBLE);
            lovelyGv.setVisibility(View.INVISIBLE);
        }else if("3".equals(materialType)){
            cartoonBtn.setChecked(true);
            request = cartoonRequest;
            visibleAdapter = cartoonAccessoriesAdapter;
            textGv.setVisibility(View.INVISIBLE);
            cartoonGv.setVisibility(View.VISIBLE);
            lovelyGv.setVisibility(View.INVISIBLE);
        }
        // hasLocal is true only when the visible tab's adapter already holds at least one item
        // from the database.
        if(refresh) {
            boolean hasLocal = false;
            if(visibleAdapter.getList() != null && visibleAdapter.getList().size() > 0){
                hasLocal = true;
            }
            // The third argument is true only for the visible tab's request, and only when that
            // tab had no local items. For example, materialType "3" with an empty cartoon cache
            // passes true for cartoonRequest and false for the text and lovely requests.
            asynRequest(textRequest, true,textRequest == request ? !hasLocal : false);
            asynRequest(cartoonRequest, true, cartoonRequest == request ? !hasLocal : false);
            asynRequest(lovelyRequest, true, lovelyRequest == request ? !hasLocal : false);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if(checkedId == R.id.accessories_text_btn){
            if(textAccessoriesAdapter.getList() == null || textAccessoriesAdapter.getList().size() == 0) {
                if(!getUnFinishedQueue().contains(textRequest)) {
                    asynRequest(textRequest);
                }
            }
            textGv.setVisibility(View.VISIBLE);
            cartoonGv.setVisibility(View.INVISIBLE);
            lovelyGv.setVisibility(View.INVISIBLE);
            visibleType = "2";
        } else if(checkedId == R.id.accessories_lovely_btn){
            if(lovelyAccessoriesAdapter.getList() == null || lovelyAccessoriesAdapter.getList().size() == 0) {
                if(!getUnFinishedQueue().contains(lovelyRequest))
                    asynRequest(lovelyRequest);
            }
            lovelyGv.setVisibility(View.VISIBLE);
            textGv.setVisibility(View.INVISIBLE);
            cartoonGv.setVisibility(View.INVISIBLE);
            visibleType = "1";
        } else if(checkedId == R.id.accessories_cartoon_btn){
            if(cartoonAccessoriesAdapter.getList() == null || cartoonAccessoriesAdapter.getList().size() == 0) {
                if(!getUnFinishedQueue().contains(cartoonRequest))
                    asynRequest(cartoonRequest);
            }
            cartoonGv.setVisibility(View.VISIBLE);
            lovelyGv.setVisibility(View.INVISIBLE);
            textGv.setVisibility(View.INVISIBLE);
            visibleType = "3";
        }
    }

    /**
     * The override is left empty and does not call super, so an empty answer leaves the grids as
     * they are.
     */
    @Override
    public void doStuffWithNoResult(ApiRequest request) {
    }

    @Override
    public void doStuffWithResult(ApiRequest request, ApiResponse result) {
        super.doStuffWithResult(request, result);
        MaterialsRequest materialsRequest = (MaterialsRequest)request;
        ResultResponse<Materials> response = (ResultResponse<Materials>)result;
        Materials materials = response.getResult();
        if(materials != null && materials.getMaterials() != null) {
            List<Material> materialList = materials.getMaterials();
            // The fetched list goes into the database first, and the adapter is then reloaded by
            // type from the database. The grid therefore shows the stored rows, which include any
            // earlier cached items, and not just the raw response.
            accessoriesDatabase.update(materialList);
            if ("1".equals(materialsRequest.getMaterialTypeId())) {
                lovelyAccessoriesAdapter.setList(accessoriesDatabase.query("1"));
            } else if ("3".equals(materialsRequest.getMaterialTypeId())) {
                cartoonAccessoriesAdapter.setList(accessoriesDatabase.query("3"));
            } else if ("2".equals(materialsRequest.getMaterialTypeId())) {
                textAccessoriesAdapter.setList(accessoriesDatabase.query("2"));
            }
        }else{
            ToastMaster.popToast(this, "该类型饰品不存在~");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        Material material = null;
        // The grid's view id picks the adapter, and position indexes straight into that adapter's
        // list. An id outside these three would leave material null.
        if(parent.getId() == R.id.accessories_cartoon_gv){
            material = cartoonAccessoriesAdapter.getList().get(position);
        }else if(parent.getId() == R.id.accessories_lovely_gv){
            material = lovelyAccessoriesAdapter.getList().get(position);
        }else if(parent.getId() == R.id.accessories_text_gv){
            material = textAccessoriesAdapter.getList().get(position);
        }
        String picture = material.getPicture();
        // When the full picture path is empty, the thumbnail path is used instead, and that same
        // string is both cached and returned.
        if(TextUtils.isEmpty(picture)){
            picture = material.getThumbPicture();
        }
        final String pictureExtra = picture;
        // An uncached picture is downloaded first behind a loading dialog. A cached picture is
        // returned at once through the else branch.
        if(!Session.getInstance().getImageCache().isCached(picture)) {
            PictureDownloadTask pictureDownloadTask = new PictureDownloadTask(){
                LoadingDialog progressDialog;
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    progressDialog = new LoadingDialog(AccessoriesActivity.this);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                    // Cancelling the dialog, for example with the back key since touches outside
                    // are ignored, calls cancel(true) on the download task.
                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            cancel(true);
                        }
                    });
                }

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    if(progressDialog != null){
                        progressDialog.cancel();
                    }
                    // The result carries the chosen picture path together with the current tab
                    // type, so the caller can reopen this screen on the same tab.
                    Intent data = new Intent();
                    data.putExtra("picture", pictureExtra);
                    data.putExtra("materialType", visibleType);
                    setResult(RESULT_OK, data);
                    finish();
                }
            };
            pictureDownloadTask.execute(picture);
        }else{
            Intent data = new Intent();
            data.putExtra("picture", picture);
            data.putExtra("materialType", visibleType);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        data.putExtra("materialType", visibleType);
        setResult(RESULT_OK, data);
        super.onBackPressed();
    }
}
