package com.cn.brisavo;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.cn.brisavo.main.MainActivity;
import com.cn.brisavo.main.WelcomeActivity;
import com.cn.britenia.hq.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): does the host's part through Robolectric. Starts the backend stand-in, creates App and
 * WelcomeActivity, lets the location fix arrive, takes the first-run guide to MainActivity and writes
 * target/start.png. Its name keeps it out of surefire's default test patterns.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

	@Test
	public void start() throws Exception {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		ViewPager guide = (ViewPager) welcome.findViewById(R.id.viewPager);
		waitFor(() -> guide.getVisibility() == View.VISIBLE);
		guide.setCurrentItem(3);
		welcome.findViewById(R.id.startBtn).performClick();
		Intent intent = next(welcome);
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		MainActivity main = open(MainActivity.class, intent);
		settle();
		View screen = main.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("start: " + main.getClass().getSimpleName() + " shown, screen in target/start.png");
	}
}
