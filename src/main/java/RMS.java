/*
 * Keeps a small string-keyed settings table in memory and mirrors it to one record store. Keys are
 * lowercased and held in variables, with their byte values at the same index in values; put adds
 * or replaces an entry, and the get methods look it up by key. load fills the table from the store
 * through put, and save writes it back, so values set with put persist only after save. In the
 * store each entry takes two consecutive records, key then value, in table order.
 */
import java.util.Vector;

import javax.microedition.rms.RecordStore;

public class RMS {
    
    private static String id = "Worms.7650";
    /**
     * Parallel to values: index i in both belongs to one entry.
     */
    private static Vector variables = new Vector();
    private static Vector values = new Vector();
    
    private static boolean exist(){
        String[] _list = RecordStore.listRecordStores();
        if (_list == null) return false;
        for (int i = 0; i < _list.length; i++) {
            if (id.equals(_list[i]))
                return true;
        }
        return false;
    }
    
    /**
     * Returns false when the store does not exist yet or reading fails; entries read are merged
     * through put, replacing values of the same keys.
     */
    public static boolean load(){
        if (!exist()){
            return false;
        }
        
        RecordStore _db;
        
        try {
            _db = RecordStore.openRecordStore(id, true);
            int _count = _db.getNumRecords();
            
            // Record IDs start at 1, so pair i sits at IDs 2i+1 (key) and 2i+2 (value); an odd
            // last record is ignored.
            for (int i = 0; i < _count/2; i++){
                put(new String(_db.getRecord(2*i+0+1)), _db.getRecord(2*i+1+1));
            }            
            
            _db.closeRecordStore();            
        } catch (Exception e){
            return false;
        }        
        
        return true;        
    }

    public static void save() {
        RecordStore _db = null;
        
        try {
            _db = RecordStore.openRecordStore(id, true);
            int _count = _db.getNumRecords();
            
            // Existing pairs are overwritten in table order, entry i at IDs 2i+1 and 2i+2, the
            // same order load rebuilt them in.
            for (int i = 0; i < _count/2; i++){
                byte[] _key = ((String)variables.elementAt(i)).getBytes();
                byte[] _val = ((byte[])values.elementAt(i));
                _db.setRecord(2*i+0+1, _key, 0, _key.length);
                _db.setRecord(2*i+1+1, _val, 0, _val.length);
            }
            
            /* Each stored variable takes two records (key, value).*/
            for (int i = 0; i < variables.size() - _count/2; i++){
                // Entries beyond the stored pairs are appended, each key record followed directly
                // by its value record.
                byte[] _key = ((String)variables.elementAt(i+_count/2)).getBytes();
                byte[] _val = ((byte[])values.elementAt(i+_count/2));
                _db.addRecord(_key, 0, _key.length);
                _db.addRecord(_val, 0, _val.length);
            }
            
            _db.closeRecordStore();
        } catch (Exception e){
            System.out.println(e);
            // Tries to close the store after a failure; if the open itself failed, _db is null and
            // the inner catch absorbs the result.
            try {
                _db.closeRecordStore();
            } catch (Exception f){
            }
            return;
        }
    }
    
    public static byte[] getAsData(String key){
        // Lookup ignores case because put lowercases keys the same way; the scan is linear.
        key = key.toLowerCase();
        for (int i = 0; i < variables.size(); i++){
            if (((String)variables.elementAt(i)).equals(key)){
                return (byte[])values.elementAt(i);
            }
        }        
        return null;
    }
    
    public static String getAsString(String key){
        byte[] _data = getAsData(key);
        if (_data != null)
            return new String(_data);
        else
            return null;
    }
    
    /**
     * Returns 0 for a missing key and for a failed check alike, the same result as a stored zero.
     */
    public static int getAsInteger(String key){
        byte[] _data = getAsData(key);
        if (_data != null){
            // Bytes are turned into 0..255 before shifting and checking.
            int _a = (_data[0] < 0 ? _data[0] + 256 : _data[0]);
            int _b = (_data[1] < 0 ? _data[1] + 256 : _data[1]);
            int _c = (_data[2] < 0 ? _data[2] + 256 : _data[2]);
            int _d = (_data[3] < 0 ? _data[3] + 256 : _data[3]);
            // The stored check byte must equal the nibble sum put computed; e.g. 258, stored as
            // 0,0,1,2, has check 15+64+31+13 = 123.
            if ((15 - (_a & 0x0F)) + 
                (64 - (_b & 0x0F)) + 
                (32 - (_c & 0x0F)) +
                (15 - (_d & 0x0F)) != (_data[4] < 0 ? _data[4] + 256 : _data[4])){
                System.out.println("CRC-fail in variable \'" + key + "\'");
                return 0;
            } else
                return (_a << 24) + (_b << 16) + (_c << 8) + (_d << 0);
        } else {
            System.out.println(key);
            return 0;
        }
    }
    
    public static void put(String key, String val){
        put(key, val.getBytes());
    }
    
    public static void put(String key, int val){
        // Big-endian split: 258 becomes 0, 0, 1, 2.
        int _a = val >> 24 & 0xFF;
        int _b = val >> 16 & 0xFF;
        int _c = val >> 8 & 0xFF;
        int _d = val >> 0 & 0xFF;

        // The fifth byte is the check value; its sum lies in 66..126, so the & 0xFF never changes
        // it.
        put(key, (new byte[] { 
            (byte)_a, 
            (byte)_b, 
            (byte)_c, 
            (byte)_d, 
            (byte)((15 - ( _a & 0x0F)) +
                (64 - ( _b & 0x0F)) + 
                (32 - ( _c & 0x0F)) + 
                (15 - ( _d & 0x0F)) & 0xFF) }));        
    }
    
    /**
     * Replaces the value of an existing lowercased key, otherwise appends a new entry at the end,
     * where save will also place it.
     */
    public static void put(String key, byte[] val){
        key = key.toLowerCase();
        for (int i = 0; i < variables.size(); i++){
            if (((String)variables.elementAt(i)).equals(key)){
                values.setElementAt(val, i);
                return;
            }
        }
        
        variables.addElement(key);
        values.addElement(val);
    }
}
