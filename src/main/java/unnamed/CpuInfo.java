/*
 * Reads the max-frequency file of cpu0 once per call and parses its first line.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads the processor's limits from sysfs.
 */
public class CpuInfo {
    private static final String MAX_FREQ_FILE = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";

    /**
     * The first core's maximum frequency in kHz, or 0 when it cannot be read.
     */
    public static int getMaxFrequency() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(MAX_FREQ_FILE));
            String line = reader.readLine();
            // Example: a line "1804800" gives 1804800. An empty file, a non-number, or a missing
            // file through the IOException branch gives 0.
            return line == null ? 0 : Integer.parseInt(line.trim());
        } catch (IOException | NumberFormatException e) {
            return 0;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }
    }
}
