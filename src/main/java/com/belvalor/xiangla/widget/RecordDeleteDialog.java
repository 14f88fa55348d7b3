/*
 * Shows the records_delete_dialog layout in a Dialog on a transparent theme with no background
 * dimming. Only the single-argument constructor sets that content and window setting; the other
 * two just pass their arguments to Dialog.
 */
package com.belvalor.xiangla.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.belvalor.xiangla.activity.R;

public class RecordDeleteDialog  extends Dialog {
    /**
     * 日志输出标志
     **/
    protected static final String TAG = "IphoneDialog";
    
    private View mView;
    
    public  RecordDeleteDialog(Context context,boolean cancelable,DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
    
    public  RecordDeleteDialog(Context context,int themeResId) {
        super(context, themeResId);
    }
    
    public  RecordDeleteDialog(Context context) {
        super(context, R.style.Theme_Transparent);
        
        mView  = LayoutInflater.from(context).inflate(R.layout.records_delete_dialog, null, false);
        this.setContentView(mView);
        
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // A dim amount of 0 leaves the screen behind the dialog undarkened.
        params.dimAmount = 0.0f;
        getWindow().setAttributes(params);
        
    }
}
