/*
 * Shows the disclaimer screen from the statement_activity layout, with its navigation title taken
 * from the NavigationConfig annotation.
 */
package com.belvalor.xiangla.ui;

import android.os.Bundle;
import android.view.View;

import com.belvalor.xiangla.ui.NavigationConfig;
import com.belvalor.xiangla.activity.R;

@NavigationConfig("免责声明")
public class StatementActivity extends NetworkActivity implements View.OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.statement_activity);
	}
	
}
