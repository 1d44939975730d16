package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The download status of one cp bundle file; the records are stored as a JSON object of file name
 * to status.
 */
public class FileRecord {
    public String fileName = "";
    public int status;

    public FileRecord() {
    }

    /** The record of a bundle of the update config, named as the bundle. */
    public FileRecord(String bundleVal) throws JSONException {
        fileName = new JSONObject(bundleVal).optString("name");
    }

    public String serialize(Map<String, FileRecord> records) {
        JSONObject stored = new JSONObject();
        try {
            for (FileRecord record : records.values()) {
                stored.put(record.fileName, record.status);
            }
        } catch (JSONException e) {
            // Names are never null.
        }
        return stored.toString();
    }

    /** Reads the stored records into records and their names into names; a bad snapshot adds none. */
    public void loadRecords(String snapshot, Map<String, FileRecord> records, List<String> names) {
        try {
            JSONObject stored = new JSONObject(snapshot);
            for (Iterator<String> keys = stored.keys(); keys.hasNext(); ) {
                FileRecord record = new FileRecord();
                record.fileName = keys.next();
                record.status = stored.optInt(record.fileName);
                records.put(record.fileName, record);
                names.add(record.fileName);
            }
        } catch (JSONException e) {
            // Nothing stored that can be read.
        }
    }

    public void addRecord(String bundleVal, Map<String, FileRecord> records, List<String> names) throws JSONException {
        FileRecord record = new FileRecord(bundleVal);
        records.put(record.fileName, record);
        names.add(record.fileName);
    }
}
