/*
 * Checks that a USB device-attached intent resolves to exactly one activity, USBAttachActivity,
 * and that building that activity from the intent leaves it finishing as soon as it is created.
 */
package com.calveria.bypos.dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.hardware.usb.UsbManager;

import com.calveria.bypos.PosTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

public class USBAttachActivityTest extends PosTestBase {

	@Test
	public void aUsbAttachOpensTheActivityWhichClosesAtOnce() {
		Intent attach = new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED);
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(attach, 0);
		assertEquals(1, found.size());
		assertEquals(USBAttachActivity.class.getName(), found.get(0).activityInfo.name);
		// Makes the intent explicit with the resolved package and class before Robolectric builds
		// the activity from it.
		attach.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
		USBAttachActivity ui = Robolectric.buildActivity(USBAttachActivity.class, attach).create().get();
		// isFinishing is only true here if the activity called finish during create.
		assertTrue(ui.isFinishing());
	}
}
