/*
 * Runs one ApiRequest through MarketApi.execute on a background thread. Unless turned off
 * beforehand, it shows a LoadingDialog that touches outside do not cancel, and cancelling that
 * dialog cancels the task. When the task finishes, the dialog is closed. A non-null response then
 * goes to the abstract doStuffWithResult. A null one goes to doNoResultReturned, and any error
 * thrown during the call is also turned into null. A cancelled task skips both and calls
 * doStuffWithCancel instead, because AsyncTask delivers onCancelled in place of onPostExecute.
 */
package com.belvalor.xiangla.api;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.belvalor.xiangla.api.beans.ApiRequest;
import com.belvalor.xiangla.api.beans.ApiResponse;
import com.belvalor.xiangla.widget.LoadingDialog;

public abstract class DialogTask extends AsyncTask<ApiRequest, Throwable, ApiResponse> implements ResultProvider<ApiResponse>{
	
	protected Dialog mDialog;
	protected Context mContext;
	private String mFailMsg;//错误提示
	protected static final String TAG = "LoadingDialog" ;
	public DialogTask(Context context){
		this.mContext = context;
	}

	public DialogTask(Context context, String failMsg) {
		this.mContext = context ;
		this.mFailMsg = failMsg ;
	}
	
	
	/**
	 * Read only in onPreExecute, so it has to be set before execute to take effect.
	 */
	private boolean dialogVisible = true ;
	
	public boolean isDialogVisible() {
		return dialogVisible;
	}

	public void setDialogVisible(boolean dialogVisible) {
		this.dialogVisible = dialogVisible;
	}

	@Override
	public void onPreExecute() {
		Log.i(TAG, "preexecute");
		if(dialogVisible){
			LoadingDialog progressDialog = new LoadingDialog(mContext);
	        progressDialog.setCanceledOnTouchOutside(false);
	        progressDialog.show();
	        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// cancel(true) also interrupts the background call, and the task then ends in
					// onCancelled rather than onPostExecute.
					DialogTask.this.cancel(true);
				}
		    });
	        mDialog = progressDialog;
		}
		super.onPreExecute();
	}
	
	

	@Override
	protected ApiResponse doInBackground(ApiRequest... request) {
		ApiResponse response = null ;
		try {
			System.out.println("dobackground...");
			// Only the first request is used; an empty array throws inside the try and so yields a
			// null response.
			response = MarketApi.execute(request[0]);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return response ;
	}

	@Override
	public void onPostExecute(ApiResponse result) {
		super.onPostExecute(result);
		System.out.println("post execute...");
		try {
			if(mDialog!=null){
				mDialog.dismiss();
			}
		} catch (Exception e) {

		}
		if(result!=null){
			doStuffWithResult(result);
		}else{
			doNoResultReturned();
		}
	}

	@Override
	protected void onProgressUpdate(Throwable... exception){
		try {
			cancel(true);
			mDialog.dismiss();
			super.onProgressUpdate(exception);
		} catch (Exception e) {}
	}


	@SuppressLint("NewApi")
	@Override
	protected void onCancelled(ApiResponse result) {
		super.onCancelled(result);
		doStuffWithCancel();
	}

	public void doStuffWithCancel() {}

	@Override
	public abstract void doStuffWithResult(ApiResponse response);

	protected void doNoResultReturned() {}
}
