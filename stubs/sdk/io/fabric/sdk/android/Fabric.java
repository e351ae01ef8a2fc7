// Stand-in for Fabric's entry point: Fabric.with keeps the kits it is given and logs them to
// android.util.Log. It never throws.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds the kits started through {@link #with(Context, Kit...)}.
 */
public class Fabric {

    private static final String TAG = "Fabric";

    private static Fabric singleton;

    private final List<Kit> kits = new ArrayList<>();

    private Fabric() {
    }

    /**
     * Starts the given kits, adding them to the ones already started. Null kits are skipped.
     *
     * @return the single Fabric instance
     */
    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric();
        }
        if (kits != null) {
            for (Kit kit : Arrays.asList(kits)) {
                if (kit != null) {
                    singleton.kits.add(kit);
                    Log.i(TAG, "Started kit " + kit.getClass().getName());
                }
            }
        }
        return singleton;
    }
}
