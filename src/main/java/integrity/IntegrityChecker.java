/*
 * Screens event parameters on the device with a ModelManager integrity model. filterParams moves
 * each key/value pair whose key or value is flagged out of the map and into a JSON string under
 * _onDeviceParams. initialize must run first; until then filterParams leaves maps as they are.
 * Each method checks CrashShieldHandler first, returns early once the class is marked as crashing,
 * and passes any throwable to it instead of letting it escape.
 */
package integrity;

import com.facebook.FacebookSdk;
import com.facebook.appevents.ml.ModelManager;
import com.facebook.internal.FetchedAppGateKeepersManager;
import com.facebook.internal.instrument.crashshield.CrashShieldHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class IntegrityChecker {
    private static boolean initialized;
    private static boolean integritySampleEnabled;

    public static void initialize() {
        if (CrashShieldHandler.isObjectCrashing(IntegrityChecker.class)) {
            return;
        }
        try {
            initialized = true;
            // The sampling flag comes from a gate keeper for this app id, with false as the
            // fallback.
            integritySampleEnabled = FetchedAppGateKeepersManager.getGateKeeperForKey("FBSDKFeatureIntegritySample", FacebookSdk.getApplicationId(), false);
        } catch (Throwable th) {
            CrashShieldHandler.handleThrowable(th, IntegrityChecker.class);
        }
    }

    private static String detectIntegrity(String str) {
        if (CrashShieldHandler.isObjectCrashing(IntegrityChecker.class)) {
            return null;
        }
        try {
            float[] fArr = new float[30];
            Arrays.fill(fArr, 0.0f);
            String[] results = ModelManager.predict(ModelManager.Task.MTML_INTEGRITY_DETECT, new float[][]{fArr}, new String[]{str});
            // Text the model returns nothing for is labelled none, meaning not flagged.
            return results == null ? "none" : results[0];
        } catch (Throwable th) {
            CrashShieldHandler.handleThrowable(th, IntegrityChecker.class);
            return null;
        }
    }

    public static void filterParams(Map<String, String> map) {
        if (CrashShieldHandler.isObjectCrashing(IntegrityChecker.class)) {
            return;
        }
        try {
            if (initialized && map.size() != 0) {
                try {
                    // Keys are copied first so that map.remove in the loop doesn't trigger
                    // ConcurrentModificationException on the key set.
                    List<String> keys = new ArrayList<>(map.keySet());
                    JSONObject jSONObject = new JSONObject();
                    for (String str2 : keys) {
                        String str3 = map.get(str2);
                        if (isIntegrityFlagged(str2) || isIntegrityFlagged(str3)) {
                            map.remove(str2);
                            // Values are only kept when the sampling gate keeper is on
                            if (!integritySampleEnabled) {
                                str3 = "";
                            }
                            jSONObject.put(str2, str3);
                        }
                    }
                    if (jSONObject.length() != 0) {
                        // For example, with sampling off, a flagged q=abc leaves the map as
                        // _onDeviceParams={"q":""}.
                        map.put("_onDeviceParams", jSONObject.toString());
                    }
                } catch (Exception unused) {
                    // Failures while filtering are ignored
                }
            }
        } catch (Throwable th) {
            CrashShieldHandler.handleThrowable(th, IntegrityChecker.class);
        }
    }

    private static boolean isIntegrityFlagged(String str) {
        if (CrashShieldHandler.isObjectCrashing(IntegrityChecker.class)) {
            return false;
        }
        try {
            // Anything other than none counts as flagged, including a null from a shielded
            // detectIntegrity.
            return !"none".equals(detectIntegrity(str));
        } catch (Throwable th) {
            CrashShieldHandler.handleThrowable(th, IntegrityChecker.class);
            return false;
        }
    }
}
