/*
 * Starts an ApiRequest as soon as it is constructed through the static executeTask factories, and
 * reports the outcome to a TaskResultPicker from a DialogTask subclass. Before each attempt it
 * checks the application session for a network. Without one it makes no call and gives the picker
 * no callback, only a toast when showDialog is set. Each attempt builds a new DialogTask and calls
 * onPrepareExecute after any dialog is shown. A null response starts another attempt until the
 * failure count, shared across attempts, runs out.
 */
package com.belvalor.xiangla.api;

import android.content.Context;

import com.belvalor.xiangla.XianglaApplication;
import com.belvalor.xiangla.api.beans.ApiRequest;
import com.belvalor.xiangla.api.beans.ApiResponse;
import com.belvalor.xiangla.util.ToastMaster;

public class DialogTaskExcutor {
	private static final int MAX_FAILURES = 3;
	private ApiRequest mRequest;
	private Context mContext;
	private TaskResultPicker mTaskResultPicker;
	private int mFailures = 0;
	private boolean showDialog;
	
	DialogTaskExcutor(Context context, ApiRequest request, TaskResultPicker taskResultPicker, boolean showDialog){
		this.mContext = context;
		this.mRequest = request;
		this.mTaskResultPicker = taskResultPicker;
		this.showDialog=showDialog;
		this.executeTask();
	}
	
	
	private void executeTask() {
		if(XianglaApplication.getInstance().getSession().isNetworkAvailable()){
			// A fresh task is needed per attempt because an AsyncTask instance can execute only
			// once.
			DialogTask mDialogTask = new DialogTask(mContext) {
				
				
				@Override
				public void onPreExecute() {
					super.onPreExecute();
					mTaskResultPicker.onPrepareExecute(mRequest);
				}


				@Override
				public void doStuffWithResult(ApiResponse response) {
					// Codes 1000 and 1001 count as success; every other code, 1002 included, goes
					// to doStuffWithResponseError with the response's description.
					if(response.getResultCode()==1000||response.getResultCode()==1001){
						mTaskResultPicker.doStuffWithResult(mRequest, response);
					}else if(response.getResultCode()==1002){
						mTaskResultPicker.doStuffWithResponseError(mRequest, response.getResultDesc());
					}else{
						mTaskResultPicker.doStuffWithResponseError(mRequest, response.getResultDesc());
					}
				}
				

				@Override
				protected void doNoResultReturned() {
					// The post-increment makes the checks at 0, 1 and 2 pass, so up to three
					// retries follow the first attempt; on the fourth null response the picker
					// gets doStuffWithNoResult.
					if(mFailures++ < MAX_FAILURES){
						executeTask();
					}else{
						mTaskResultPicker.doStuffWithNoResult(mRequest);
					}
				}


				@Override
				public void doStuffWithCancel() {
					// A cancel is reported to the picker as no result and is never retried.
					super.doStuffWithCancel();
					mTaskResultPicker.doStuffWithNoResult(mRequest);
				}
			};
			mDialogTask.setDialogVisible(showDialog);
			mDialogTask.execute(mRequest);
		}else{
			if(showDialog){
				ToastMaster.popToast(mContext,"没有可用网络，请检查网络连接~");
			}
		}
	}

	public static DialogTaskExcutor executeTask(Context context, ApiRequest request, TaskResultPicker taskResultPicker){
		return new DialogTaskExcutor(context, request, taskResultPicker,true);
	}
	
	public static DialogTaskExcutor executeTask(Context context, ApiRequest request, TaskResultPicker taskResultPicker,boolean showDialog){
		return new DialogTaskExcutor(context, request, taskResultPicker,showDialog);
	}
	
	
	public interface TaskResultPicker{
		/**
		 * An error and no result both reach onRequestFailed unless overridden, for pickers that
		 * only implement that one.
		 */
		public default void doStuffWithResponseError(ApiRequest request, String msg){ onRequestFailed(request, msg, null); }
		public void doStuffWithResult(ApiRequest request, ApiResponse response);
		public default void doStuffWithNoResult(ApiRequest request){ onRequestFailed(request, null, null); }
		public void onPrepareExecute(ApiRequest request);
		public default void onRequestFailed(ApiRequest request, String msg, Exception ex){}
	}
}
