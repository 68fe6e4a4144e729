/*
 * Keeps stations in one SQLite table and returns them as Station objects in insertion order,
 * either all of them or only the favourites. Stations are inserted in bulk; after that, only their
 * favourite flag changes, matched by name.
 */
package radio.online.stations.player.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import radio.online.stations.player.core.model.Station;

import java.util.ArrayList;
import java.util.List;

public class StationDatabase extends SQLiteOpenHelper {

    public StationDatabase(Context context) {
        // Version 1 with an empty onUpgrade: the table is created but never migrated.
        super(context, "stations.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT ids grow with each insert, and the queries sort by them. The favourite
        // column starts at 0 when no value is given.
        db.execSQL("CREATE TABLE station (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, icon_id TEXT,"
                + " url_address TEXT, favourite REAL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // Rows keep the list's order through their ids.
    public void addStations(List<Station> stations) {
        SQLiteDatabase db = getWritableDatabase();
        // One transaction covers the whole list, so the inserts commit together. If one throws,
        // endTransaction runs without setTransactionSuccessful and rolls them all back.
        db.beginTransaction();
        try {
            for (Station station : stations) {
                ContentValues values = new ContentValues();
                values.put("name", station.name);
                values.put("icon_id", station.iconId);
                values.put("url_address", station.urlAddress);
                values.put("favourite", station.favourite);
                db.insert("station", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public List<Station> getAllStations() {
        return queryStations(null, null);
    }

    public List<Station> getFavouriteStations() {
        // The argument is bound as text. Compared with the REAL column, it is taken as the number
        // 1.0, so only flags set to 1.0 match.
        return queryStations("favourite = ?", new String[] {"1.0"});
    }

    // Only the favourite flag is written, to the row with the station's name: the stations whose
    // flags are restored after a rebuild may carry an older icon id or address than the new row.
    public void updateStation(Station station) {
        ContentValues values = new ContentValues();
        values.put("favourite", station.favourite);
        // Every row with that name gets the new flag; a name with no matching row changes nothing.
        getWritableDatabase().update("station", values, "name = ?", new String[] {station.name});
    }

    private List<Station> queryStations(String selection, String[] selectionArgs) {
        List<Station> stations = new ArrayList<>();
        // The column order here fixes the cursor indexes 0 to 3 read below. Ordering by id returns
        // rows in the order they were added.
        Cursor cursor = getReadableDatabase().query("station", new String[] {"name", "icon_id", "url_address", "favourite"},
                selection, selectionArgs, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                Station station = new Station(cursor.getString(0), cursor.getString(1), cursor.getString(2));
                station.favourite = cursor.getFloat(3);
                stations.add(station);
            }
        } finally {
            // Closed in finally so that a failed read does not leak the cursor. An empty table
            // gives an empty list.
            cursor.close();
        }
        return stations;
    }
}
