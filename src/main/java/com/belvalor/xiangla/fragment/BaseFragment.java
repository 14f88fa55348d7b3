/*
 * Keeps a per-fragment list of API requests still in flight, so the same request is not sent again
 * while it runs. Subclasses send through asynRequest, which checks the network, skips a request
 * already listed, starts it and records it. The result and failure callbacks from
 * DialogTaskExcutor remove the record, so overrides must call super. The list is built in
 * onActivityCreated, so asynRequest works only after that.
 */
package com.belvalor.xiangla.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belvalor.xiangla.Session;
import com.belvalor.xiangla.api.DialogTaskExcutor;
import com.belvalor.xiangla.api.beans.ApiRequest;
import com.belvalor.xiangla.api.beans.ApiResponse;
import com.belvalor.xiangla.ui.NetworkActivity;
import com.belvalor.xiangla.util.ToastMaster;

import java.util.ArrayList;

public class BaseFragment extends Fragment implements DialogTaskExcutor.TaskResultPicker {

	/**
	 * contains and remove match entries by RequestWrapper's equals, so which requests count as the
	 * same depends on it; removal builds a wrapper from the request alone.
	 */
	private ArrayList<NetworkActivity.RequestWrapper> unFinishedQueue;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A fresh list on each onActivityCreated forgets requests still running.
		unFinishedQueue = new ArrayList<NetworkActivity.RequestWrapper>();
	}

	@Override
	public void doStuffWithResult(ApiRequest request, ApiResponse result) {
		unFinishedQueue.remove(new NetworkActivity.RequestWrapper(request));
	}
	
	/**
	 * After this, a request still running can be sent a second time.
	 */
	public void clearRequest(){
		unFinishedQueue.clear();
	}

	@Override
	public void onPrepareExecute(ApiRequest request) {

	}

	@Override
	public void onRequestFailed(ApiRequest request, String responseDesc,
			Exception ex) {
		unFinishedQueue.remove(new NetworkActivity.RequestWrapper(request));
	}

	protected void asynRequest(ApiRequest request) {
		asynRequest(request, false);
	}

	protected void asynRequest(ApiRequest request, boolean showDialog) {
		// Offline, nothing is started or recorded.
		if (Session.getInstance().isNetworkAvailable()) {
			NetworkActivity.RequestWrapper requestWrapper = new NetworkActivity.RequestWrapper(request,
					showDialog);
			// skip requests that are still running
			if (!unFinishedQueue.contains(requestWrapper)) {
				DialogTaskExcutor.executeTask(getActivity(), request, this,
						showDialog);
				// Added after the task starts; it stays until doStuffWithResult or onRequestFailed
				// removes it.
				unFinishedQueue.add(requestWrapper);
			}
		} else {
			// Requests sent without a dialog fail silently when offline.
			if (showDialog)
				ToastMaster.popToast(getActivity(), "没有可用网络，请检查网络连接~");
		}
	}

}
