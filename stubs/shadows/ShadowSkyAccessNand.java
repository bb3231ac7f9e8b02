/*
 * Stand-in for libsky_access_nand, the phone's NAND flag store, which can't be had off the device.
 * A Robolectric shadow of com.almero.test.Sky_access_nand's two natives: AccessValue keeps the
 * value as the flag of its test type, ReadValue copies the kept flags back. The flags are static,
 * as the NAND outlives the app; tests call reset() between tests.
 */
package shadows;

import com.almero.test.Sky_access_nand;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = Sky_access_nand.class, isInAndroidSdk = false)
public class ShadowSkyAccessNand {

    private static final Map<Integer, Integer> flags = new HashMap<>();

    public static synchronized void reset() {
        flags.clear();
    }

    @Implementation
    protected static synchronized int java_sky_accessnand_AccessValue(int reqCmd, int type, int value) {
        flags.put(type, value);
        return 0;
    }

    @Implementation
    protected static synchronized int java_sky_accessnand_ReadValue(int[] flag) {
        for (Map.Entry<Integer, Integer> e : flags.entrySet()) {
            if (e.getKey() >= 0 && e.getKey() < flag.length) flag[e.getKey()] = e.getValue();
        }
        return 0;
    }
}
