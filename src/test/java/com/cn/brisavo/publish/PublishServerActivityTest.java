/*
 * Publishes a service from the main screen through every step of the publish form, then checks the
 * backend's copy. A content provider registered under the media authority answers the form's album
 * lookups: a plain path reads back as its own file path, while a /document/ path has no data
 * column. The helpers pick a service type, pick a place on the map, and feed camera or album
 * results into the form. The test also checks that a location screen left before the first fix
 * never zooms. It ends by querying the service, its uploaded image bytes, the city list and the
 * dynamic feed.
 */
package com.cn.brisavo.publish;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.cn.brisavo.AppTestBase;
import com.cn.brisavo.main.App;
import com.cn.brisavo.main.MainActivity;
import com.cn.britenia.hq.R;

import backend.Backend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

public class PublishServerActivityTest extends AppTestBase {

	/**
	 * MediaStore: an album pick content://media/PATH has PATH as its DATA, one under /document/ has no DATA, as
	 * a document provider's; the camera's output file scans.
	 */
	public static class Media extends ContentProvider {
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] columns, String s, String[] a, String o) {
			// A /document/ path gets only a display-name column, so a lookup of the data column
			// finds nothing there. Any other path answers the requested projection with the path
			// as its single value.
			MatrixCursor c = new MatrixCursor(uri.getPath().startsWith("/document/") ? new String[] { "_display_name" }
					: columns);
			// The row holds one value, so the non-document case only works for a one-column
			// projection.
			c.addRow(new Object[] { uri.getPath() });
			return c;
		}
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media" + path));
			return out;
		}
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues v) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/** Type row, catalogue, first group's first item, then the level (null: back out); all three close. */
	private static void chooseType(PublishServerActivity publish, Integer level) {
		publish.findViewById(R.id.serviceTypeLayout).performClick();
		ChooseServerActivity groups = open(ChooseServerActivity.class, next(publish));
		ListView list = (ListView) groups.findViewById(R.id.lsitView);
		// The group list fills in asynchronously, so the click waits until an adapter is set.
		waitFor(() -> list.getAdapter() != null);
		list.performItemClick(null, 0, 0);
		ChooseServerItemActivity items = open(ChooseServerItemActivity.class, next(groups));
		((ListView) items.findViewById(R.id.lsitView)).performItemClick(null, 0, 0);
		// The level screen is built through a controller so that it can be torn down whether or
		// not a level was clicked; with a null level it is destroyed with nothing chosen.
		ActivityController<ChooseServerItemLevelAvtivity> levels = Robolectric
				.buildActivity(ChooseServerItemLevelAvtivity.class, next(items)).setup();
		if (level != null) {
			((ListView) levels.get().findViewById(R.id.lsitView)).performItemClick(null, level, 0);
			assertTrue(levels.get().isFinishing());
		}
		levels.pause().stop().destroy();
		// In both cases the group and item screens must finish once the level screen is gone.
		waitFor(() -> groups.isFinishing() && items.isFinishing());
	}

	/** Place row: the map centres on the fix, a long press marks it, no name is refused, a name saves. */
	private static void choosePlace(PublishServerActivity publish, String name) {
		publish.findViewById(R.id.addPlace).performClick();
		Intent intent = next(publish);
		ChooseServerLocationActivity place = open(ChooseServerLocationActivity.class, intent);
		MapView map = (MapView) place.findViewById(R.id.mapview);
		// A zoom of 16 marks that the map has centred on the location fix.
		waitFor(() -> map.getMap().getMapStatus().zoom == 16);
		map.performLongClick();
		assertEquals(1, map.getMap().getOverlays().size());
		// After the long press the map must hold one overlay, and then a popup as its only child
		// showing the fix's address.
		waitFor(() -> map.getChildCount() == 1);
		assertEquals("广东省深圳市南山区科技园", text(map, R.id.text2));
		place.findViewById(R.id.tv_right).performClick();
		assertEquals("自定义地点名称不能为空", toast());
		assertFalse(place.isFinishing());
		EditText typed = (EditText) map.findViewById(R.id.text1);
		typed.setText(name);
		// Typing a name must turn the name field's text black.
		assertEquals(place.getColor(R.color.color_black), typed.getCurrentTextColor());
		place.findViewById(R.id.tv_right).performClick();
		assertTrue(place.isFinishing());
		// The location screen's result is fed back as cancelled with no data, yet the caller still
		// expects the typed name on the form's place label.
		shadowOf(publish).receiveResult(intent, Activity.RESULT_CANCELED, null);
	}

	/**
	 * Reads a TextView's text by id, either from an activity's decor view or from any view tree.
	 */
	public static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Writes a black JPEG of size by size pixels. The test uses sizes 6, 12 and 8, so each file's
	 * bytes differ and each upload can be matched to its source.
	 */
	public static File image(File file, int size) throws Exception {
		ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "jpg", file);
		return file;
	}

	/** A button of the latest popup. */
	public static View menu(int button) {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button);
	}

	private static void addFromAlbum(PublishServerActivity publish, View opener, File file) {
		opener.performClick();
		menu(R.id.btn_album).performClick();
		shadowOf(publish).receiveResult(next(publish), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media" + file.getPath())));
	}

	private static byte[] uploaded(JSONArray urls, int i) throws Exception {
		// Prefixes the stored serverImg path with the base from Backend.start() and reads the
		// whole response body.
		return new URL(Backend.start() + urls.getJSONObject(i).getString("serverImg")).openStream().readAllBytes();
	}

	@Test
	public void publishesAServiceFromTheMainScreen() throws Exception {
		// Registers Media for the media authority and mounts external storage so that the photo
		// files can be written under its directory.
		Robolectric.setupContentProvider(Media.class, "media");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = Environment.getExternalStorageDirectory();
		located();
		logIn(newPhone());
		MainActivity main = open(MainActivity.class, new Intent());
		main.findViewById(R.id.bt_publish).performClick();
		PublishServerActivity publish = open(PublishServerActivity.class, next(main));
		// The first pass backs out of the level screen and the second picks index 2. The form must
		// then show App.itemName and the lvl_c drawable, and the backend later reports level 2.
		chooseType(publish, null);
		chooseType(publish, 2);
		assertEquals(App.itemName, text(publish, R.id.serviceType));
		assertEquals(R.drawable.lvl_c,
				shadowOf(publish.findViewById(R.id.serviceLevelImage).getBackground()).getCreatedFromResId());
		ViewGroup row1 = (ViewGroup) publish.findViewById(R.id.ll1);
		ViewGroup row2 = (ViewGroup) publish.findViewById(R.id.ll2);
		// row 1 from the camera, row 2 from the album, row 1's photo removed, row 1 again by its add cell
		publish.findViewById(R.id.add_album).performClick();
		menu(R.id.btn_camera).performClick();
		Intent camera = next(publish);
		assertFalse(publish.photoFile.getName().contains(":")); // a name that FAT storage takes
		image(publish.photoFile, 6);
		// The camera result carries no data; the photo is written to publish.photoFile before the
		// result arrives, and row 1 gains it beside its add cell.
		shadowOf(publish).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(2, row1.getChildCount());
		// Media gives a /document/ path no data column, so reading fails with a toast and row 2
		// keeps only its add cell.
		addFromAlbum(publish, publish.findViewById(R.id.add_album2), new File("/document/5"));
		assertEquals("图片读取失败", toast());
		assertEquals(1, row2.getChildCount()); // its add cell alone
		File skill = image(new File(dir, "skill.jpg"), 12);
		addFromAlbum(publish, publish.findViewById(R.id.add_album2), skill);
		// A long press removes row 1's photo, leaving only its add cell at index 0, which is then
		// used to add album.jpg.
		row1.getChildAt(0).findViewById(R.id.im).performLongClick();
		assertEquals(1, row1.getChildCount());
		File album = image(new File(dir, "album.jpg"), 8);
		addFromAlbum(publish, row1.getChildAt(0), album);
		assertEquals(2, row1.getChildCount());
		assertEquals(2, row2.getChildCount()); // which photo is in which row: the uploads below

		publish.findViewById(R.id.addPlace).performClick(); // left before the first fix: no fix reaches its map
		ActivityController<ChooseServerLocationActivity> left = Robolectric
				.buildActivity(ChooseServerLocationActivity.class, next(publish)).create();
		// The screen is destroyed right after create and then settled; a zoom of 16 on its map
		// would mean a fix arrived after it was gone.
		left.destroy();
		settle();
		// A delta of 0 compares the float zoom exactly against 16.
		assertNotEquals(16, ((MapView) left.get().findViewById(R.id.mapview)).getMap().getMapStatus().zoom, 0);
		choosePlace(publish, "深大球场");
		assertEquals("深大球场", text(publish, R.id.tv_serverPlace));
		((EditText) publish.findViewById(R.id.et_serviceName)).setText("网球陪练");
		((EditText) publish.findViewById(R.id.servicePrice)).setText("80");
		((EditText) publish.findViewById(R.id.serviceStatement)).setText("周末可约");
		publish.findViewById(R.id.publish).performClick();
		waitFor(publish::isFinishing);
		assertEquals("发布成功", toast());

		JSONObject mine = post("/mobile/server/myServer", "userId", App.userId).getJSONArray("data").getJSONObject(0);
		assertEquals("网球陪练", mine.getString("title"));
		String serverId = mine.getString("serverId");
		JSONObject one = post("/mobile/server/queryOneServer", "serverId", serverId).getJSONObject("data");
		// The price comes back with its unit: the typed 80 reads 80元/小时. The location description
		// is the fix's address, not the typed place name.
		assertEquals("80元/小时 周末可约 " + App.itemName + " 2 广东省深圳市南山区科技园", one.getString("price") + " "
				+ one.getString("statement") + " " + one.getString("itemName") + " " + one.getString("level") + " "
				+ one.getString("slocationDesc"));
		JSONArray urls = one.getJSONArray("urls"); // album first, then skill
		assertEquals(2, urls.length());
		assertArrayEquals(Files.readAllBytes(album.toPath()), uploaded(urls, 0));
		assertArrayEquals(Files.readAllBytes(skill.toPath()), uploaded(urls, 1));
		// The new service must head the list for its city and item with an empty sex filter. The
		// first entry on the dynamic feed's first page must point to it with type server.
		assertEquals(serverId, post("/mobile/server/queryServerList", "city", "深圳市", "itemId", App.itemId, "sex", "")
				.getJSONArray("data").getJSONObject(0).getString("serverId"));
		JSONObject feed = post("/mobile/dynamic/queryList", "page", "1", "rows", "10").getJSONObject("data")
				.getJSONArray("dataList").getJSONObject(0);
		assertEquals("server " + serverId, feed.getString("type") + " " + feed.getString("id"));
	}
}
