// Stand-in for android.test.AndroidTestCase (not in android-all): only the context holder, so com.cn.dorledor.Test runs.
package android.test;

import android.content.Context;

public class AndroidTestCase {
	private Context context;

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}
}
