/*
 * Picker for two material types: type "4" is shown on the background tab and type "5" on the
 * border tab. Each grid first shows what AccessoriesDatabase holds for its type. Server requests
 * then refresh it: each response is written into the database, and that type's adapter is reloaded
 * from the database. Tapping an item makes sure its picture is in the image cache, downloading it
 * behind a loading dialog if needed. It then returns the picture and the current type as an OK
 * result. Pressing back also returns the type, but with no picture.
 */
package com.belvalor.xiangla.ui;

import android.app.Activity;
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

@NavigationConfig("背景选择")
public class BackgroundBorderActivity extends NetworkActivity implements RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener{

    private RadioGroup menuRadioGroup;
    private RadioButton backgroundBtn;
    private RadioButton borderBtn;
    private GridView backgroundGv;
    private GridView borderGv;

    /**
     * Local store of materials. Adapters are always filled by querying it, never directly from a
     * response.
     */
    private AccessoriesDatabase accessoriesDatabase;

    private AccessoriesAdapter backgroundAccessoriesAdapter;
    private AccessoriesAdapter borderAccessoriesAdapter;

    /**
     * The two requests are kept as fields so the same objects can be compared with the visible
     * request and checked in the unfinished queue.
     */
    private MaterialsRequest backgroundRequest;
    private MaterialsRequest borderRequest;
    
    /**
     * Taken from the "refresh" extra and defaults to true. When false, onCreate sends no request.
     */
    private boolean refresh;
    /**
     * Defaults to "4" and follows the checked tab; only a "materialType" extra of "5" opens the
     * border grid.
     */
    private String visibleType = "4";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.background_border);
        menuRadioGroup = (RadioGroup)findViewById(R.id.accessories_menu_radio);
        backgroundBtn = (RadioButton)findViewById(R.id.accessories_background_btn);
        borderBtn = (RadioButton)findViewById(R.id.accessories_border_btn);
        backgroundGv = (GridView)findViewById(R.id.accessories_background_gv);
        borderGv = (GridView)findViewById(R.id.accessories_border_gv);

        accessoriesDatabase = DBUtil.getAccessoriesDatabase();

        backgroundAccessoriesAdapter = new AccessoriesAdapter(this);
        borderAccessoriesAdapter = new AccessoriesAdapter(this);

        //没有底部导航栏
        this.setBottomNavigationVisible(false);

        backgroundGv.setAdapter(backgroundAccessoriesAdapter);
        backgroundGv.setOnScrollListener(backgroundAccessoriesAdapter);
        borderGv.setAdapter(borderAccessoriesAdapter);
        borderGv.setOnScrollListener(borderAccessoriesAdapter);

        // Cached rows are shown right away, before any network reply.
        backgroundAccessoriesAdapter.setList(accessoriesDatabase.query("4"));
        borderAccessoriesAdapter.setList(accessoriesDatabase.query("5"));

        borderRequest = new MaterialsRequest();
        borderRequest.setMaterialTypeId("5");
        borderRequest.setMethodName("getMaterials");
        backgroundRequest = new MaterialsRequest();
        backgroundRequest.setMaterialTypeId("4");
        backgroundRequest.setMethodName("getMaterials");

        menuRadioGroup.setOnCheckedChangeListener(this);
        backgroundGv.setOnItemClickListener(this);
        borderGv.setOnItemClickListener(this);

        String materialType = getIntent().getStringExtra("materialType");

        // An empty or missing extra keeps the default "4".
        if(!TextUtils.isEmpty(materialType)){
        	visibleType = materialType;
        }

        refresh = this.getIntent().getBooleanExtra("refresh", true);
        
        MaterialsRequest visibleRequest=backgroundRequest;
        AccessoriesAdapter visibleAccessoriesAdapter = backgroundAccessoriesAdapter;
        // The tab listener is already registered, so if this changes the checked button it runs
        // onCheckedChanged, which may request data and sets visibleType.
        backgroundBtn.setChecked(true);
        backgroundGv.setVisibility(View.VISIBLE);
        borderGv.setVisibility(View.INVISIBLE);
        // Checking a tab sets visibleType, so the requested type is read from the extra.
        if ("5".equals(materialType)) {
            visibleRequest=borderRequest;
            borderBtn.setChecked(true);
            visibleAccessoriesAdapter = borderAccessoriesAdapter;
            backgroundGv.setVisibility(View.INVISIBLE);
            borderGv.setVisibility(View.VISIBLE);
        }

        if(refresh){
        	// Only the visible grid's local data is checked. The third argument is true only for
        	// the visible type's request, and only when that grid is empty. For example, with
        	// "materialType" "5" and no cached borders, borderRequest gets true and
        	// backgroundRequest gets false.
        	boolean hasLocal = (visibleAccessoriesAdapter.getList() != null && visibleAccessoriesAdapter.getList().size() > 0);
        	asynRequest(backgroundRequest, true, backgroundRequest==visibleRequest?!hasLocal:false);
        	asynRequest(borderRequest, true, borderRequest==visibleRequest?!hasLocal:false);
        }
    }

    public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
        Material material = null;
        // Only the two grids are given this listener, so one of the branches always matches.
        if(parent.getId() == R.id.accessories_background_gv){
            material = backgroundAccessoriesAdapter.getList().get(position);
        }else if(parent.getId() == R.id.accessories_border_gv){
            material =  borderAccessoriesAdapter.getList().get(position);
        }
        // The full picture is preferred; the thumbnail is used only when the picture string is
        // empty.
        String picure = material.getPicture();
        if(TextUtils.isEmpty(picure)){
        	picure = material.getThumbPicture();
        }
        
        // A final copy so the anonymous task can read it after this method returns.
        final String pictureExtra = picure;

        // Already-cached pictures skip the download and return at once.
        if(!Session.getInstance().getImageCache().isCached(picure)){

            PictureDownloadTask pictureDownloadTask = new PictureDownloadTask(){
                LoadingDialog progressDialog;

                protected void onPreExecute() {
                    super.onPreExecute();
                    progressDialog = new LoadingDialog(BackgroundBorderActivity.this);
                    // Touching outside does not close the dialog, but a cancel through the dialog
                    // cancels the download task.
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            cancel(true);
                        }
                    });
                }

                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    if(progressDialog != null){
                        progressDialog.cancel();
                    }
                    Intent data = new Intent();
                    data.putExtra("picture", pictureExtra);
                    // Records the local cache path of the downloaded picture in the image database
                    // before returning. The task's result string is not used.
                    DBUtil.getImageDB().addPicture(Session.getInstance().getImageCache().getLocalPath(pictureExtra, true));
                    // visibleType is read when the download finishes, so a tab switch during the
                    // download changes the type returned.
                    data.putExtra("materialType", visibleType);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
            };
            pictureDownloadTask.setPersistent(true);
            pictureDownloadTask.execute(picure);
        }else{
            Intent data = new Intent();
            data.putExtra("picture", picure);
            data.putExtra("materialType", visibleType);
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        MaterialsRequest request = null;
        if(checkedId == R.id.accessories_background_btn){
            // A request goes out only when that grid has no rows and the same request object is
            // not already pending, so repeated tab switches do not stack requests.
            if((backgroundAccessoriesAdapter.getList() == null ||
                    backgroundAccessoriesAdapter.getList().size() == 0) && !getUnFinishedQueue().contains(backgroundRequest)){
                request = backgroundRequest;
                asynRequest(request);
            }
            backgroundGv.setVisibility(View.VISIBLE);
            borderGv.setVisibility(View.INVISIBLE);
            visibleType = "4";
        }else if(checkedId == R.id.accessories_border_btn){
            if((borderAccessoriesAdapter.getList() == null ||
            		borderAccessoriesAdapter.getList().size() == 0) && !getUnFinishedQueue().contains(borderRequest)){
                request = borderRequest;
                asynRequest(request);
            }
            borderGv.setVisibility(View.VISIBLE);
            backgroundGv.setVisibility(View.INVISIBLE);
            visibleType = "5";
        }
    }
    

    /**
     * The request's type id, not the tab currently shown, decides which adapter is reloaded.
     */
    public void doStuffWithResult(ApiRequest request, ApiResponse result) {
        super.doStuffWithResult(request, result);
        MaterialsRequest materialsRequest = (MaterialsRequest)request;
        ResultResponse<Materials> listResponse = (ResultResponse<Materials>)result;
        Materials materials = listResponse.getResult();
        if(materials != null && materials.getMaterials() != null){
        	List<Material> materialList=materials.getMaterials();
            // The database is updated first and then queried, so the grid shows the stored rows
            // for the type rather than the raw response list.
            accessoriesDatabase.update(materialList);

            if ("4".equals(materialsRequest.getMaterialTypeId())) {
                backgroundAccessoriesAdapter.setList(accessoriesDatabase.query("4"));
            }else if("5".equals(materialsRequest.getMaterialTypeId())){
                borderAccessoriesAdapter.setList(accessoriesDatabase.query("5"));
            }

        }else{
            // A response with no materials leaves the grid as it was and shows a per-type toast.
            if ("4".equals(materialsRequest.getMaterialTypeId())) {
                ToastMaster.popToast(BackgroundBorderActivity.this, "现在还没有背景哦~");
            }else if("5".equals(materialsRequest.getMaterialTypeId())){
                ToastMaster.popToast(BackgroundBorderActivity.this, "现在还没有边框哦~");
            }
        }
    }

    /**
     * Empty on purpose: super is not called, so a request with no result has no effect on this
     * screen.
     */
    public void doStuffWithNoResult(ApiRequest request){
    	
    }

    public void onBackPressed() {
        // The result is set before super.onBackPressed closes the screen, so the caller gets the
        // current type. The missing "picture" extra separates this case from a selection.
        Intent data = new Intent();
        data.putExtra("materialType", visibleType);
        setResult(Activity.RESULT_OK, data);
        super.onBackPressed();
    }
}
