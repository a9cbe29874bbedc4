/*
 * Room database implementation for four tables. createOpenHelper wires a RoomOpenHelper whose
 * delegate creates, drops and validates the version 1 schema, and whose onOpen stores the database
 * and starts invalidation tracking. clearAllTables empties the tables in one transaction, and
 * myDao lazily builds one DAO bound to this database. Table, column and index definitions in
 * createAllTables must stay identical to the expected TableInfo in validateMigration, or
 * validation after a migration throws.
 */
package com.zennorel.youfloattube.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings({"unchecked", "deprecation"})
public class MyDatabase_Impl extends MyDatabase {
  // Written once under the lock in myDao; volatile so a thread taking the unsynchronized fast path
  // sees a fully built DAO.
  private volatile MyDao _myDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 1 is the schema version. The first hash passed after the delegate is the same value
    // written into room_master_table below, and the open helper compares the stored hash with the
    // expected one.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `VideoDetails` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id` TEXT NOT NULL, `title` TEXT NOT NULL, `thumbnail` TEXT NOT NULL, `duration` TEXT NOT NULL, `channelName` TEXT NOT NULL)");
        // Unique index on id, so a second row with the same id string violates it; _id stays the
        // autoincrement key.
        _db.execSQL("CREATE UNIQUE INDEX `index_VideoDetails_id` ON `VideoDetails` (`id`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PlaylistDetails` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id` TEXT NOT NULL, `title` TEXT NOT NULL)");
        _db.execSQL("CREATE UNIQUE INDEX `index_PlaylistDetails_id` ON `PlaylistDetails` (`id`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `RecentlyPlayed` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id` TEXT NOT NULL, `title` TEXT NOT NULL, `thumbnail` TEXT NOT NULL, `duration` TEXT NOT NULL, `channelName` TEXT NOT NULL)");
        _db.execSQL("CREATE UNIQUE INDEX `index_RecentlyPlayed_id` ON `RecentlyPlayed` (`id`)");
        // No index here, so the same playlistId and videoId pair can be stored more than once.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PlaylistVideo` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `playlistId` TEXT NOT NULL, `videoId` TEXT NOT NULL)");
        // Bookkeeping table that holds the schema hash in one fixed row; INSERT OR REPLACE keeps
        // it at one row if run again.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"6d81c22fde7f00e43b1cf1c674f0356c\")");
      }

      // Drops only the four entity tables; room_master_table stays and is rewritten by
      // createAllTables.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `VideoDetails`");
        _db.execSQL("DROP TABLE IF EXISTS `PlaylistDetails`");
        _db.execSQL("DROP TABLE IF EXISTS `RecentlyPlayed`");
        _db.execSQL("DROP TABLE IF EXISTS `PlaylistVideo`");
      }

      // Runs after the tables are created for a new file; each callback in mCallbacks, if any were
      // set, gets the same handle.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Keeps the open handle on this database before the tracker is set up on it and the
        // callbacks are told.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Builds the expected TableInfo for each table, reads the real one with TableInfo.read, and
      // throws on the first mismatch with both shown. The tables are checked in the order
      // VideoDetails, PlaylistDetails, RecentlyPlayed, PlaylistVideo.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsVideoDetails = new HashMap<String, TableInfo.Column>(6);
        // Column arguments are name, type affinity, not-null and primary-key position: _id is
        // position 1 of a one-column key, and 0 marks every other column as outside the key.
        _columnsVideoDetails.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1));
        _columnsVideoDetails.put("id", new TableInfo.Column("id", "TEXT", true, 0));
        _columnsVideoDetails.put("title", new TableInfo.Column("title", "TEXT", true, 0));
        _columnsVideoDetails.put("thumbnail", new TableInfo.Column("thumbnail", "TEXT", true, 0));
        _columnsVideoDetails.put("duration", new TableInfo.Column("duration", "TEXT", true, 0));
        _columnsVideoDetails.put("channelName", new TableInfo.Column("channelName", "TEXT", true, 0));
        // Empty set: no foreign keys are declared, so any found on the real table is a mismatch.
        final HashSet<TableInfo.ForeignKey> _foreignKeysVideoDetails = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVideoDetails = new HashSet<TableInfo.Index>(1);
        // The expected index must have this exact name, be unique and cover only id, matching the
        // CREATE UNIQUE INDEX in createAllTables.
        _indicesVideoDetails.add(new TableInfo.Index("index_VideoDetails_id", true, Arrays.asList("id")));
        final TableInfo _infoVideoDetails = new TableInfo("VideoDetails", _columnsVideoDetails, _foreignKeysVideoDetails, _indicesVideoDetails);
        final TableInfo _existingVideoDetails = TableInfo.read(_db, "VideoDetails");
        // A change in any column's name, affinity, nullability or key position, or in the keys or
        // indices, makes equals false.
        if (! _infoVideoDetails.equals(_existingVideoDetails)) {
          throw new IllegalStateException("Migration didn't properly handle VideoDetails(com.zennorel.youfloattube.database.VideoDetails).\n"
                  + " Expected:\n" + _infoVideoDetails + "\n"
                  + " Found:\n" + _existingVideoDetails);
        }
        final HashMap<String, TableInfo.Column> _columnsPlaylistDetails = new HashMap<String, TableInfo.Column>(3);
        _columnsPlaylistDetails.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1));
        _columnsPlaylistDetails.put("id", new TableInfo.Column("id", "TEXT", true, 0));
        _columnsPlaylistDetails.put("title", new TableInfo.Column("title", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPlaylistDetails = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPlaylistDetails = new HashSet<TableInfo.Index>(1);
        _indicesPlaylistDetails.add(new TableInfo.Index("index_PlaylistDetails_id", true, Arrays.asList("id")));
        final TableInfo _infoPlaylistDetails = new TableInfo("PlaylistDetails", _columnsPlaylistDetails, _foreignKeysPlaylistDetails, _indicesPlaylistDetails);
        final TableInfo _existingPlaylistDetails = TableInfo.read(_db, "PlaylistDetails");
        if (! _infoPlaylistDetails.equals(_existingPlaylistDetails)) {
          throw new IllegalStateException("Migration didn't properly handle PlaylistDetails(com.zennorel.youfloattube.database.PlaylistDetails).\n"
                  + " Expected:\n" + _infoPlaylistDetails + "\n"
                  + " Found:\n" + _existingPlaylistDetails);
        }
        final HashMap<String, TableInfo.Column> _columnsRecentlyPlayed = new HashMap<String, TableInfo.Column>(6);
        _columnsRecentlyPlayed.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1));
        _columnsRecentlyPlayed.put("id", new TableInfo.Column("id", "TEXT", true, 0));
        _columnsRecentlyPlayed.put("title", new TableInfo.Column("title", "TEXT", true, 0));
        _columnsRecentlyPlayed.put("thumbnail", new TableInfo.Column("thumbnail", "TEXT", true, 0));
        _columnsRecentlyPlayed.put("duration", new TableInfo.Column("duration", "TEXT", true, 0));
        _columnsRecentlyPlayed.put("channelName", new TableInfo.Column("channelName", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRecentlyPlayed = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRecentlyPlayed = new HashSet<TableInfo.Index>(1);
        _indicesRecentlyPlayed.add(new TableInfo.Index("index_RecentlyPlayed_id", true, Arrays.asList("id")));
        final TableInfo _infoRecentlyPlayed = new TableInfo("RecentlyPlayed", _columnsRecentlyPlayed, _foreignKeysRecentlyPlayed, _indicesRecentlyPlayed);
        final TableInfo _existingRecentlyPlayed = TableInfo.read(_db, "RecentlyPlayed");
        if (! _infoRecentlyPlayed.equals(_existingRecentlyPlayed)) {
          throw new IllegalStateException("Migration didn't properly handle RecentlyPlayed(com.zennorel.youfloattube.database.RecentlyPlayed).\n"
                  + " Expected:\n" + _infoRecentlyPlayed + "\n"
                  + " Found:\n" + _existingRecentlyPlayed);
        }
        final HashMap<String, TableInfo.Column> _columnsPlaylistVideo = new HashMap<String, TableInfo.Column>(3);
        _columnsPlaylistVideo.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1));
        _columnsPlaylistVideo.put("playlistId", new TableInfo.Column("playlistId", "TEXT", true, 0));
        _columnsPlaylistVideo.put("videoId", new TableInfo.Column("videoId", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPlaylistVideo = new HashSet<TableInfo.ForeignKey>(0);
        // The empty index set matches the table created without indices; an index added in
        // createAllTables must be added here too.
        final HashSet<TableInfo.Index> _indicesPlaylistVideo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPlaylistVideo = new TableInfo("PlaylistVideo", _columnsPlaylistVideo, _foreignKeysPlaylistVideo, _indicesPlaylistVideo);
        final TableInfo _existingPlaylistVideo = TableInfo.read(_db, "PlaylistVideo");
        if (! _infoPlaylistVideo.equals(_existingPlaylistVideo)) {
          throw new IllegalStateException("Migration didn't properly handle PlaylistVideo(com.zennorel.youfloattube.database.PlaylistVideo).\n"
                  + " Expected:\n" + _infoPlaylistVideo + "\n"
                  + " Found:\n" + _existingPlaylistVideo);
        }
      }
    }, "6d81c22fde7f00e43b1cf1c674f0356c", "2d8fb631909f00d098f3198d8fde847b");
    // The helper config takes the file name from the Room configuration and the callback above,
    // which drives create, open and validation.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Tables tracked for change notifications; the names must match the created tables exactly.
    return new InvalidationTracker(this, "VideoDetails","PlaylistDetails","RecentlyPlayed","PlaylistVideo");
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, because the deletes and VACUUM block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // All four deletes share one transaction: if any throws, setTransactionSuccessful is skipped
    // and endTransaction rolls back every delete.
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `VideoDetails`");
      _db.execSQL("DELETE FROM `PlaylistDetails`");
      _db.execSQL("DELETE FROM `RecentlyPlayed`");
      _db.execSQL("DELETE FROM `PlaylistVideo`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The cursor from the checkpoint is closed at once; only the query's effect of flushing the
      // write-ahead log is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while the caller still holds an
      // outer one.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public MyDao myDao() {
    // The fast path reads the volatile field without locking; the second null check inside the
    // lock keeps two threads from each building a DAO.
    if (_myDao != null) {
      return _myDao;
    } else {
      synchronized(this) {
        if(_myDao == null) {
          _myDao = new MyDao_Impl(this);
        }
        return _myDao;
      }
    }
  }
}
