/*
 * Holds one run/pause pair and decodes lists of them from device data given either as a hex string
 * or as raw bytes. Both decoders read a count followed by that many big-endian 16-bit run and
 * pause values. DevicePropertyLocal turns these lists into GradeModel entries.
 */
package com.VALREVIO.ChengHao.Device.Data.gw;

import java.util.ArrayList;
import java.util.List;

public class GearMode {
    private int run;
    private int pause;

    public GearMode(int run, int pause) {
        this.run = run;
        this.pause = pause;
    }

    public int getRun() {
        return run;
    }

    public void setRun(int run) {
        this.run = run;
    }

    public int getPause() {
        return pause;
    }

    public void setPause(int pause) {
        this.pause = pause;
    }


    /**
     * The hex form is two hex digits of count, then eight per entry: four for run and four for
     * pause. For example, "02" "0003000A" "00050014" gives (3,10) and (5,20). A string that is too
     * short, or one holding a non-hex character, is reported on stderr and returns whatever was
     * parsed before the error. Only a trimmed string under two characters throws to the caller.
     */
    public static List<GearMode> parseHexData(String hexData) {
        if (hexData == null || hexData.isEmpty()) return new ArrayList<>();

        hexData = hexData.trim();
        if (hexData.length() < 2) {
            throw new IllegalArgumentException("Invalid hex string length: " + hexData.length());
        }

        List<GearMode> result = new ArrayList<>();
        try {
            String countStr = hexData.substring(0, 2);
            int count = Integer.parseInt(countStr, 16);

            int requiredLength = 2 + count * 8;
            if (hexData.length() < requiredLength) {
                throw new IllegalArgumentException("Invalid data length: Expected at least " + requiredLength + ", got " + hexData.length());
            }

            for (int i = 0; i < count; i++) {
                int start = 2 + i * 8;
                int end = start + 8;

                if (end > hexData.length()) break;

                String runHex = hexData.substring(start, start + 4);
                String pauseHex = hexData.substring(start + 4, end);

                int run = Integer.parseInt(runHex, 16);
                int pause = Integer.parseInt(pauseHex, 16);

                result.add(new GearMode(run, pause));
            }
        } catch (Exception e) {
            System.err.println("Error parsing hex data: " + e.getMessage());
        }

        return result;
    }

    /**
     * The byte form starts with a count byte read unsigned (0–255), then four bytes per entry, so
     * {0x01,0x00,0x03,0x00,0x0A} yields (3,10). An array shorter than 1 + count*4 is logged and
     * returns an empty list, and trailing bytes beyond the entries are ignored.
     */
    public static List<GearMode> parseHexData(byte[] bytes) {
        if (bytes == null || bytes.length == 0) return new ArrayList<>();

        int count = bytes[0] & 0xFF;

        int requiredLength = 1 + count * 4;
        if (bytes.length < requiredLength) {
            System.err.println("Invalid byte array length: expected at least " + requiredLength + ", got " + bytes.length);
            return new ArrayList<>();
        }

        List<GearMode> result = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            int offset = 1 + i * 4;
            if (offset + 4 > bytes.length) break;

            int run = ((bytes[offset] & 0xFF) << 8) | (bytes[offset + 1] & 0xFF);
            int pause = ((bytes[offset + 2] & 0xFF) << 8) | (bytes[offset + 3] & 0xFF);

            result.add(new GearMode(run, pause));
        }

        return result;
    }
}
