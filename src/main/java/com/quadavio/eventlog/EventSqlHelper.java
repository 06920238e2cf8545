/*
 * Keeps queued events in one SQLite database, with one table per key named log_ plus the key, and
 * each row holding a body and a type. A single shared instance serves every caller. Tables are
 * created on demand by createTable, so the open-helper hooks have nothing to do. Inserts cap a
 * table at 1000 rows by dropping the oldest, and readers fetch the oldest 100 rows and later
 * delete them by id.
 */
package com.quadavio.eventlog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class EventSqlHelper extends SQLiteOpenHelper {

    private final String EVENT_ID = "event_Id";
    private final String EVENT_BODY = "event_body";
    private final String TYPE = "type";
    private final String TABLE_TITLE = "log_";

    /**
     * Reused by every insert. Because insert is synchronized, two inserts cannot overwrite each
     * other's values.
     */
    ContentValues contentValues = new ContentValues();

    private static EventSqlHelper s_Instance;

    public synchronized static EventSqlHelper getInstance(Context context) {
        if (null == s_Instance) {
            s_Instance = new EventSqlHelper(context);
        }
        return s_Instance;
    }

    public EventSqlHelper(Context context) {
        // Version 1 with empty hooks: the schema exists only in createTable.
        super(context, "HGEventLog.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }

    public synchronized void createTable(String appToken) {
        String createTableSql = "CREATE TABLE IF NOT EXISTS " + TABLE_TITLE + appToken + "(" + EVENT_ID + " " + "INTEGER primary key Autoincrement," + EVENT_BODY + " " + "text," + TYPE + " " + "varchar" + " )";
        this.getWritableDatabase().execSQL(createTableSql);
    }

    public synchronized void insert(String appToken, int type, String body) {

        if (type == 0) {
            // Type 0 rows replace each other, so after this insert a table holds at most one of
            // them.
            this.getWritableDatabase().delete(TABLE_TITLE + appToken, "type=?", new String[]{"0"});
        }

        //超过1000条时删除最旧的数据
        if(allCaseNum(appToken) >= 1000) 
        {
            // Trims the table to 999 rows before adding. For example, 1000 rows give limit 1, and
            // the insert brings the count back to 1000.
            String deleteOldDataSql = "delete from " + TABLE_TITLE + appToken + " where event_Id in(select event_Id from " + TABLE_TITLE + appToken + " order by event_Id" + " limit " + (allCaseNum(appToken) - 999) + ")";
            this.getWritableDatabase().execSQL(deleteOldDataSql);
        }

        contentValues.clear();
        contentValues.put(EVENT_BODY, body);
        contentValues.put(TYPE, type);
        this.getWritableDatabase().insert(TABLE_TITLE + appToken, null, contentValues);
    }

    public long allCaseNum(String appToken) {
        String allCaseNumSql = "select count(*) from " + TABLE_TITLE + appToken;
        Cursor cursor = this.getReadableDatabase().rawQuery(allCaseNumSql, null);
        // count(*) always yields one row, so moveToFirst always finds data.
        cursor.moveToFirst();
        long num = cursor.getLong(0);
        cursor.close();
        return num;
    }

    public EventInfo[] getEventInfo(String appToken) {
        // Autoincrement ids grow with insertion order, so this returns the oldest 100 rows first.
        String getDataSql = "select * from " + TABLE_TITLE + appToken + " order by " + EVENT_ID + " limit 100";
        Cursor cursor = this.getReadableDatabase().rawQuery(getDataSql, null);
        // Sized to the rows returned. An empty table yields a zero-length array, because
        // isAfterLast is true at once.
        EventInfo[] eventInfos = new EventInfo[cursor.getCount()];
        int num = 0;
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            int indexId = cursor.getColumnIndex(EVENT_ID);
            int indexBody = cursor.getColumnIndex(EVENT_BODY);
            int indexType = cursor.getColumnIndex(TYPE);
            eventInfos[num++] = new EventInfo(cursor.getLong(indexId), cursor.getString(indexBody), cursor.getInt(indexType));
            cursor.moveToNext();
        }
        cursor.close();
        return eventInfos;
    }

    public void deleteEvent(String appToken, EventInfo[] eventInfos) {
        StringBuilder stringBuffer = new StringBuilder();
        //拼接待删除的事件ID
        for (int i = 0; i < eventInfos.length; i++) {
            if (i != 0) {
                stringBuffer.append(",");
            }
            // Ids are quoted, so ids 3 and 4 give '3','4'. SQLite converts them back to integers
            // to compare with the id column.
            stringBuffer.append("'").append(eventInfos[i].getEventId()).append("'");
        }
        String deleteSql = "delete from " + TABLE_TITLE + appToken + " where " + EVENT_ID + " IN (" + stringBuffer + ")";
        getWritableDatabase().execSQL(deleteSql);
    }

    /**
     * Immutable snapshot of one row. The sender reads only its id and body.
     */
    public class EventInfo {
        private final long eventId;
        private final String eventBody;
        private final int type;

        public EventInfo(long id, String body, int type) {
            this.eventId = id;
            this.eventBody = body;
            this.type = type;
        }

        public int getType() {
            return type;
        }

        public String getEventBody() {
            return eventBody;
        }

        public long getEventId() {
            return eventId;
        }
    }
}
