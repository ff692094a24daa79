/*
 * Robolectric tests of RemoteSettings against a local HttpServer that serves a settings JSON and a
 * green 480x120 PNG banner. Each test starts with Host.reset, which stands for a new process, then
 * loads through load(), passing the settings screen's preference file and the server's settings
 * URL. The tests check the fallback order from remote to cached to packaged settings, that banners
 * for packages already installed are dropped, and that a banner row on the settings screen shows
 * the image and links to its store page.
 */
package com.ixnoza.lwp.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixnoza.lwp.wintersceneryfree.Host;
import com.ixnoza.lwp.wintersceneryfree.SettingsActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RemoteSettingsTest {
	/**
	 * The same preference file as the settings screen, so the values cached here are the ones that
	 * screen reads.
	 */
	private static final String PREFS = SettingsActivity.PREFS_NAME;
	private Context context;
	private HttpServer server;
	private String base;

	@Before
	public void setUp() throws Exception {
		Host.reset();
		context = RuntimeEnvironment.getApplication();
		// Port 0 lets the system pick a free port, and base is then built from the port actually
		// bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		// Size and colour are distinctive so the tests can check the decoded width (480) and a
		// sampled pixel (green).
		Bitmap banner = Bitmap.createBitmap(480, 120, Bitmap.Config.ARGB_8888);
		banner.eraseColor(Color.GREEN);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		banner.compress(Bitmap.CompressFormat.PNG, 100, png);
		serve("test_banner.png", png.toByteArray());
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private void serve(String path, byte[] body) {
		// Each path is registered once per server. The response length is sent up front, so the
		// body goes out with a fixed Content-Length.
		server.createContext("/" + path, exchange -> {
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
	}

	private void serveSettings(String banners) {
		// The JSON gives every ad id a "test-" value and sets the rate-prompt counts, with
		// laterIncr 7 checked later. Banner 1 is enabled, and the caller's banner objects are
		// spliced into availableBanners.
		serve("_settings.json", ("{\"ads\": {\"openUnitId\": \"test-open\", \"settingsUnit1Id\": \"test-1\","
				+ " \"settingsUnit2Id\": \"test-2\", \"fullScreen\": {\"id\": \"test-full\", \"onCloseIncr\": 4, \"onOpenIncr\": 1}},"
				+ " \"rateMeScreen\": {\"exitCount\": 10, \"laterIncr\": 7, \"noIncr\": 70},"
				+ " \"enabledBanners\": [1], \"availableBanners\": [" + banners + "]}").getBytes());
	}

	private String banner(String packageName) {
		// The link carries the package name, so a test can tell which banner survived filtering.
		return "{\"imageUrl\": \"" + base + "test_banner.png\", \"packageName\": \"" + packageName
				+ "\", \"linkUrl\": \"market://details?id=" + packageName + "\"}";
	}

	private Settings load() {
		// The assertions that follow read the results straight away, so they rely on load having
		// finished when it returns.
		RemoteSettings.getInstance().load(context, PREFS, base + "_settings.json");
		return RemoteSettings.getInstance().getSettings();
	}

	@Test
	public void loadsTheRemoteSettingsThenTheCacheThenThePackagedOnes() throws Exception {
		serveSettings(banner("com.example.one"));
		assertEquals("test-open", load().openAdUnitId);
		// Banner "1" is decoded from the served PNG at its full width of 480.
		assertEquals(480, RemoteSettings.getInstance().getBanner("1").getImageBmp().getWidth());
		// The banner image is also saved to private storage under the last segment of its URL.
		assertTrue(context.getFileStreamPath("test_banner.png").exists());
		// The open ad unit id is copied into the shared preferences as well as the loaded
		// Settings.
		assertEquals("test-open", context.getSharedPreferences(PREFS, 0).getString(RemoteSettings.OPEN_AD_UNIT_ID_KEY, null));

		// checked today: a new process takes the cached file and banner, with the server gone
		server.stop(0);
		// With the singleton reset and the server stopped, this load can only come from the saved
		// _settings.json and the saved banner file.
		Host.reset();
		Settings cached = load();
		assertEquals("test-open", cached.openAdUnitId);
		// 7 is the served laterIncr, which shows the whole cached JSON was parsed again and not
		// only the ad ids.
		assertEquals(7, cached.rateMeLaterIncrement);
		assertNotNull(RemoteSettings.getInstance().getBanner("1").getImageBmp());

		// no remote and no cache: the packaged settings
		context.deleteFile("_settings.json");
		// Clearing the preferences also removes the cached ad ids, so the next load has neither
		// file nor preference values to fall back on.
		context.getSharedPreferences(PREFS, 0).edit().clear().commit();
		Host.reset();
		// "asset-open" and a close frequency of 5 can only come from the packaged settings.
		assertEquals("asset-open", load().openAdUnitId);
		assertEquals(5, RemoteSettings.getInstance().getSettings().fullScreenAdFrequencyOnClose);
	}

	@Test
	public void bannerOfAnInstalledPackageIsSkipped() throws Exception {
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.installed";
		// Robolectric's package manager now knows this package, so a lookup of it succeeds.
		shadowOf(context.getPackageManager()).installPackage(installed);
		serveSettings(banner("com.example.installed") + ", " + banner("com.example.other"));
		load();

		// The installed package's banner was dropped, which leaves one available banner, and it
		// becomes banner "1".
		assertEquals("market://details?id=com.example.other", RemoteSettings.getInstance().getBanner("1").getLinkUrl());
		assertEquals(1, RemoteSettings.getInstance().getSettings().availableBanners.size());
	}

	@Test
	public void bannerRowShowsTheBannerAndOpensItsLink() throws Exception {
		serveSettings(banner("com.example.one"));
		load();
		// setup runs create, start and resume. runFor then idles the main looper 100 ms so the UI
		// work the screen posts takes place.
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		Host.runFor(100);

		RemoteBannerPreference row = (RemoteBannerPreference) activity.findPreference("banner_1");
		// The banner row is the list's first child, and its first child is the image.
		LinearLayout view = (LinearLayout) activity.getListView().getChildAt(0);
		ImageView image = (ImageView) view.getChildAt(0);
		Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
		assertEquals(Color.GREEN, shown.getPixel(10, 10));
		// The row height is a quarter of its width plus 20, matching the banner's 4:1 shape. For
		// example, a width of 480 gives 140.
		assertEquals(view.getWidth() / 4 + 20, view.getLayoutParams().height);
		assertEquals(Intent.ACTION_VIEW, row.getIntent().getAction());
		// The row's intent opens the banner's market link with ACTION_VIEW.
		assertEquals(Uri.parse("market://details?id=com.example.one"), row.getIntent().getData());
	}
}
