/*
 * Finds an attached physical game controller through the system input manager and classifies its
 * brand. findLatestGamepad walks the device ids from the end and returns the first one that
 * isGamepad accepts. getGamepadBrand then picks a Brand from the vendor id, the product id and the
 * lower-cased device name. Virtual input devices are never treated as gamepads.
 */
package com.quadavio.webviewcore.utils;

import android.content.Context;
import android.hardware.input.InputManager;
import android.view.InputDevice;

public class GamepadUtils {

    /**
     * PS is the catch-all for VENDOR_SONY pads that match neither the PS5 nor the PS4 test, and
     * for other vendors whose names contain either of the brand words checked below. OTHER is
     * anything unrecognised.
     */
    public enum Brand {
        NINTENDO,
        PS4,
        PS5,
        PS,
        XBOX,
        OTHER
    }

    private static final int VENDOR_MICROSOFT = 0x045E;
    private static final int VENDOR_SONY = 0x054C;
    private static final int VENDOR_NINTENDO = 0x057E;

    /**
     * The last-listed gamepad among the input devices, or null when none is attached.
     */
    public static InputDevice findLatestGamepad(Context context) {
        InputManager inputManager = (InputManager) context.getSystemService(Context.INPUT_SERVICE);
        int[] ids = inputManager.getInputDeviceIds();
        // Scanning from the highest index makes the last-listed matching device win over earlier
        // ones. Ids with no device give null, which isGamepad rejects.
        for (int i = ids.length - 1; i >= 0; i--) {
            InputDevice device = inputManager.getInputDevice(ids[i]);
            if (isGamepad(device)) {
                return device;
            }
        }
        return null;
    }

    public static boolean isGamepad(InputDevice device) {
        // A joystick source qualifies as well as a gamepad source, so a device reporting either
        // one counts.
        return device != null && !device.isVirtual()
                && (device.supportsSource(InputDevice.SOURCE_GAMEPAD) || device.supportsSource(InputDevice.SOURCE_JOYSTICK));
    }

    /**
     * By vendor id, then by name for other vendors. Sony pads are told apart by product id.
     */
    public static Brand getGamepadBrand(InputDevice device) {
        // Lower-casing once lets every contains check below match any capitalisation. A null name
        // becomes empty, which matches none of them.
        String name = device.getName() == null ? "" : device.getName().toLowerCase();
        switch (device.getVendorId()) {
            case VENDOR_MICROSOFT:
                return Brand.XBOX;
            case VENDOR_NINTENDO:
                return Brand.NINTENDO;
            case VENDOR_SONY:
                // Product ids are tested first and the name is only a fallback. PS5 is tried
                // before PS4, so a name containing both "dualsense" and "dualshock" gives PS5.
                int product = device.getProductId();
                if (product == 0x0CE6 || product == 0x0DF2 || name.contains("dualsense")) {
                    return Brand.PS5;
                }
                if (product == 0x05C4 || product == 0x09CC || name.contains("dualshock")) {
                    return Brand.PS4;
                }
                return Brand.PS;
            default:
                // Unknown vendor ids fall back to the name words, and a name matching none of them
                // gives OTHER.
                if (name.contains("xbox") || name.contains("microsoft")) {
                    return Brand.XBOX;
                }
                if (name.contains("playstation") || name.contains("sony")) {
                    return Brand.PS;
                }
                return Brand.OTHER;
        }
    }
}
