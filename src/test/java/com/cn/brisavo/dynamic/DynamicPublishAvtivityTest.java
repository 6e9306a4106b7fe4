/*
 * Tests publishing a post with a picture chosen from the feed's popup. The camera path checks the
 * toast for missing storage, the output file, the shrunken picture, the progress dialog and that
 * the uploaded bytes match the file. The album path turns a media content address into a file
 * path, and a document address that no provider answers only toasts. A fake media provider under
 * the authority "media" serves the album lookups. feed logs in, registers that provider and opens
 * the main screen; choose performs the two clicks that start the camera or the album.
 */
package com.cn.brisavo.dynamic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.cn.brisavo.AppTestBase;
import com.cn.brisavo.main.MainActivity;
import com.cn.brisavo.pullrefreshview.PullToRefreshListView;
import com.cn.britenia.hq.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

public class DynamicPublishAvtivityTest extends AppTestBase {

	/** The device's media store: the album holds one picture; a scanned file answers its own address. */
	public static class Media extends ContentProvider {
		/**
		 * Answers any method with a bundle whose stream is the file address built from arg.
		 */
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle scanned = new Bundle();
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return scanned;
		}

		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			// Returns a single row holding the album path under whatever columns were asked for;
			// selection, arguments and order are not used.
			MatrixCursor cursor = new MatrixCursor(columns);
			cursor.addRow(new Object[] { "/sdcard/DCIM/album.jpg" });
			return cursor;
		}

		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	private static MainActivity feed() throws Exception {
		logIn(newPhone());
		located();
		// The provider has to be registered before an album result comes back, since the album
		// path is read through it.
		Robolectric.setupContentProvider(Media.class, "media");
		return open(MainActivity.class, new Intent());
	}

	/** Clicks the feed's right-hand button, then a button of the popup it opens; answers what was started. */
	private static Intent choose(MainActivity main, int button) {
		((View) main.findViewById(R.id.lv).getParent()).findViewById(R.id.tv_right).performClick();
		// Takes the latest popup Robolectric recorded, which is the one the button click just
		// opened.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button)
				.performClick();
		return next(main);
	}

	@Test
	public void cameraPhotoIsPublishedAndLeadsTheFeed() throws Exception {
		MainActivity main = feed();
		// With storage removed the camera button only shows a toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		choose(main, R.id.btn_camera);
		assertEquals("请先安装好sd卡", toast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent camera = choose(main, R.id.btn_camera);
		// The pager keeps the camera's output file in a static field; the test writes a 1600x1200
		// JPEG there before delivering the camera result.
		File photo = DynamicPager.photoFile;
		assertEquals(Uri.fromFile(photo), camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		ImageIO.write(new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);

		DynamicPublishAvtivity publish = open(DynamicPublishAvtivity.class, next(main));
		BitmapFactory.Options size = new BitmapFactory.Options();
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(photo.getPath(), size);
		// By the time the publish screen opens, the file holds a picture 800 wide, half the 1600
		// written; inJustDecodeBounds reads only the size.
		assertEquals(800, size.outWidth);
		ImageView shown = (ImageView) publish.findViewById(R.id.im_trendImage);
		waitFor(() -> shown.getDrawable() != null);
		((EditText) publish.findViewById(R.id.et_trendText)).setText("我的新照片");
		publish.findViewById(R.id.bt_publish).performClick();
		// The dialog is taken right after the click, while the upload is still under way.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		waitFor(publish::isFinishing);
		assertEquals("上传成功", toast());
		assertFalse(progress.isShowing());

		PullToRefreshListView lv = (PullToRefreshListView) main.findViewById(R.id.lv);
		DynamicPagerTest.pull(lv);
		waitFor(() -> "我的新照片".equals(DynamicPagerTest.text(lv.getRefreshableView(), 0, R.id.tv_dynamic_desc)));
		// The newest post's url is joined to the server base from the flower.url property, and the
		// download must equal the shrunken file byte for byte.
		String url = post("/mobile/dynamic/queryList").getJSONObject("data").getJSONArray("dataList")
				.getJSONObject(0).getString("url");
		try (InputStream in = new URL(System.getProperty("flower.url") + url).openStream()) {
			assertArrayEquals(Files.readAllBytes(photo.toPath()), in.readAllBytes());
		}
	}

	@Test
	public void albumPictureOpensThePublishScreen() throws Exception {
		MainActivity main = feed();
		Intent album = choose(main, R.id.btn_album);
		// A media store address: the fake provider answers the album path, which becomes the
		// pager's photo file.
		shadowOf(main).receiveResult(album, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		assertEquals(DynamicPublishAvtivity.class.getName(), next(main).getComponent().getClassName());
		assertEquals("/sdcard/DCIM/album.jpg", DynamicPager.photoFile.getPath());
		// a document provider that no media store answers for
		shadowOf(main).receiveResult(choose(main, R.id.btn_album), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.android.providers.media.documents/document/image%3A8")));
		// That address gives no path, so only the read-failure toast shows.
		assertEquals("图片读取失败", toast());
		// After the failed read no publish screen is started.
		assertNull(next(main));
	}
}
