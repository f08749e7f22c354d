/*
 * Maps AppNode to the two-column APP_NODE table for greenDAO. createTable and dropTable run the
 * schema SQL, the two bindValues copy an entity into an insert or update statement, and readKey
 * and the readEntity pair turn a cursor row back into an entity. All of them share one column
 * order: nodeId is column 0 (the _id key) and nodeIdStr is column 1.
 */
package com.galnotra.changepriceandprint3.zerotierfix.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "APP_NODE" (in the form greenDAO's generator writes it).
 */
public class AppNodeDao extends AbstractDao<AppNode, Long> {

    public static final String TABLENAME = "APP_NODE";

    /**
     * Properties of entity AppNode.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the ordinal. It must match the cursor offsets read below and the
         * column order of CREATE TABLE, and "_id" as the column name makes nodeId the key.
         */
        public final static Property NodeId = new Property(0, Long.class, "nodeId", true, "_id");
        public final static Property NodeIdStr = new Property(1, String.class, "nodeIdStr", false, "NODE_ID_STR");
    }

    public AppNodeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false, as the open helper's onCreate passes it, the statement fails
        // when the table is already there.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"APP_NODE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: nodeId
                "\"NODE_ID_STR\" TEXT);"); // 1: nodeIdStr
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"APP_NODE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AppNode entity) {
        // Clearing first means a null field goes in as SQL NULL, not as a value left from an
        // earlier entity on the same statement. Statement parameters start at 1 and cursor columns
        // at 0, so nodeId is bound at 1 and read at offset 0.
        stmt.clearBindings();
        Long nodeId = entity.getNodeId();
        // A null nodeId leaves _id unbound, so SQLite assigns the next row id. A set nodeId, such
        // as the random address ZeroTierNode makes, is stored as the key itself.
        if (nodeId != null) {
            stmt.bindLong(1, nodeId);
        }
        String nodeIdStr = entity.getNodeIdStr();
        if (nodeIdStr != null) {
            stmt.bindString(2, nodeIdStr);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, AppNode entity) {
        stmt.clearBindings();
        Long nodeId = entity.getNodeId();
        if (nodeId != null) {
            stmt.bindLong(1, nodeId);
        }
        String nodeIdStr = entity.getNodeIdStr();
        if (nodeIdStr != null) {
            stmt.bindString(2, nodeIdStr);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row; with offset 0 the key is
        // column 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public AppNode readEntity(Cursor cursor, int offset) {
        AppNode entity = new AppNode( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // nodeId
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // nodeIdStr
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, AppNode entity, int offset) {
        entity.setNodeId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setNodeIdStr(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    protected final Long updateKeyAfterInsert(AppNode entity, long rowId) {
        // _id is an INTEGER PRIMARY KEY, so SQLite's row id is the key, and an entity inserted
        // with an explicit address gets that same value back here.
        entity.setNodeId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(AppNode entity) {
        if (entity != null) {
            return entity.getNodeId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AppNode entity) {
        // True when the entity already carries a key before insert, as the node that ZeroTierNode
        // builds does.
        return entity.getNodeId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
