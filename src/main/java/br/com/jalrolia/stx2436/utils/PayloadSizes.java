package br.com.jalrolia.stx2436.utils;

/**
 * The device's characteristics by index (the module address): frame sizes and BLE UUIDs.
 */
public class PayloadSizes {
    /** Payload bytes of each characteristic's frame, indices 0 to 28. */
    public static final int[] sizes = {17, 5, 5, 5, 5, 5, 8, 8, 8, 8, 1, 7, 7, 7, 7, 7, 9, 1, 6, 9, 1, 12, 1, 2, 17, 9, 9, 9, 9};

    /** The same sizes for the settings blocks 0 to 19, which files and the store hold. */
    public static final int[] SP_SIZES = {17, 5, 5, 5, 5, 5, 8, 8, 8, 8, 1, 7, 7, 7, 7, 7, 9, 1, 6, 9};

    /** The BLE characteristic of each index, in the service 6acbbdbf-8cb6-4489-80e9-9b6963b54b55. */
    private static final String[] UUIDS = {
            "6acbbdc0-8cb6-4489-80e9-9b6963b54b55", // 0 graphic equalizer
            "6acbbdc1-8cb6-4489-80e9-9b6963b54b55", // 1 parametric equalizer output 1
            "6acbbdc2-8cb6-4489-80e9-9b6963b54b55", // 2 parametric equalizer output 2
            "6acbbdc3-8cb6-4489-80e9-9b6963b54b55", // 3 parametric equalizer output 3
            "6acbbdc4-8cb6-4489-80e9-9b6963b54b55", // 4 parametric equalizer output 4
            "6acbbdc5-8cb6-4489-80e9-9b6963b54b55", // 5 parametric equalizer input
            "6acbbdc6-8cb6-4489-80e9-9b6963b54b55", // 6 crossover output 1
            "6acbbdc7-8cb6-4489-80e9-9b6963b54b55", // 7 crossover output 2
            "6acbbdc8-8cb6-4489-80e9-9b6963b54b55", // 8 crossover output 3
            "6acbbdc9-8cb6-4489-80e9-9b6963b54b55", // 9 crossover output 4
            "6acbbdca-8cb6-4489-80e9-9b6963b54b55", // 10 router
            "6acbbdcb-8cb6-4489-80e9-9b6963b54b55", // 11 level
            "6acbbdcc-8cb6-4489-80e9-9b6963b54b55", // 12 limiter output 1
            "6acbbdcd-8cb6-4489-80e9-9b6963b54b55", // 13 limiter output 2
            "6acbbdce-8cb6-4489-80e9-9b6963b54b55", // 14 limiter output 3
            "6acbbdcf-8cb6-4489-80e9-9b6963b54b55", // 15 limiter output 4
            "6acbbdd0-8cb6-4489-80e9-9b6963b54b55", // 16 delay
            "6acbbdd1-8cb6-4489-80e9-9b6963b54b55", // 17 phase
            "6acbbdd2-8cb6-4489-80e9-9b6963b54b55", // 18 tone generator
            "6acbbdd3-8cb6-4489-80e9-9b6963b54b55", // 19 sweep generator
            "6acbbdd4-8cb6-4489-80e9-9b6963b54b55", // 20 battery
            "64984842-abe6-460d-b646-c46a60c215d0", // 21 password
            "6acbbdd6-8cb6-4489-80e9-9b6963b54b55", // 22 limiter activity
            "6acbbdd7-8cb6-4489-80e9-9b6963b54b55", // 23 file transfer marker
            "6acbbdd8-8cb6-4489-80e9-9b6963b54b55", // 24 device name
            "6acbbdd9-8cb6-4489-80e9-9b6963b54b55", // 25 channel name 1
            "6acbbdda-8cb6-4489-80e9-9b6963b54b55", // 26 channel name 2
            "6acbbddb-8cb6-4489-80e9-9b6963b54b55", // 27 channel name 3
            "6acbbddc-8cb6-4489-80e9-9b6963b54b55", // 28 channel name 4
    };

    /**
     * Returns -1 for a characteristic that is not the device's.
     */
    public static int indexForUuid(String uuid) {
        // The position found is the module address, so UUIDS must keep the order of sizes; both
        // have 29 entries.
        for (int i = 0; i < UUIDS.length; i++) {
            // equalsIgnoreCase accepts either letter case, and a null uuid never matches, which
            // gives -1.
            if (UUIDS[i].equalsIgnoreCase(uuid)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Valid indices are 0 to 28; any other throws ArrayIndexOutOfBoundsException. Index 21 lies
     * outside the shared base, so no UUID can be worked out from its index.
     */
    public static String uuidForIndex(int index) {
        return UUIDS[index];
    }
}
