/*
 * Base activity that sends API requests through DialogTaskExcutor and keeps the ones still pending
 * in unFinishedQueue. asynRequest skips a request that is already queued and may add it to the
 * queue. A result removes it and hides the loading frame once nothing is pending, and an error
 * shows a toast and removes it. A call that returns no data leaves the request queued and shows
 * the loading frame, and onRestart and doReLoading resend every queued request.
 */
package com.belvalor.xiangla.ui;

import android.os.Bundle;

import com.belvalor.xiangla.api.DialogTaskExcutor;
import com.belvalor.xiangla.api.beans.ApiRequest;
import com.belvalor.xiangla.api.beans.ApiResponse;
import com.belvalor.xiangla.util.ToastMaster;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 创建一个封装了网络请求功能的Activity
 * 
 * 
 */

public class NetworkActivity extends BaseActivity implements DialogTaskExcutor.TaskResultPicker {
    /**
     * 未完成的请求任务
     */
    private CopyOnWriteArrayList<RequestWrapper> unFinishedQueue;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, so asynRequest works only after super.onCreate has run. Iterating a
        // CopyOnWriteArrayList walks a snapshot, so callbacks that remove entries during the
        // resend loops do not disturb them.
        unFinishedQueue = new CopyOnWriteArrayList<NetworkActivity.RequestWrapper>();
    }
    
    @Override
    protected void onRestart() {
        super.onRestart();
        // Resends each pending request with its own showDialog flag. The entries stay queued until
        // a result or an error removes them.
        for(RequestWrapper requestWrapper : unFinishedQueue){
            DialogTaskExcutor.executeTask(this, requestWrapper.request, this, requestWrapper.showDialog);
        }
    }

    /**
     * 执行异步网络请求
     * 
     * @param request
     */
    public void asynRequest(ApiRequest request) {
        // The one-argument form queues the request and shows the dialog.
        asynRequest(request, true, true);
    }

    /**
     * 
     * @param request
     * @param addToUnFinishedQueue
     *            执行任务时，将此任务加入到未完成任务队列中
     */
    public void asynRequest(ApiRequest request, boolean addToUnFinishedQueue) {
        asynRequest(request, addToUnFinishedQueue, true);
    }

    /**
     * 
     * @param request
     * @param addToUnFinishedQueue
     *            执行任务时，将此任务加入到未完成任务队列中
     * @param showDialog
     *            执行任务时，显示对话框
     */
    public void asynRequest(ApiRequest request, boolean addToUnFinishedQueue,
            boolean showDialog) {
        System.out.println("unFinishedQueue:"+unFinishedQueue.contains(request));
        RequestWrapper requestWrapper = new RequestWrapper(request, showDialog);
        // Wrappers compare by request only, so a request that is already pending is not sent
        // again, even with a different showDialog. A request sent with addToUnFinishedQueue false
        // is never queued and can be sent any number of times.
        if(!unFinishedQueue.contains(requestWrapper)){
            DialogTaskExcutor.executeTask(this, request, this, showDialog);
            if (addToUnFinishedQueue) {
                unFinishedQueue.add(requestWrapper);
            }    
        }
    }

     @Override
     public void onPrepareExecute(ApiRequest request) {
         
     }

    @Override
    public void doStuffWithResult(ApiRequest request, ApiResponse result) {
        // The one-argument wrapper matches the queued entry whatever its showDialog flag.
        unFinishedQueue.remove(new RequestWrapper(request));
        // The frame hides only when nothing is pending. Example: with two requests queued, the
        // first reply leaves one, so the frame stays until the second arrives.
        if(unFinishedQueue.size() == 0){
            dismissLoadingFrame();    
        }
    }

    @Override
    public void doStuffWithNoResult(ApiRequest request) {
        logE("no data returned");
        // The request is not removed here, so doReLoading or the next onRestart sends it again.
        showLoadingFrame();
    }

    public CopyOnWriteArrayList<RequestWrapper> getUnFinishedQueue() {
        return unFinishedQueue;
    }
    
    /**
     * Pairs a request with its dialog flag; equality and hashing use only the request.
     */
    public static class RequestWrapper {
        ApiRequest request;

        boolean showDialog;

        public RequestWrapper(ApiRequest request) {
            this.request = request;
            this.showDialog = false;
        }

        public RequestWrapper(ApiRequest request, boolean showDialog) {
            this.request = request;
            this.showDialog = showDialog;
        }

        @Override
        public int hashCode() {
            // Hashes only the request, matching equals; a null request hashes to 31.
            final int prime = 31;
            int result = 1;
            result = prime * result
                    + ((request == null) ? 0 : request.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            RequestWrapper other = (RequestWrapper) obj;
            if (request == null) {
                if (other.request != null)
                    return false;
            } else if (!request.equals(other.request))
                return false;
            return true;
        }
    }

    @Override
    protected void doReLoading() {
        super.doReLoading();
        // Resends every pending request, the same way onRestart does.
        for(RequestWrapper requestWrapper : unFinishedQueue){
            DialogTaskExcutor.executeTask(this, requestWrapper.request, this, requestWrapper.showDialog);
        }
    }

    @Override
    public void doStuffWithResponseError(ApiRequest request, String resultDesc) {
        ToastMaster.popToast(this, resultDesc);
        // Unlike a result, an error removes the request without hiding the loading frame.
        unFinishedQueue.remove(new RequestWrapper(request));
    }
    
}
