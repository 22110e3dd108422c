/*
 * Keeps game settings and progress in one record of a record store and writes them as a fixed
 * sequence of data-stream fields. The constructor sets defaults and then calls load. If load
 * reports failure, the constructor appends a new record of those defaults and remembers its id.
 * save later overwrites the record with that id, so load or the constructor must have set recordId
 * first. Any field added must be written and read at the same position in all three places.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class Settings
{
    public int savedGame;
    private int maxScore;
    public int level;
    public int score;
    public int health;
    public boolean musicOn;
    public int difficulty;
    public String playerName;
    private int unlockedLevel;
    public boolean soundOn;
    public int weapon;
    public int ammo;
    public int missiles;
    public int lasers;
    /**
     * Holds the id of the record that save overwrites; it is set by load or by the constructor's
     * first write.
     */
    private int  recordId;
    private String storeName;

    public Settings()
    {
        savedGame = 0;
        maxScore = 0;
        musicOn = true;
        level = 1;
        score = 0;
        health = 0;
        difficulty = 0;
        playerName = "xxx";
        unlockedLevel = 0;
        soundOn = false;
        weapon = 0;
        ammo = 50;
        missiles = 0;
        lasers = 0;

        storeName = "s10.css";

        // When load fails, including when the store is empty, a fresh record is appended, so a
        // later save has a record to overwrite.
        if (!load())
        {
            RecordStore store = null;
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buffer);
            int id = 0;

            try
            {
                store = RecordStore.openRecordStore(storeName, true);
            }
            catch (RecordStoreException ex)
            {
                System.out.println(ex);
                ex.printStackTrace();
            }

            try
            {
                // The next id is read before addRecord, so it equals the id that the following
                // addRecord assigns.
                id = store.getNextRecordID();
            }
            catch (RecordStoreException ex)
            {
                System.out.println(ex);
                ex.printStackTrace();
            }

            recordId = id;

            try
            {
                // The field order here must match load and save exactly: ints and booleans take
                // fixed widths, and playerName is a length-prefixed UTF string in the middle.
                out.writeInt(savedGame);
                out.writeInt(maxScore);
                out.writeInt(level);
                out.writeInt(score);
                out.writeInt(health);
                out.writeBoolean(musicOn);
                out.writeInt(difficulty);
                out.writeUTF(playerName);
                out.writeInt(unlockedLevel);
                out.writeBoolean(soundOn);
                out.writeInt(weapon);
                out.writeInt(ammo);
                out.writeInt(missiles);
                out.writeInt(lasers);

                out.flush();
            }
            catch (IOException ex)
            {
                System.out.println(ex);
                ex.printStackTrace();
            }

            byte[] record = buffer.toByteArray();

            try
            {
                store.addRecord(record, 0, record.length);
                // Resetting the buffer only empties it after the bytes have been copied into the
                // record.
                buffer.reset();
            }
            catch (RecordStoreException ex)
            {
                System.out.println(ex);
                ex.printStackTrace();
            }

            try
            {
                store.closeRecordStore();
            }
            catch (RecordStoreException ex)
            {
                System.out.println(ex);
                ex.printStackTrace();
            }
        }
    }

    /**
     * Reads every record in the store and returns true only if each step succeeded. The fields and
     * recordId therefore end up holding the last record the enumeration returns.
     */
    private boolean load()
    {
        RecordStore recordStore = null;
        RecordEnumeration re = null;
        boolean result = true;
        int numRecords = 0;

        try
        {
            recordStore = RecordStore.openRecordStore(storeName, true);
        }
        catch (RecordStoreException ex)
        {
            System.out.println(ex);
            ex.printStackTrace();
            result = false;
        }

        try
        {
            numRecords = recordStore.getNumRecords();
        }
        catch (RecordStoreException ex)
        {
            System.out.println(ex);
            ex.printStackTrace();
        }

        // An empty store counts as failure, which makes the constructor write the default record.
        if (numRecords > 0)
        {
            try
            {
                re = recordStore.enumerateRecords(null, null, false);
            }
            catch (RecordStoreException ex)
            {
                System.out.println(ex);
                ex.printStackTrace();
                result = false;
            }

            try
            {
                while (re.hasNextElement())
                {
                    int id = re.nextRecordId();
                    byte[] data = recordStore.getRecord(id);
                    ByteArrayInputStream buffer = new ByteArrayInputStream(data);
                    DataInputStream din = new DataInputStream(buffer);

                    // A record shorter than the full layout throws EOFException partway through.
                    // Fields read before that point keep their new values and the rest keep their
                    // defaults, and load returns false.
                    try
                    {
                        // recordId is set before parsing, so even a truncated record becomes the
                        // one that save overwrites.
                        recordId = id;

                        savedGame = din.readInt();
                        maxScore = din.readInt();
                        level = din.readInt();
                        score = din.readInt();
                        health = din.readInt();
                        musicOn = din.readBoolean();
                        difficulty = din.readInt();
                        playerName = din.readUTF();
                        unlockedLevel = din.readInt();
                        soundOn = din.readBoolean();
                        weapon = din.readInt();
                        ammo = din.readInt();
                        missiles = din.readInt();
                        lasers = din.readInt();
                    }
                    catch (EOFException ex)
                    {
                        System.out.println(ex);
                        ex.printStackTrace();
                        result = false;
                    }
                }
            }
            catch (RecordStoreException ex)
            {
                System.out.println(ex);
                ex.printStackTrace();
                result = false;
            }
            catch (IOException ex)
            {
                System.out.println(ex);
                ex.printStackTrace();
                result = false;
            }
        }
        else
        {
            result = false;
        }

        try
        {
            recordStore.closeRecordStore();
        }
        catch (RecordStoreException ex)
        {
            System.out.println(ex);
            ex.printStackTrace();
            // A failure to close also turns the result false, even if reading succeeded.
            result = false;
        }

        return result;
    }

    /**
     * Serializes all fields in the layout load expects and replaces the record at recordId in
     * place, keeping the store at one record.
     */
    public final void save()
    {
        int id = recordId;
        RecordStore store = null;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);

        try
        {
            store = RecordStore.openRecordStore(storeName, true);
        }
        catch (RecordStoreException ex)
        {
            System.out.println(ex);
            ex.printStackTrace();
        }

        try
        {
            out.writeInt(savedGame);
            out.writeInt(maxScore);
            out.writeInt(level);
            out.writeInt(score);
            out.writeInt(health);
            out.writeBoolean(musicOn);
            out.writeInt(difficulty);
            out.writeUTF(playerName);
            out.writeInt(unlockedLevel);
            out.writeBoolean(soundOn);
            out.writeInt(weapon);
            out.writeInt(ammo);
            out.writeInt(missiles);
            out.writeInt(lasers);

            out.flush();
        }
        catch (IOException ex)
        {
            System.out.println(ex);
            ex.printStackTrace();
        }

        byte[] record = buffer.toByteArray();

        try
        {
            // setRecord replaces the data under an existing id, so recordId must point to a record
            // that still exists in the store.
            store.setRecord(id, record, 0, record.length);
            buffer.reset();
        }
        catch (RecordStoreException ex)
        {
            System.out.println(ex);
            ex.printStackTrace();
        }

        try
        {
            store.closeRecordStore();
        }
        catch (RecordStoreException ex)
        {
            System.out.println(ex);
            ex.printStackTrace();
        }
    }
}
