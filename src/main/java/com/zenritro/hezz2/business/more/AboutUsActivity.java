/*
 * Shows the about-us screen; its only step beyond the base activity's creation is to ask for a
 * window with no title bar.
 */
package com.zenritro.hezz2.business.more;

import android.os.Bundle;
import android.view.Window;

import com.zenritro.hezz2.base.BaseActivity;

/*
* 关于我们类
*/
public class AboutUsActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏  
	}
	
}
