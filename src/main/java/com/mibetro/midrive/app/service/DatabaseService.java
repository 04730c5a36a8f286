/*
 * Owns the app's greenDAO database "mibetro_db". A single lazily created instance opens it, runs
 * schema migrations and caches one DAO per table: account users, account info, car records, local
 * media, home stream tips, advert heroes, banners, GPS tracks, feeds and feed replies. Public
 * methods are thin wrappers over those DAOs, mostly insertOrReplace, loadAll, keyed loads and
 * query-builder filters. The account user and account info are each kept as a single row at
 * primary key 0. Local media access is handed out as the raw DAO, so LocalMediaService can query
 * it directly.
 */
package com.mibetro.midrive.app.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mibetro.midrive.app.dao.DBAccountHomeStreamTipDao;
import com.mibetro.midrive.app.dao.DBAccountUserDao;
import com.mibetro.midrive.app.dao.DBAccountUserInfoDao;
import com.mibetro.midrive.app.dao.DBBannerDao;
import com.mibetro.midrive.app.dao.DBCarserviceAccountcarDao;
import com.mibetro.midrive.app.dao.DBFeedReplyDao;
import com.mibetro.midrive.app.dao.DBFeedsDao;
import com.mibetro.midrive.app.dao.DBGpsInfoDao;
import com.mibetro.midrive.app.dao.DBLocalMediaItemDao;
import com.mibetro.midrive.app.dao.DBValidAdvertHomeHeroDao;
import com.mibetro.midrive.app.dao.DaoMaster;
import com.mibetro.midrive.app.dao.DaoSession;
import com.mibetro.midrive.app.model.DBAccountHomeStreamTip;
import com.mibetro.midrive.app.model.DBAccountUser;
import com.mibetro.midrive.app.model.DBAccountUserInfo;
import com.mibetro.midrive.app.model.DBBanner;
import com.mibetro.midrive.app.model.DBCarserviceAccountcar;
import com.mibetro.midrive.app.model.DBFeedReply;
import com.mibetro.midrive.app.model.DBFeeds;
import com.mibetro.midrive.app.model.DBGpsInfo;
import com.mibetro.midrive.app.model.DBValidAdvertHomeHero;
import com.mibetro.midrive.base.util.AppLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据管理服务
 */

public class DatabaseService {
    private static final String TAG = "DatabaseService";
    /**
     * Created lazily with the application context and kept in this static field for the life of
     * the process.
     */
    private static DatabaseService instance;

    /**
     * All DAO fields below come from this one session, so they share its entity cache.
     */
    private DaoSession daoSession;
    private DBAccountUserDao accountUserDao;
    private DBAccountUserInfoDao accountUserInfoDao;
    private DBCarserviceAccountcarDao carserviceAccountcarDao;
    private DBLocalMediaItemDao localMediaItemDao;
    private DBAccountHomeStreamTipDao accountHomeStreamTipDao;
    private DBValidAdvertHomeHeroDao validAdvertHomeHeroDao;
    private DBBannerDao bannerDao;
    private DBGpsInfoDao gpsInfoDao;
    private DBFeedsDao feedsDao;
    private DBFeedReplyDao feedReplyDao;
    private DaoMaster daoMaster;

    /**
     * This opens "mibetro_db" on the calling thread. Because getWritableDatabase is called here,
     * any schema upgrade also runs synchronously during the first getInstance call.
     */
    private DatabaseService(Context context) {
        // Anonymous OpenHelper subclass whose onUpgrade migrates the existing schema step by step.
        SQLiteOpenHelper helper = new DaoMaster.OpenHelper(context, "mibetro_db", null) {
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                AppLog.logInfo("DbService version " + oldVersion + "-->" + newVersion);
                // Version 1 databases are rebuilt from scratch: every table is dropped and
                // recreated, so all stored rows are lost.
                if (oldVersion == 1) {
                    DaoMaster.dropAllTables(db, true);
                    DaoMaster.createAllTables(db, true);
                } else {
                    // Each later block tests oldVersion <= N and they run in sequence, so an old
                    // database gets every step above its version. For oldVersion 5, the <=2, <=4
                    // and <=3 steps are skipped, and the <=5, <=6, <=7 and later steps all run.
                    if (oldVersion <= 2) {
                        db.execSQL("ALTER TABLE \"LocalGallery\" ADD \"CHANNEL\" INTEGER;");
                        db.execSQL("ALTER TABLE \"LocalGallery\" ADD \"DEVICE_MODULE\" INTEGER;");
                        db.execSQL("ALTER TABLE \"LocalGallery\" ADD \"DEVICE_TYPE\" INTEGER;");
                        db.execSQL("ALTER TABLE \"LocalGallery\" ADD \"HEVC\" INTEGER DEFAULT 0;");
                    }
                    if (oldVersion <= 4) {
                        db.execSQL("ALTER TABLE \"LocalGallery\" ADD \"DEVICE_ID\" TEXT;");
                        db.execSQL("ALTER TABLE \"LocalGallery\" ADD \"FROM\" INTEGER;");
                    }
                    // Databases older than version 4 get the advert hero table created from the
                    // current schema. The column-add branch therefore only runs for versions 4 and
                    // 5, whose table already exists.
                    if (oldVersion <= 3) {
                        DBValidAdvertHomeHeroDao.createTable(db, true);
                    } else if (oldVersion <= 5) {
                        db.execSQL("ALTER TABLE \"ValidAdvertHomeHero\" ADD \"ADVERTISEMENT_ID\" TEXT;");
                    }
                    if (oldVersion <= 6) {
                        db.execSQL("ALTER TABLE \"DBAccountHomeStreamTip\" ADD \"ADVERTISEMENT_ID\" TEXT;");
                        db.execSQL("ALTER TABLE \"DBAccountHomeStreamTip\" ADD \"SHORTCUT_ID\" INTEGER;");
                    }

                    // Same pattern for gpsInfo: versions up to 7 create the table whole, and
                    // version 8 only adds UPLOAD and PATH_VERSION.
                    if (oldVersion <= 7) {
                        DBGpsInfoDao.createTable(db, true);
                    } else if (oldVersion <= 8) {
                        db.execSQL("ALTER TABLE \"gpsInfo\" ADD \"UPLOAD\" TEXT;");
                        db.execSQL("ALTER TABLE \"gpsInfo\" ADD \"PATH_VERSION\" TEXT;");
                    }

                    if (oldVersion <= 9) {
                        db.execSQL("ALTER TABLE \"LocalGallery\" ADD \"HAS_EXT_INFO\" INTEGER DEFAULT 0;");
                        db.execSQL("ALTER TABLE \"LocalGallery\" ADD \"WIDTH\" TEXT;");
                        db.execSQL("ALTER TABLE \"LocalGallery\" ADD \"HEIGHT\" TEXT;");
                        db.execSQL("ALTER TABLE \"LocalGallery\" ADD \"LATITUDE\" TEXT;");
                        db.execSQL("ALTER TABLE \"LocalGallery\" ADD \"LONGITUDE\" TEXT;");
                        db.execSQL("ALTER TABLE \"LocalGallery\" ADD \"POI_NAME\" TEXT;");
                        db.execSQL("ALTER TABLE \"LocalGallery\" ADD \"POI_ADDRESS\" TEXT;");
                        db.execSQL("ALTER TABLE \"LocalGallery\" ADD \"PHOTO_DATE_TIME\" TEXT;");
                        db.execSQL("ALTER TABLE \"LocalGallery\" ADD \"EXT_FILE\" TEXT;");
                    }

                    // The true argument makes creation conditional, so a table that already exists
                    // is left alone.
                    if (oldVersion <= 10) {
                        DBBannerDao.createTable(db, true);
                    }

                    if (oldVersion <= 11) {
                        DBFeedsDao.createTable(db, true);
                    }

                    if (oldVersion <= 12) {
                        // Resets HAS_EXT_INFO on every gallery row before FPS and DURATION are
                        // added, so each existing item is flagged as lacking extended info.
                        db.execSQL("UPDATE \"LocalGallery\" SET \"HAS_EXT_INFO\" = 0;");
                        db.execSQL("ALTER TABLE \"LocalGallery\" ADD \"FPS\" REAL;");
                        db.execSQL("ALTER TABLE \"LocalGallery\" ADD \"DURATION\" INTEGER;");
                    }

                    if (oldVersion <= 13) {
                        // Any exception from creating the reply table is caught and dropped, so
                        // the rest of the upgrade still completes.
                        try {
                            DBFeedReplyDao.createTable(db, true);
                        } catch (Exception e){

                        }
                    }
                }
            }
        };
        // getWritableDatabase opens or creates the file and runs onCreate or onUpgrade before any
        // DAO is fetched from the session.
        daoMaster = new DaoMaster(helper.getWritableDatabase());
        daoSession = daoMaster.newSession();
        accountUserDao = daoSession.getDBAccountUserDao();
        accountUserInfoDao = daoSession.getDBAccountUserInfoDao();
        carserviceAccountcarDao = daoSession.getDBCarserviceAccountcarDao();
        localMediaItemDao = daoSession.getDBLocalMediaItemDao();
        accountHomeStreamTipDao = daoSession.getDBAccountHomeStreamTipDao();
        validAdvertHomeHeroDao = daoSession.getDBValidAdvertHomeHeroDao();
        bannerDao = daoSession.getDBBannerDao();
        gpsInfoDao = daoSession.getDBGpsInfoDao();
        feedsDao = daoSession.getDBFeedsDao();
        feedReplyDao = daoSession.getDBFeedReplyDao();
    }

    public static DatabaseService getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseService(context.getApplicationContext());
        }
        return instance;
    }

    public void deleteAllAccountUserInfo() {
        accountUserInfoDao.deleteAll();
    }

    /**
     * The two where calls are combined with AND. Rows whose Upload is null do not match the
     * equality test.
     */
    public List<DBGpsInfo> queryUnuploadedGpsInfo(Long userId) {
        return gpsInfoDao.queryBuilder()
                .where(DBGpsInfoDao.Properties.UserId.eq(userId))
                .where(DBGpsInfoDao.Properties.Upload.eq(false))
                .list();
    }

    public void deleteAllFeeds() {
        feedsDao.deleteAll();
    }

    public void deleteAllAdvertHomeHeroes() {
        if (validAdvertHomeHeroDao != null) {
            validAdvertHomeHeroDao.deleteAll();
        }
    }

    public void deleteAllCarserviceAccountcars() {
        carserviceAccountcarDao.deleteAll();
    }

    public void deleteAllHomeStreamTips() {
        accountHomeStreamTipDao.deleteAll();
    }

    public void deleteAllFeedReplies() {
        feedReplyDao.deleteAll();
    }

    public List<DBBanner> loadAllBanners() {
        return bannerDao.loadAll();
    }

    public List<DBAccountHomeStreamTip> loadAllHomeStreamTips() {
        return accountHomeStreamTipDao.loadAll();
    }

    /**
     * Key 0 is where saveAccountUser always stores the account, so this returns that single row,
     * or null if none has been saved.
     */
    public DBAccountUser loadAccountUser() {
        return accountUserDao.load(0L);
    }

    public DBAccountUserInfo loadAccountUserInfo() {
        return accountUserInfoDao.load(0L);
    }

    /**
     * Sorted by Id ascending, so callers get a stable order.
     */
    public List<DBCarserviceAccountcar> loadAllCarserviceAccountcars() {
        return carserviceAccountcarDao.queryBuilder()
                .orderAsc(DBCarserviceAccountcarDao.Properties.Id).list();
    }

    /**
     * Hands out the DAO itself, which LocalMediaService uses for its own loads, queries and
     * deletes.
     */
    public DBLocalMediaItemDao getLocalMediaItemDao() {
        return localMediaItemDao;
    }

    public List<DBValidAdvertHomeHero> loadAllAdvertHomeHeroes() {
        return validAdvertHomeHeroDao.loadAll();
    }

    /**
     * Reloads by the entity's id so the caller gets the stored copy.
     */
    public DBCarserviceAccountcar saveCarserviceAccountcar(DBCarserviceAccountcar DBCarserviceAccountcar) {
        carserviceAccountcarDao.insertOrReplace(DBCarserviceAccountcar);
        return carserviceAccountcarDao.load(DBCarserviceAccountcar.getId());
    }

    public DBFeeds loadFeed(String feedId) {
        return feedsDao.load(feedId);
    }

    public List<DBGpsInfo> queryGpsInfoByPath(String path) {
        return gpsInfoDao.queryBuilder()
                .where(DBGpsInfoDao.Properties.Path.eq(path)).list();
    }

    /**
     * Forcing the key to 0 makes every save overwrite the one account row. The passed object is
     * modified, and the returned row id is used to read the stored copy back.
     */
    public DBAccountUser saveAccountUser(DBAccountUser accountUser) {
        accountUser.setPk(0L);
        long id = accountUserDao.insertOrReplace(accountUser);
        return accountUserDao.load(id);
    }

    public DBCarserviceAccountcar loadCarserviceAccountcar(Long carServiceAccountCarId) {
        return carserviceAccountcarDao.load(carServiceAccountCarId);
    }

    /**
     * Null or empty input does nothing. Each hero is written with insertOrReplace, so a hero with
     * an existing key overwrites the old row.
     */
    public void saveAdvertHomeHeroes(List<DBValidAdvertHomeHero> dbAdvertHomeHeroes) {
        if (dbAdvertHomeHeroes != null && dbAdvertHomeHeroes.size() > 0) {
            for (DBValidAdvertHomeHero dbAdvertHomeHero : dbAdvertHomeHeroes) {
                validAdvertHomeHeroDao.insertOrReplace(dbAdvertHomeHero);
            }
        }
    }

    public void deleteAllBanners() {
        bannerDao.deleteAll();
    }

    public DBFeedReply loadFeedReply(String id) {
        return feedReplyDao.load(id);
    }

    public void deleteAllAccountUsers() {
        accountUserDao.deleteAll();
    }

    public DBAccountUserInfo saveAccountUserInfo(DBAccountUserInfo accountUserInfo) {
        accountUserInfo.setPk(0L);
        long id = accountUserInfoDao.insertOrReplace(accountUserInfo);
        return accountUserInfoDao.load(id);
    }

    /**
     * Filters by user, device and exact start time. greenDAO's unique returns null when nothing
     * matches and throws if several rows match.
     */
    public DBGpsInfo loadGpsInfo(Long userId, String deviceId, long startTs) {
        return gpsInfoDao.queryBuilder()
                .where(DBGpsInfoDao.Properties.UserId.eq(userId))
                .where(DBGpsInfoDao.Properties.DeviceId.eq(deviceId))
                .where(DBGpsInfoDao.Properties.StartTime.eq(startTs))
                .unique();
    }

    /**
     * between includes both ends, and matches are deleted one at a time. For fromId 3 and toId 5,
     * the rows with ids 3, 4 and 5 are removed.
     */
    public void deleteCarserviceAccountcarsBetween(Long fromId, Long toId) {
        List<DBCarserviceAccountcar> list = carserviceAccountcarDao.queryBuilder().where(DBCarserviceAccountcarDao.Properties.Id.between(fromId, toId)).list();
        if (null != list && list.size() > 0){
            for (DBCarserviceAccountcar accountcar : list) {
                deleteCarserviceAccountcar(accountcar);
            }
        }
    }

    public void deleteFeedReplyByKey(String key) {
        feedReplyDao.deleteByKey(key);
    }

    public void deleteCarserviceAccountcar(DBCarserviceAccountcar car) {
        carserviceAccountcarDao.delete(car);
    }

    public void deleteCarserviceAccountcarByKey(Long key) {
        carserviceAccountcarDao.deleteByKey(key);
    }

    /**
     * Reloads by tipId, so the caller gets the stored copy.
     */
    public DBAccountHomeStreamTip saveHomeStreamTip(DBAccountHomeStreamTip streamTip) {
        accountHomeStreamTipDao.insertOrReplace(streamTip);
        return accountHomeStreamTipDao.load(streamTip.getTipId());
    }

    public void deleteHomeStreamTipByKey(long key) {
        accountHomeStreamTipDao.deleteByKey(key);
    }

    public void saveGpsInfo(DBGpsInfo info) {
        gpsInfoDao.insertOrReplace(info);
    }

    /**
     * Returns an empty list instead of querying when the DAO field is null.
     */
    public List<DBGpsInfo> queryGpsInfoByStartTimeRange(String startTime, String endTime) {
        if (null != gpsInfoDao){
            return gpsInfoDao.queryBuilder()
                    .where(DBGpsInfoDao.Properties.StartTime.between(startTime, endTime)).list();
        }
        return new ArrayList<>();
    }

    /**
     * Changes the flag on the given entity and writes it with update, which needs that row to
     * exist already.
     */
    public void setGpsInfoUpload(DBGpsInfo dbGpsInfo, Boolean upload) {
        dbGpsInfo.setUpload(upload);
        gpsInfoDao.update(dbGpsInfo);
    }

    public void deleteGpsInfo(Long userId, String deviceId, long startTs) {
        AppLog.logError("888", "userID:::" + userId + "  deviceId:::" + deviceId + "   startTs:::" + startTs);
        // Deletes through a single SQL statement without loading the rows. Entities already loaded
        // into the session keep their cached copies.
        gpsInfoDao.queryBuilder()
                .where(DBGpsInfoDao.Properties.UserId.eq(userId))
                .where(DBGpsInfoDao.Properties.DeviceId.eq(deviceId))
                .where(DBGpsInfoDao.Properties.StartTime.eq(startTs))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public void deleteGpsInfosByUserAndDevice(long userId, String deviceId) {
        // Loads the matching rows first, then removes them together in one transaction with
        // deleteInTx.
        List<DBGpsInfo> deleteList = gpsInfoDao.queryBuilder()
                .where(DBGpsInfoDao.Properties.UserId.eq(userId))
                .where(DBGpsInfoDao.Properties.DeviceId.eq(deviceId))
                .list();
        gpsInfoDao.deleteInTx(deleteList);
    }

    public List<DBBanner> loadBannersByType(int type) {
        return bannerDao.queryBuilder().where(DBBannerDao.Properties.Type.eq(type)).list();
    }

    public void saveBanners(List<DBBanner> banners) {
        for (DBBanner banner : banners) {
            saveBanner(banner);
        }
    }

    /**
     * Banners are matched on type plus advertisement id rather than on their primary key. Null
     * fields are replaced by defaults only for the lookup, and the entity keeps its own nulls; for
     * example, a null type is looked up as 0. When a match exists, its pk is copied over so
     * insertOrReplace overwrites that row; otherwise a new row is inserted.
     */
    public void saveBanner(DBBanner dbBanner) {
        String id = dbBanner.getAdvertisementId() == null ? "" : dbBanner.getAdvertisementId();
        int type = dbBanner.getType() == null ? 0 : dbBanner.getType();
        DBBanner unique = bannerDao.queryBuilder()
                .where(DBBannerDao.Properties.Type.eq(type))
                .where(DBBannerDao.Properties.AdvertisementId.eq(id))
                .unique();
        if (unique != null) {
            dbBanner.setPk(unique.getPk());
        }
        bannerDao.insertOrReplace(dbBanner);
    }

    public void saveFeed(DBFeeds feeds) {
        feedsDao.insertOrReplace(feeds);
    }

    public void saveFeedReply(DBFeedReply feedReply) {
        feedReplyDao.insertOrReplace(feedReply);
    }

    public void deleteFeedRepliesByFeedId(String feedId) {
        // Loads the replies for the feed and deletes them one by one. If nothing matches, the
        // table is unchanged.
        List<DBFeedReply> repliesByFeedId = feedReplyDao.queryBuilder().where(DBFeedReplyDao.Properties.FeedId.eq(feedId)).list();
        if (repliesByFeedId.size() > 0) {
            for (DBFeedReply reply : repliesByFeedId) {
                feedReplyDao.delete(reply);
            }
        }
    }
}
