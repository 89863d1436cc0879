/*
 * Covers the app's picture handling end to end. A test MediaStore provider and generated files
 * feed the photo wall. Picks and camera shots come back to the frame, and pet, user and post
 * pictures are uploaded to the test server and read back over HTTP. Server pictures are loaded
 * into the network image views, and the full-screen slide opens from a post. The Media provider
 * and picture() have to be set up before a wall opens, because the wall queries the images table
 * on start. Tests that touch the network wait with waitUntil because uploads and image loads
 * finish off the main thread.
 */
package com.zalralio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalralio.common.FileUtils;
import com.zalralio.common.Md5Utils;
import com.zalralio.common.UploadRunnable;
import com.zalralio.control.RoundedImageView;
import com.zalralio.feature.me.controller.UserController;
import com.zalralio.feature.normal.interaction.view.InterActionBuildActivity;
import com.zalralio.frame.FrameActivity;
import com.zalralio.model.UserModel;
import com.zalralio.network.volley.VolleyFrame;
import com.zalralio.network.volley.base.toolbox.NetworkImageView;
import com.zalralio.photo.PhotoWallActivity;
import com.zalralio.service.ImageRunnable;
import com.zalralio.yochongapp.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Pictures: photo wall and camera, uploads, server pictures, full-screen slide. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagesTest extends AppTest {

	/** The device's MediaStore images table, as the photo wall queries it. */
	public static class Media extends ContentProvider {
		/**
		 * This is an in-memory database, because SQLiteDatabase.create(null) keeps no file. Each
		 * registration of the provider starts with an empty images table.
		 */
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			db.execSQL("create table images (_id integer primary key, _data text, mime_type text, date_added integer)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			// The URI is ignored: every query reads the one images table with the caller's
			// columns, selection and sort order, and no grouping.
			return db.query("images", columns, where, args, null, null, order);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The id that insert returns is appended to the URI. A failed insert returns -1, which
			// gives a URI ending in -1.
			return ContentUris.withAppendedId(uri, db.insert("images", null, values));
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String where, String[] args) {
			return db.delete("images", where, args);
		}

		@Override
		public int update(Uri uri, ContentValues values, String where, String[] args) {
			return db.update("images", values, where, args);
		}
	}

	/** Writes a w x h picture (PNG or JPEG after the name) under the external storage. */
	private static File picture(String name, int w, int h) throws IOException {
		// Files go under DCIM on external storage, so a test that wants the wall to list them must
		// also add them to the provider.
		File f = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
		f.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// Every picture is one solid opaque colour. Later tests compare drawn pixels against
		// 0xff336699.
		b.eraseColor(0xff336699);
		try (FileOutputStream out = new FileOutputStream(f)) {
			// The format follows the file extension: a name ending in .png is saved as PNG and
			// anything else as JPEG, at quality 100.
			b.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
		}
		return f;
	}

	private static void addToMediaStore(File f, String mime, long added) {
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DATA, f.getPath());
		v.put(MediaStore.Images.Media.MIME_TYPE, mime);
		v.put(MediaStore.Images.Media.DATE_ADDED, added);
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
	}

	/**
	 * Only the bounds are decoded (inJustDecodeBounds), so this reads a file's width and height
	 * without loading its pixels.
	 */
	private static int[] size(String path) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		return new int[] { o.outWidth, o.outHeight };
	}

	private static PhotoWallActivity photoWall(int mode) {
		// setup() runs create, start and resume, so the wall has already started loading its grid
		// from the images table.
		return Robolectric.buildActivity(PhotoWallActivity.class, new Intent().putExtra("mode", mode)).setup().get();
	}

	private static View cell(PhotoWallActivity wall, int position) {
		// The main looper is idled first so that posted adapter updates and layout have run. The
		// child index then matches the adapter position only while the grid starts at its first
		// item, as it does with these short lists.
		ShadowLooper.idleMainLooper();
		return ((GridView) wall.findViewById(R.id.photo_wall_grid)).getChildAt(position);
	}

	private static ArrayList<String> resultPaths(Activity a) {
		ShadowActivity s = shadowOf(a);
		// A wall that returns picks must also finish, with RESPONSE_CODE as the result code and
		// the picked files in the "paths" list.
		assertTrue(a.isFinishing());
		assertEquals(PhotoWallActivity.RESPONSE_CODE, s.getResultCode());
		return s.getResultIntent().getStringArrayListExtra("paths");
	}

	@Test
	public void photoWallListsImagesNewestFirstAndReturnsCompressedCopiesOfThePicks() throws Exception {
		// The provider is registered under the MediaStore authority, so the wall's query on
		// EXTERNAL_CONTENT_URI reaches the in-memory table.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		File old = picture("old.png", 100, 80), fresh = picture("new.jpg", 60, 40);
		File broken = new File(old.getParent(), "broken.jpg"), text = new File(old.getParent(), "notes.txt");
		Files.write(broken.toPath(), "not a picture".getBytes());
		Files.write(text.toPath(), "text".getBytes());
		// The date_added values fix the order. Newest first gives fresh (4), text (3), broken (2),
		// old (1), and the wall leaves out the text/plain row.
		addToMediaStore(old, "image/png", 1);
		addToMediaStore(broken, "image/jpeg", 2);
		addToMediaStore(text, "text/plain", 3);
		addToMediaStore(fresh, "image/jpeg", 4);

		PhotoWallActivity wall = photoWall(PhotoWallActivity.normal);
		GridView grid = (GridView) wall.findViewById(R.id.photo_wall_grid);
		// The count of 4 is the camera tile at position 0 plus the three image rows.
		assertEquals(4, grid.getAdapter().getCount());
		assertNotNull(cell(wall, 0).findViewById(R.id.camera_panel));
		assertEquals(fresh.getPath(), grid.getAdapter().getItem(1));
		assertEquals(broken.getPath(), grid.getAdapter().getItem(2));
		assertEquals(old.getPath(), grid.getAdapter().getItem(3));
		// Only cells 1 and 3 are waited for, because cell 2 holds the file that cannot be decoded.
		waitUntil(() -> ((ImageView) cell(wall, 1).findViewById(R.id.photo_wall_item_photo)).getDrawable() != null
				&& ((ImageView) cell(wall, 3).findViewById(R.id.photo_wall_item_photo)).getDrawable() != null);

		// a tap on a picked cell's check mark drops it again
		cell(wall, 3).performClick();
		CheckBox mark = (CheckBox) cell(wall, 3).findViewById(R.id.photo_wall_item_cb);
		assertTrue(mark.isChecked());
		mark.performClick();
		assertFalse(mark.isChecked());
		cell(wall, 1).performClick();
		cell(wall, 2).performClick();
		cell(wall, 3).performClick();
		wall.findViewById(R.id.topbar_right_btn).performClick();

		// the undecodable file is left out; the copies are new files in the image cache
		ArrayList<String> paths = resultPaths(wall);
		assertEquals(2, paths.size());
		assertTrue(paths.get(0).startsWith(FileUtils.getImageCachePath()) && paths.get(0).endsWith(".jpg"));
		assertArrayEquals(new int[] { 60, 40 }, size(paths.get(0)));
		assertArrayEquals(new int[] { 100, 80 }, size(paths.get(1)));
		// The returned intent also carries REQUEST_CODE under "code", next to the paths.
		assertEquals(PhotoWallActivity.REQUEST_CODE, shadowOf(wall).getResultIntent().getIntExtra("code", 0));
	}

	@Test
	public void cropModeKeepsOnePickAndReturnsTheCrop() throws Exception {
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		// Date order puts small at grid position 1 and wide at position 2.
		File wide = picture("wide.jpg", 400, 300), small = picture("small.png", 150, 300);
		addToMediaStore(wide, "image/jpeg", 1);
		addToMediaStore(small, "image/png", 2);
		PhotoWallActivity wall = photoWall(PhotoWallActivity.crop);

		// a pick dropped again leaves nothing picked: the wall stays
		cell(wall, 1).performClick();
		cell(wall, 1).performClick();
		wall.findViewById(R.id.topbar_right_btn).performClick();
		assertFalse("nothing picked: the wall stays", wall.isFinishing());
		assertNull(shadowOf(wall).getNextStartedActivity());

		cell(wall, 1).performClick();
		// In crop mode picking a second cell unchecks the first, so only wide is picked when the
		// confirm button is pressed.
		cell(wall, 2).performClick();
		assertFalse(((CheckBox) cell(wall, 1).findViewById(R.id.photo_wall_item_cb)).isChecked());
		wall.findViewById(R.id.topbar_right_btn).performClick();
		ShadowActivity.IntentForResult crop = shadowOf(wall).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(Uri.fromFile(wide), crop.intent.getData());
		// For the 400 × 300 picture the crop intent asks for a 200 × 200 result.
		assertEquals(200, crop.intent.getIntExtra("outputX", 0));
		assertEquals(200, crop.intent.getIntExtra("outputY", 0));

		// the crop comes back as a bitmap only: it is kept in the select cache
		Bitmap cropped = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		// The crop result is delivered through the wall's onActivityResult, with the bitmap under
		// "data" and no file.
		shadowOf(wall).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		ArrayList<String> paths = resultPaths(wall);
		assertEquals(1, paths.size());
		assertTrue(paths.get(0).startsWith(FileUtils.getSelectCache()));
		assertArrayEquals(new int[] { 200, 200 }, size(paths.get(0)));
	}

	@Test
	public void cameraTileReturnsTheScaledPhotoOrCropsIt() throws Exception {
		// No provider is registered in this test, so the grid holds only the camera tile.
		PhotoWallActivity wall = photoWall(PhotoWallActivity.normal);
		assertEquals(1, ((GridView) wall.findViewById(R.id.photo_wall_grid)).getAdapter().getCount());
		cell(wall, 0).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(wall).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The wall chooses the camera's output location. The test plays the camera by writing a
		// JPEG there.
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		shot(out, 400, 500);
		shadowOf(wall).receiveResult(camera.intent, Activity.RESULT_OK, null);
		ArrayList<String> paths = resultPaths(wall);
		// The 400 × 500 shot comes back as a 100 × 100 file.
		assertArrayEquals(new int[] { 100, 100 }, size(paths.get(0)));

		// opening the wall again, as adding another picture does, keeps the returned shot
		PhotoWallActivity cropWall = photoWall(PhotoWallActivity.crop);
		// Starting another wall must not delete or overwrite the file returned by the previous
		// one.
		assertArrayEquals(new int[] { 100, 100 }, size(paths.get(0)));
		cell(cropWall, 0).performClick();
		camera = shadowOf(cropWall).getNextStartedActivityForResult();
		out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		shot(out, 120, 90);
		shadowOf(cropWall).receiveResult(camera.intent, Activity.RESULT_OK, null);
		Intent crop = shadowOf(cropWall).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(out, crop.getData());
		// For the 120 × 90 shot the crop intent asks for a width of 90.
		assertEquals(90, crop.getIntExtra("outputX", 0));

		// a camera that wrote no picture leaves nothing to crop: the wall stays open
		cell(cropWall, 0).performClick();
		camera = shadowOf(cropWall).getNextStartedActivityForResult();
		// Clearing the started-activities list means that a null below shows this result started
		// nothing new.
		shadowOf(cropWall).clearNextStartedActivities();
		shadowOf(cropWall).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertNull(shadowOf(cropWall).getNextStartedActivity());
		assertFalse(cropWall.isFinishing());
	}

	/** What the camera app does with EXTRA_OUTPUT. */
	private static void shot(Uri out, int w, int h) throws IOException {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// out.getPath() is used as a plain file path, which holds for the file URIs the wall
		// passes in EXTRA_OUTPUT.
		try (FileOutputStream o = new FileOutputStream(out.getPath())) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
	}

	/** Taps the photo view, checks the photo wall it opens, and returns the picks to the frame. */
	private static void pick(FrameActivity frame, int photoId, int mode, String... paths) {
		frame.findViewById(photoId).performClick();
		// The photo view must start PhotoWallActivity for a result with the given mode. The test
		// then answers in place of the wall, without running it.
		ShadowActivity.IntentForResult wall = shadowOf(frame).getNextStartedActivityForResult();
		assertEquals(PhotoWallActivity.class.getName(), wall.intent.getComponent().getClassName());
		assertEquals(mode, wall.intent.getIntExtra("mode", 0));
		ArrayList<String> list = new ArrayList<>(List.of(paths));
		// RESPONSE_CODE is used as the result code, as the wall itself sets it. The paths are
		// delivered as given, even when a file does not exist.
		shadowOf(frame).receiveResult(wall.intent, PhotoWallActivity.RESPONSE_CODE, new Intent().putStringArrayListExtra("paths", list));
	}

	/** The file the server serves at path, or null. */
	private static byte[] served(String path) {
		// VolleyFrame.getImageUrl turns a stored picture path into the test server's URL for it.
		try (InputStream in = new URL(VolleyFrame.getImageUrl(path)).openStream()) {
			return in.readAllBytes();
		} catch (FileNotFoundException e) {
			return null;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static boolean toast(String text) {
		// The expected text is the receiver, so this is false rather than throwing when no toast
		// has been shown yet.
		return text.equals(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void petPhotoIsUploadedAndShownFromTheServerAtTheNextStart() throws Exception {
		FrameActivity frame = startLoggedIn();
		File pet = picture("pet.png", 90, 70);
		// The pet photo is picked in crop mode. The upload starts from the paths handed back and
		// ends with the success toast.
		pick(frame, R.id.pet_header_photos, PhotoWallActivity.crop, pet.getPath());
		waitUntil(() -> toast("图片上传完成"));

		UserModel user = UserController.getinstance().getUser();
		String path = user.getPetphotopath();
		// The stored path is the MD5 of the user's id, a slash, a generated name and the original
		// .png extension. The served bytes must equal the picked file exactly, so the upload sends
		// the file unchanged.
		assertTrue(path, path.startsWith(Md5Utils.encryption(user.getId() + "") + "/") && path.endsWith(".png"));
		assertArrayEquals(Files.readAllBytes(pet.toPath()), served(path));

		// as after a new process: the user comes from the saved config, the photo from the server
		newProcess();
		ImageView shown = (ImageView) startLoggedIn().findViewById(R.id.pet_header_photos);
		assertEquals(path, UserController.getinstance().getUser().getPetphotopath());
		// The 90-pixel width shows that the picture came from the server copy of the 90 × 70
		// upload.
		waitUntil(() -> shown.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 90);
	}

	@Test
	public void userPhotoIsUploadedOrTheFailureToasted() throws Exception {
		FrameActivity frame = startLoggedIn();
		((ViewPager) frame.findViewById(R.id.pager)).setCurrentItem(4, false);
		File me = picture("me.jpg", 50, 50);
		pick(frame, R.id.mine_photo, PhotoWallActivity.crop, me.getPath());
		waitUntil(() -> toast("图片上传完成"));
		String path = UserController.getinstance().getUser().getPhotopath();
		assertTrue(path.endsWith(".jpg"));
		assertArrayEquals(Files.readAllBytes(me.toPath()), served(path));
		// The new path is also written to the UserConfig file, under "photopath".
		assertEquals(path, new JSONObject(FileUtils.readConfig("UserConfig")).getString("photopath"));

		// the picked file is gone before the upload: the server refuses, the path stays
		pick(frame, R.id.mine_photo, PhotoWallActivity.crop, new File(me.getParent(), "gone.jpg").getPath());
		// A failed upload shows the failure toast, followed by the reason, and leaves the user's
		// photo path as it was.
		waitUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("图片上传失败,原因："));
		assertEquals(path, UserController.getinstance().getUser().getPhotopath());
	}

	@Test
	public void postPicturesAreUploadedAndNamedInThePost() throws Exception {
		startLoggedIn();
		InterActionBuildActivity build = Robolectric.buildActivity(InterActionBuildActivity.class,
				new Intent().putExtra("category", 1)).setup().get();
		File a = picture("a.png", 30, 20), b = picture("b.jpg", 40, 30);
		build.findViewById(R.id.add_small_img_to_panel).performClick();
		ShadowActivity.IntentForResult wall = shadowOf(build).getNextStartedActivityForResult();
		assertEquals(PhotoWallActivity.normal, wall.intent.getIntExtra("mode", 0));
		shadowOf(build).receiveResult(wall.intent, PhotoWallActivity.RESPONSE_CODE,
				new Intent().putStringArrayListExtra("paths", new ArrayList<>(List.of(a.getPath(), b.getPath()))));
		assertEquals(2, ((Gallery) build.findViewById(R.id.img_collection)).getAdapter().getCount());

		((EditText) build.findViewById(R.id.edt_inter_title)).setText("两张照片");
		((EditText) build.findViewById(R.id.content_record)).setText("看看");
		build.findViewById(R.id.commit_setup).performClick();
		// The build screen finishes once the post is accepted. Its picture uploads may still be
		// running, which is why each picture is waited for below.
		waitUntil(build::isFinishing);

		JSONArray[] list = new JSONArray[1];
		// The test fetches the category-1 list with the same default parameters the app uses. Its
		// first entry is taken to be the new post.
		JSONObject param = UserController.getinstance().getDefaultParam("FetchList");
		param.put("category", 1);
		VolleyFrame.LoadJSONArray("POST", param, VolleyFrame.getURL("ThemeServlet"), r -> list[0] = r, null);
		waitUntil(() -> list[0] != null);
		JSONObject post = list[0].getJSONObject(0);
		JSONArray pictures = post.getJSONArray("pictures");
		assertEquals(2, pictures.length());
		// The post's main picture is its first picture.
		assertEquals(pictures.getJSONObject(0).getString("picpath"), post.getString("mainpicpath"));
		File[] files = { a, b };
		for (int i = 0; i < 2; i++) {
			String path = pictures.getJSONObject(i).getString("picpath");
			waitUntil(() -> served(path) != null);
			assertArrayEquals(Files.readAllBytes(files[i].toPath()), served(path));
		}
	}

	private static boolean shows(ImageView v, int placeholder) {
		Drawable d = v.getDrawable();
		// Drawables loaded from the same resource share one ConstantState, so an identity check
		// tells which placeholder resource is showing.
		return d != null && d.getConstantState() == v.getContext().getDrawable(placeholder).getConstantState();
	}

	private static int shownWidth(ImageView v) {
		// This gives 0 while a placeholder or no drawable is shown, and the bitmap width once a
		// picture has loaded.
		return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() : 0;
	}

	@Test
	public void serverPicturesShowAfterTheLoadingPlaceholderOrTheErrorOne() throws Exception {
		File pic = picture("round.png", 40, 30);
		boolean[] up = new boolean[1];
		// The picture is uploaded with ImageRunnable to test/round.png before any view asks for
		// it. Error fails the test with the server's answer.
		ImageRunnable.addQueue(new ImageRunnable("test", "round.png", pic.getPath(), null, new ImageRunnable.UploaderCallBack() {
			@Override
			public void Success(String response) {
				up[0] = true;
			}

			@Override
			public void Error(int code, String response) {
				throw new AssertionError(response);
			}
		}));
		waitUntil(() -> up[0]);

		View row = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.adapter_nears, null);
		RoundedImageView photo = (RoundedImageView) row.findViewById(R.id.near_photo);
		photo.setImageUrl(VolleyFrame.getImageUrl("test/round.png"));
		// The loading placeholder must be set during setImageUrl, before any answer arrives.
		assertTrue(shows(photo, R.drawable.loading));
		waitUntil(() -> shownWidth(photo) == 40);
		// drawn round: the corners stay empty
		photo.measure(View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
		photo.layout(0, 0, 60, 60);
		Bitmap drawn = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
		photo.draw(new Canvas(drawn));
		// At 60 × 60 the corner pixel (2, 2) lies outside the round clip, and the centre shows the
		// picture's colour from picture().
		assertEquals(0, drawn.getPixel(2, 2));
		assertEquals(0xff336699, drawn.getPixel(30, 30));

		// the same picture again comes at once from the memory cache
		NetworkImageView again = new NetworkImageView(RuntimeEnvironment.getApplication());
		again.setImageUrl(VolleyFrame.getImageUrl("test/round.png"));
		// There is no wait here. The width is already 40 right after setImageUrl, because the
		// first load put the bitmap in the memory cache.
		assertEquals(40, shownWidth(again));

		// a picture the server lacks ends on the error placeholder; no path at all asks for failure.png
		again.setImageUrl(VolleyFrame.getImageUrl("test/none.png"));
		assertTrue(shows(again, R.drawable.loading));
		waitUntil(() -> shows(again, R.drawable.loaderror));
		photo.setImageUrl(VolleyFrame.getImageUrl(null));
		// A null path gives the URL of a picture 64 pixels wide, which replaces the earlier round
		// picture in the same view.
		waitUntil(() -> shownWidth(photo) == 64);
	}

	@Test
	public void slideShowsThePostsPicturesFromTheTappedOne() {
		FrameActivity frame = startLoggedIn();
		frame.findViewById(R.id.rd_discovery_page).performClick();
		View[] title = new View[1];
		// The post title is found by its text in the whole window, because the discovery list is
		// loaded from the server.
		waitUntil(() -> (title[0] = withText(frame.getWindow().getDecorView(), "遛狗好去处")) != null);
		View row = (View) title[0].getParent();
		// The test climbs from the title to the nearest parent that contains the middle picture of
		// that post's row.
		while (row.findViewById(R.id.imagemiddle) == null) {
			row = (View) row.getParent();
		}
		row.findViewById(R.id.imagemiddle).performClick();
		// 100 ms of main-looper time lets the popup show and its pager lay out.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

		// the post's second picture (the cat) first, the dog before it
		PopupWindow slide = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(slide.isShowing());
		ViewPager pager = (ViewPager) slide.getContentView().findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		// The child whose left edge equals the pager's scroll offset is the page on screen.
		View current = pager.getChildAt(0).getLeft() == pager.getScrollX() ? pager.getChildAt(0) : pager.getChildAt(1);
		ImageView page = (ImageView) current.findViewById(R.id.pv_deitail_picture);
		waitUntil(() -> shownWidth(page) == 64);
		assertEquals(0xfff0c080, ((BitmapDrawable) page.getDrawable()).getBitmap().getPixel(10, 1));
		// Tapping the picture closes the slide.
		page.performClick();
		assertFalse(slide.isShowing());
	}

	private static View withText(View v, String text) {
		// This is a depth-first search in layout order that returns the first TextView whose text
		// matches exactly, or null.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = withText(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void uploadRunnableGivesTheServedUrlAndId() throws Exception {
		File pic = picture("u.jpg", 20, 20);
		Object[] done = new Object[2];
		// Here the extension is given with its leading dot, and the file length is passed as the
		// size.
		UploadRunnable.uploadImage(new UploadRunnable(7, "", 0, ".jpg", pic.length(), pic.getPath()), new UploadRunnable.UploadResult() {
			@Override
			public void upLoadFinish(String imageUrl, long imageId) {
				done[0] = imageUrl;
				done[1] = imageId;
			}

			@Override
			public void upLoadError(String str) {
				throw new AssertionError(str);
			}
		});
		// done[1] is written after done[0] in the same callback, so the URL is set by the time the
		// id is.
		waitUntil(() -> done[1] != null);
		assertTrue((long) done[1] > 0);
		// The returned URL must serve the uploaded bytes unchanged.
		try (InputStream in = new URL((String) done[0]).openStream()) {
			assertArrayEquals(Files.readAllBytes(pic.toPath()), in.readAllBytes());
		}
	}
}
