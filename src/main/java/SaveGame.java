/*
 * Keeps one UTF-8 string as record 1 of the record store named by STORE_NAME, creating the store
 * on first use. Each method opens the store, acts, and closes it in finally, so no handle outlives
 * a call. Failures are printed and swallowed, and a failed read gives null.
 */
import javax.microedition.rms.RecordStore;

/**
 * Keeps the saved top-score string in the MIDlet's record store, as its first record.
 */
public class SaveGame
{
    private static final String STORE_NAME = "CareBearsinPairs";

    /**
     * Returns the saved top-score string, or null when nothing has been saved yet.
     */
    public static String getGameData()
    {
        RecordStore rs = null;
        try
        {
            rs = RecordStore.openRecordStore(STORE_NAME, true);
            if (rs.getNumRecords() == 0)
            {
                return null;
            }
            // RMS numbers records from 1, and saveGame adds only into an empty store, so ID 1 is
            // that record.
            return new String(rs.getRecord(1), "UTF-8");
        }
        catch (Exception e)
        {
            System.out.println("Cannot read the saved scores " + e);
            return null;
        }
        finally
        {
            try { if (rs != null) rs.closeRecordStore(); } catch (Exception e) { }
        }
    }

    public static void saveGame(String data)
    {
        RecordStore rs = null;
        try
        {
            rs = RecordStore.openRecordStore(STORE_NAME, true);
            byte[] bytes = data.getBytes("UTF-8");
            // The first save adds the record; later saves overwrite it in place.
            if (rs.getNumRecords() == 0)
            {
                rs.addRecord(bytes, 0, bytes.length);
            }
            else
            {
                rs.setRecord(1, bytes, 0, bytes.length);
            }
        }
        catch (Exception e)
        {
            System.out.println("Cannot save the scores " + e);
        }
        finally
        {
            try { if (rs != null) rs.closeRecordStore(); } catch (Exception e) { }
        }
    }
}
