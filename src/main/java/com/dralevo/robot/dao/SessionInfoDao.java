/*
 * Maps SessionInfo objects to rows of the SESSION_INFO SQLite table for greenDAO, keyed by the
 * text sessionId. createTable and dropTable manage the schema. On writes greenDAO calls a
 * bindValues variant to fill statement slots 1 to 17. On reads, readKey, readEntity or the
 * in-place readEntity take columns 0 to 16 from a cursor, starting at an offset the caller gives.
 * The order in Properties, the CREATE statement, the bind slots and the cursor reads must all
 * agree, so adding or moving a column means changing all four.
 */
package com.dralevo.robot.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dralevo.robot.entity.SessionInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * The key type is String, so greenDAO's load and delete by key take a sessionId.
 */
public class SessionInfoDao extends AbstractDao<SessionInfo, String> {

    /**
     * greenDAO's DaoConfig reads this field and the Properties class by reflection, so their names
     * must not change; the SQL literals below repeat the table name rather than reading this
     * constant.
     */
    public static final String TABLENAME = "SESSION_INFO";

    /**
     * Each Property holds the column ordinal, Java type, field name, primary-key flag and column
     * name. The ordinal is the cursor offset used in readEntity, and the bind slot is the ordinal
     * plus one: SessionId (ordinal 0) binds at slot 1 and SessionName (ordinal 16) at slot 17.
     */
    public static class Properties {
        /**
         * Only SessionId is marked as the primary key, matching the TEXT PRIMARY KEY column in
         * createTable.
         */
        public final static Property SessionId = new Property(0, String.class, "sessionId", true, "sessionId");
        public final static Property M_sessionId = new Property(1, String.class, "m_sessionId", false, "m_sessionId");
        public final static Property Draft = new Property(2, String.class, "draft", false, "draft");
        public final static Property SessionType = new Property(3, int.class, "sessionType", false, "sessionType");
        public final static Property TopTime = new Property(4, long.class, "topTime", false, "topTime");
        public final static Property Nick = new Property(5, String.class, "nick", false, "nick");
        public final static Property Avatar = new Property(6, String.class, "avatar", false, "avatar");
        public final static Property Time = new Property(7, long.class, "time", false, "time");
        public final static Property Invalid = new Property(8, int.class, "invalid", false, "invalid");
        public final static Property Content = new Property(9, String.class, "content", false, "content");
        public final static Property Member_count = new Property(10, int.class, "member_count", false, "member_count");
        public final static Property TransState = new Property(11, int.class, "transState", false, "transState");
        public final static Property TextState = new Property(12, int.class, "textState", false, "textState");
        public final static Property Unread_count = new Property(13, int.class, "unread_count", false, "unread_count");
        public final static Property Ignore = new Property(14, int.class, "ignore", false, "ignore");
        public final static Property UnreadFlag = new Property(15, int.class, "unreadFlag", false, "unreadFlag");
        public final static Property SessionName = new Property(16, String.class, "sessionName", false, "sessionName");
    }


    /**
     * Builds a DAO with no session; DaoSession uses the two-argument form below.
     */
    public SessionInfoDao(DaoConfig config) {
        super(config);
    }

    public SessionInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it on
        // a database that already has the table does nothing instead of failing. int and long
        // fields become INTEGER NOT NULL columns, while String fields other than the key are plain
        // TEXT that may hold NULL.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"SESSION_INFO\" (" +
                "\"sessionId\" TEXT PRIMARY KEY NOT NULL ," + // 0: sessionId
                "\"m_sessionId\" TEXT," + // 1: m_sessionId
                "\"draft\" TEXT," + // 2: draft
                "\"sessionType\" INTEGER NOT NULL ," + // 3: sessionType
                "\"topTime\" INTEGER NOT NULL ," + // 4: topTime
                "\"nick\" TEXT," + // 5: nick
                "\"avatar\" TEXT," + // 6: avatar
                "\"time\" INTEGER NOT NULL ," + // 7: time
                "\"invalid\" INTEGER NOT NULL ," + // 8: invalid
                "\"content\" TEXT," + // 9: content
                "\"member_count\" INTEGER NOT NULL ," + // 10: member_count
                "\"transState\" INTEGER NOT NULL ," + // 11: transState
                "\"textState\" INTEGER NOT NULL ," + // 12: textState
                "\"unread_count\" INTEGER NOT NULL ," + // 13: unread_count
                "\"ignore\" INTEGER NOT NULL ," + // 14: ignore
                "\"unreadFlag\" INTEGER NOT NULL ," + // 15: unreadFlag
                "\"sessionName\" TEXT);"); // 16: sessionName
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, SQLite raises an error if the table is absent; with true the drop
        // does nothing in that case.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SESSION_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SessionInfo entity) {
        // Bindings are cleared first so that a slot skipped below for a null String binds as SQL
        // NULL instead of keeping a value bound earlier.
        stmt.clearBindings();

        String sessionId = entity.getSessionId();
        if (sessionId != null) {
            // A null sessionId leaves slot 1 as NULL, which the NOT NULL primary key column
            // rejects on insert.
            stmt.bindString(1, sessionId);
        }

        String m_sessionId = entity.getM_sessionId();
        if (m_sessionId != null) {
            stmt.bindString(2, m_sessionId);
        }

        String draft = entity.getDraft();
        if (draft != null) {
            stmt.bindString(3, draft);
        }
        // Primitive fields are always bound, so an unset field is stored as 0 rather than NULL,
        // matching their NOT NULL columns.
        stmt.bindLong(4, entity.getSessionType());
        stmt.bindLong(5, entity.getTopTime());

        String nick = entity.getNick();
        if (nick != null) {
            stmt.bindString(6, nick);
        }

        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(7, avatar);
        }
        stmt.bindLong(8, entity.getTime());
        stmt.bindLong(9, entity.getInvalid());

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(10, content);
        }
        stmt.bindLong(11, entity.getMember_count());
        stmt.bindLong(12, entity.getTransState());
        stmt.bindLong(13, entity.getTextState());
        stmt.bindLong(14, entity.getUnread_count());
        stmt.bindLong(15, entity.getIgnore());
        stmt.bindLong(16, entity.getUnreadFlag());

        String sessionName = entity.getSessionName();
        if (sessionName != null) {
            // sessionName takes the last slot, 17, for column ordinal 16.
            stmt.bindString(17, sessionName);
        }
    }

    /**
     * Uses the same slot mapping as the DatabaseStatement version above, for greenDAO paths that
     * hand over a platform SQLiteStatement; the two methods must be changed together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, SessionInfo entity) {
        stmt.clearBindings();

        String sessionId = entity.getSessionId();
        if (sessionId != null) {
            stmt.bindString(1, sessionId);
        }

        String m_sessionId = entity.getM_sessionId();
        if (m_sessionId != null) {
            stmt.bindString(2, m_sessionId);
        }

        String draft = entity.getDraft();
        if (draft != null) {
            stmt.bindString(3, draft);
        }
        stmt.bindLong(4, entity.getSessionType());
        stmt.bindLong(5, entity.getTopTime());

        String nick = entity.getNick();
        if (nick != null) {
            stmt.bindString(6, nick);
        }

        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(7, avatar);
        }
        stmt.bindLong(8, entity.getTime());
        stmt.bindLong(9, entity.getInvalid());

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(10, content);
        }
        stmt.bindLong(11, entity.getMember_count());
        stmt.bindLong(12, entity.getTransState());
        stmt.bindLong(13, entity.getTextState());
        stmt.bindLong(14, entity.getUnread_count());
        stmt.bindLong(15, entity.getIgnore());
        stmt.bindLong(16, entity.getUnreadFlag());

        String sessionName = entity.getSessionName();
        if (sessionName != null) {
            stmt.bindString(17, sessionName);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads the key from the first column of this entity's block; an offset above 0 lets the
        // entity's columns start partway through a wider row.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public SessionInfo readEntity(Cursor cursor, int offset) {
        // Builds a new object through the all-fields constructor, whose argument order must match
        // the column order; with offset 3, for example, sessionType comes from cursor column 6.
        // INTEGER columns are read without an isNull check because createTable declares them NOT
        // NULL.
        SessionInfo entity = new SessionInfo( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // sessionId
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // m_sessionId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // draft
                cursor.getInt(offset + 3), // sessionType
                cursor.getLong(offset + 4), // topTime
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // nick
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // avatar
                cursor.getLong(offset + 7), // time
                cursor.getInt(offset + 8), // invalid
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // content
                cursor.getInt(offset + 10), // member_count
                cursor.getInt(offset + 11), // transState
                cursor.getInt(offset + 12), // textState
                cursor.getInt(offset + 13), // unread_count
                cursor.getInt(offset + 14), // ignore
                cursor.getInt(offset + 15), // unreadFlag
                cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16) // sessionName
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, SessionInfo entity, int offset) {
        // Overwrites every field of an existing object in place instead of creating a new one. A
        // NULL String column sets the field to null.
        entity.setSessionId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setM_sessionId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDraft(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSessionType(cursor.getInt(offset + 3));
        entity.setTopTime(cursor.getLong(offset + 4));
        entity.setNick(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAvatar(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTime(cursor.getLong(offset + 7));
        entity.setInvalid(cursor.getInt(offset + 8));
        entity.setContent(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setMember_count(cursor.getInt(offset + 10));
        entity.setTransState(cursor.getInt(offset + 11));
        entity.setTextState(cursor.getInt(offset + 12));
        entity.setUnread_count(cursor.getInt(offset + 13));
        entity.setIgnore(cursor.getInt(offset + 14));
        entity.setUnreadFlag(cursor.getInt(offset + 15));
        entity.setSessionName(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
    }

    @Override
    protected final String updateKeyAfterInsert(SessionInfo entity, long rowId) {
        // The key is the text sessionId the caller supplied, not the SQLite rowId, so rowId is
        // ignored and the key comes back unchanged.
        return entity.getSessionId();
    }

    /**
     * @inheritdoc
     */
    @Override
    public String getKey(SessionInfo entity) {
        // Returns null for a null entity instead of throwing.
        if (entity != null) {
            return entity.getSessionId();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public boolean hasKey(SessionInfo entity) {
        // An entity counts as keyed as soon as sessionId is not null.
        return entity.getSessionId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows greenDAO update calls on SessionInfo, which match rows by the sessionId key.
        return true;
    }

}
