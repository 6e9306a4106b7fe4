package com.cn.brisavo.dynamic;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.cn.brisavo.AppTestBase;
import com.cn.brisavo.friend.ShowBigImageActivity;
import com.cn.britenia.hq.R;

import org.junit.Test;

public class DynamicDetailActivityTest extends AppTestBase {

	/** Nothing in the app opens these two: each is declared and shows its own layout. */
	@Test
	public void opensDeclaredWithItsLayoutAsDoesShowBigImage() throws Exception {
		Activity detail = open(DynamicDetailActivity.class, new Intent());
		detail.getPackageManager().getActivityInfo(detail.getComponentName(), 0);
		assertTrue(detail.findViewById(R.id.contentPic) instanceof ImageView);
		Activity big = open(ShowBigImageActivity.class, new Intent());
		big.getPackageManager().getActivityInfo(big.getComponentName(), 0);
		assertTrue(big.findViewById(R.id.image) instanceof ImageView);
	}
}
