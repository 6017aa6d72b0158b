package tv.freewheel.ad.cts;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One line of CTS metadata: a type word, then key=value pairs split by spaces, times in seconds.
 * For example "slot customId=mid class=MIDROLL position=600 duration=60" or "content duration=1200".
 */
public class CTSMetadataLine {
    public final String type;
    public final HashMap<String, String> values = new HashMap<String, String>();

    private CTSMetadataLine(String line) {
        String[] words = line.trim().split("\\s+");
        type = words[0];
        for (int i = 1; i < words.length; i++) {
            int equals = words[i].indexOf('=');
            if (equals > 0) {
                values.put(words[i].substring(0, equals), words[i].substring(equals + 1));
            }
        }
    }

    public static ArrayList<CTSMetadataLine> createLineArrayFromMetadata(String[] metadata) {
        ArrayList<CTSMetadataLine> lines = new ArrayList<CTSMetadataLine>();
        for (String line : metadata) {
            if (!line.trim().isEmpty()) {
                lines.add(new CTSMetadataLine(line));
            }
        }
        return lines;
    }
}
