/*
 * Builds SQL that writes the given identity hash into room_master_table row 42, replacing any
 * existing row.
 */
package app.room.statement;

public abstract class RoomMasterTableSql {
    public static String buildMasterTableInsert(String identityHash) {
        return "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + identityHash + "')";
    }
}
