/*
 * Checks that the boot broadcast starts ServiceShake only once the active preference is set. It
 * sends three broadcasts: boot while inactive, screen-on while active, then boot while active.
 * Only the last of these starts the service.
 */
package dd.wallchange.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import dd.wallchange.utils.GlobalVariable;
import dd.wallchange.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BootBroadcastReceiverTest {

    @Test
    public void bootStartsTheServiceOnlyWhenActive() {
        Application app = RuntimeEnvironment.getApplication();
        // the receiver as the manifest registers it
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName());

        app.sendBroadcast(boot);
        // Draining the looper delivers the broadcast to its receivers before the started-service
        // queue is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());

        Utils.setBooleanPreference(GlobalVariable.getInstance().getPrefActive(), true);
        // Even with the preference set, a different action starts nothing, so the receiver
        // responds to the boot action alone.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());

        app.sendBroadcast(boot);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(ServiceShake.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
