/*
 * Tests the update flow started at login. LoginUI starts VersionService, checkVersionAtLogin runs
 * it by hand and builds NewVersionUI if one opens, and the update button downloads the package
 * from backOffice and hands it to the installer. The installed app and the registered archive get
 * signatures that either match or differ. exitStatusOf catches the process exit that follows a
 * hand-over, and the shared appversion object is raised per test and put back after each one.
 */
package com.calveria.bypos.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.os.Process;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.calveria.bypos.PosTestBase;
import com.calveria.bypos.R;
import com.calveria.bypos.service.VersionService;
import com.calveria.bypos.util.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class NewVersionUITest extends PosTestBase {

	/**
	 * One fixed signature, given to the installed app and to an archive that should match it;
	 * installation is expected only when the two agree.
	 */
	private static final Signature OURS = new Signature("0a0b0c0d");

	private JSONObject version;
	private Application app;

	@Before
	public void signTheInstalledApp() {
		version = backOffice.getState().getJSONObject("appversion");
		app = RuntimeEnvironment.getApplication();
		// Runs before each test so the installed package carries OURS.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{OURS};
	}

	@After
	public void backToTheSeededVersion() {
		// Tests raise the version in backOffice's shared state; this puts back 1 and "1.0" so the
		// next test starts with no update offered.
		version.put("versioncode", 1);
		version.put("versionname", "1.0");
	}

	@Test
	public void aNewerVersionIsDownloadedFromTheBackOfficeAndHandedToTheInstaller() throws Exception {
		// At the seeded version, no update screen opens within the wait.
		assertNull(checkVersionAtLogin());
		version.put("versioncode", 2);
		version.put("versionname", "1.1");
		NewVersionUI ui = checkVersionAtLogin();
		assertEquals("1.1", ((TextView) ui.findViewById(R.id.versionname_tv)).getText().toString());
		// The file the update screen is expected to download to.
		String apk = FileUtils.getPath(FileUtils.FolderType.DOWNLOAD) + "ott_new.apk";
		PackageInfo archive = new PackageInfo();
		archive.signatures = new Signature[]{OURS};
		// Registers what the package manager reports for the downloaded file, so the signature
		// check on it sees OURS.
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk, archive);

		// after the hand-over the app ends its process: the test JVM must not end with it
		assertEquals(0, exitStatusOf(exit -> {
			click(ui, R.id.update_btn);
			waitFor(() -> exit[0] != -1);
		}));
		Intent install = shadowOf(ui).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("com.calveria.bypos.fileprovider", install.getData().getAuthority());
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		try (InputStream in = app.getContentResolver().openInputStream(install.getData())) {
			// The file behind the provider URI must hold exactly the back office's pos.apk
			// content.
			assertEquals(backOffice.getState().getJSONObject("downloads").getString("pos.apk"), new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		assertTrue(ui.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void aDownloadSignedByAnotherSignerIsNotInstalled() throws Exception {
		version.put("versioncode", 2);
		NewVersionUI ui = checkVersionAtLogin();
		String apk = FileUtils.getPath(FileUtils.FolderType.DOWNLOAD) + "ott_new.apk";
		PackageInfo archive = new PackageInfo();
		archive.signatures = new Signature[]{new Signature("0e0f")};
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk, archive);
		click(ui, R.id.update_btn);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& "下载失败".equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle())));
		// A download from another signer is removed, and no installer is started.
		assertFalse(new File(apk).exists());
		assertNull(shadowOf(ui).getNextStartedActivity());
	}

	@Test
	public void aDownloadThatOutlastsTheTimeoutInstallsNothing() throws Exception {
		version.put("versioncode", 2);
		NewVersionUI ui = checkVersionAtLogin();
		String apk = FileUtils.getPath(FileUtils.FolderType.DOWNLOAD) + "ott_new.apk";
		PackageInfo archive = new PackageInfo();
		archive.signatures = new Signature[]{OURS};
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk, archive);
		// the download is held back until the two-minute timeout has shown its failure
		List<Runnable> held = new ArrayList<>();
		// AsyncTask work is collected in held instead of being run, so the download cannot finish
		// before the timeout.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		click(ui, R.id.update_btn);
		// Two minutes of main-looper time let the timeout fire and show the failure dialog.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
		assertEquals("下载失败", String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle()));
		// Running the held download afterwards must neither end the process, which would give a
		// status other than -1, nor start the installer.
		assertEquals(-1, exitStatusOf(exit -> {
			Thread late = new Thread(held.get(0));
			late.start();
			late.join();
			shadowOf(Looper.getMainLooper()).idle();
		}));
		assertNull(shadowOf(ui).getNextStartedActivity());
	}

	/**
	 * Steps receive the exit array so they can wait until an exit has been recorded.
	 */
	interface Steps {
		void run(int[] exit) throws Exception;
	}

	/** Runs the steps with the app's exit caught (exit[0] holds the status asked for); returns it, or -1 if none. */
	@SuppressWarnings("removal")
	private static int exitStatusOf(Steps steps) throws Exception {
		final int[] exit = {-1};
		// checkPermission allows everything, so only an exit is stopped: checkExit records the
		// status and throws instead of letting the JVM end.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exit[0] = status;
				throw new SecurityException("exit");
			}
		});
		try {
			steps.run(exit);
		} catch (RuntimeException e) {
			// A RuntimeException is swallowed only when an exit was recorded; without one it is
			// passed on to the test.
			if (exit[0] == -1) {
				throw e;
			}
		} finally {
			// The security manager is cleared whether or not the steps failed.
			System.setSecurityManager(null);
		}
		return exit[0];
	}

	/** Opens the login screen, runs the version check it starts, and builds the update screen if one opens. */
	private NewVersionUI checkVersionAtLogin() throws Exception {
		LoginUI login = Robolectric.buildActivity(LoginUI.class).setup().get();
		// Opening the login screen must have started VersionService with checkversion set to "1".
		Intent check = shadowOf(app).getNextStartedService();
		assertEquals(VersionService.class.getName(), check.getComponent().getClassName());
		assertEquals("1", check.getStringExtra("checkversion"));
		// The service is created and given its start command by hand, with start id 1.
		Robolectric.buildService(VersionService.class, check).create().startCommand(0, 1);
		// Polls for up to 3 seconds, 50 ms apart, for an intent naming NewVersionUI, skipping any
		// other started activity.
		long end = System.currentTimeMillis() + 3000;
		Intent next = null;
		while (next == null && System.currentTimeMillis() < end) {
			waitFor(() -> true);
			for (Intent i; next == null && (i = shadowOf(app).getNextStartedActivity()) != null; ) {
				if (i.getComponent() != null && NewVersionUI.class.getName().equals(i.getComponent().getClassName())) {
					next = i;
				}
			}
			Thread.sleep(50);
		}
		// Returns null when no update screen opened in time.
		return next == null ? null : Robolectric.buildActivity(NewVersionUI.class, next).setup().get();
	}
}
