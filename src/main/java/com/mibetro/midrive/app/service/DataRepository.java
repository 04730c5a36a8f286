/*
 * Gives app code one access point for locally stored account, home-feed and banner data by
 * forwarding to the DatabaseService singleton. Profile edits follow a load-modify-save cycle on
 * the single stored account row, and they return the copy read back after saving. The advert hero
 * save always clears its table first, and the home stream tip save can do so, so the stored set is
 * replaced rather than merged. clearAllAccountData chains several table wipes into one reset.
 */
package com.mibetro.midrive.app.service;

import android.content.Context;

import com.mibetro.midrive.app.model.AllUserInfo;
import com.mibetro.midrive.app.model.DBAccountHomeStreamTip;
import com.mibetro.midrive.app.model.DBAccountUser;
import com.mibetro.midrive.app.model.DBAccountUserInfo;
import com.mibetro.midrive.app.model.DBBanner;
import com.mibetro.midrive.app.model.DBFeedReply;
import com.mibetro.midrive.app.model.DBFeeds;
import com.mibetro.midrive.app.model.DBValidAdvertHomeHero;

import java.util.List;

public class DataRepository {
    /**
     * Created lazily on the first getInstance call; later calls return it and ignore their Context
     * argument.
     */
    private static DataRepository instance;
    private DatabaseService databaseService;
    private Context context;

    private DataRepository(Context context) {
        // Keeps the application context so the singleton does not hold on to an Activity that a
        // caller passed in.
        this.context = context.getApplicationContext();
        databaseService = DatabaseService.getInstance(this.context);
    }

    public static DataRepository getInstance(Context context) {
        if (instance == null) {
            instance = new DataRepository(context);
        }
        return instance;
    }

    private void clearFeedReplies() {
        databaseService.deleteAllFeedReplies();
    }

    /**
     * Requires a stored account-info row, because the loaded object is changed without a null
     * check. The result is the row read back after saving, not the object that was loaded. The
     * other update methods follow the same cycle.
     */
    public DBAccountUserInfo updateBirthday(long birthday) {
        DBAccountUserInfo dbAccountUserInfo = loadAccountUserInfo();
        dbAccountUserInfo.setBirthday(birthday);
        return saveAccountUserInfo(dbAccountUserInfo);
    }

    public DBAccountUserInfo updateDrivingExperience(long drivingExperience) {
        DBAccountUserInfo dbAccountUserInfo = loadAccountUserInfo();
        dbAccountUserInfo.setDrivingExperience(drivingExperience);
        return saveAccountUserInfo(dbAccountUserInfo);
    }

    public void clearAdvertHomeHeroes(){
        databaseService.deleteAllAdvertHomeHeroes();
    }

    public DBAccountUserInfo updateFaceImageUrl(String faceImageUrl) {
        DBAccountUserInfo dbAccountUserInfo = loadAccountUserInfo();
        dbAccountUserInfo.setFaceImageUrl(faceImageUrl);
        return saveAccountUserInfo(dbAccountUserInfo);
    }

    public DBAccountUser loadAccountUser() {
        return databaseService.loadAccountUser();
    }

    public DBAccountUserInfo loadAccountUserInfo() {
        return databaseService.loadAccountUserInfo();
    }

    /**
     * Same cycle on the account-user row: changing only the password, mobile or nickname still
     * rewrites the whole row through insertOrReplace.
     */
    public DBAccountUser updatePassword(String passWord) {
        DBAccountUser dbAccountUser = loadAccountUser();
        dbAccountUser.setPassWord(passWord);
        return saveAccountUser(dbAccountUser);
    }

    public DBAccountUserInfo updateRealName(String realName) {
        DBAccountUserInfo dbAccountUserInfo = loadAccountUserInfo();
        dbAccountUserInfo.setRealName(realName);
        return saveAccountUserInfo(dbAccountUserInfo);
    }

    public void clearAccountData() {
        databaseService.deleteAllAccountUsers();
        databaseService.deleteAllAccountUserInfo();
    }

    public void clearHomeStreamTips() {
        databaseService.deleteAllHomeStreamTips();
    }

    public DBFeeds loadFeed(String feedId) {
        return databaseService.loadFeed(feedId);
    }

    public DBAccountUser updateMobile(String mobile) {
        DBAccountUser dbAccountUser = loadAccountUser();
        dbAccountUser.setMobile(mobile);
        return saveAccountUser(dbAccountUser);
    }

    public DBAccountUser updateNickName(String nickName) {
        DBAccountUser dbAccountUser = loadAccountUser();
        dbAccountUser.setNickName(nickName);
        return saveAccountUser(dbAccountUser);
    }

    /**
     * Saves each half separately and swaps in the reloaded copies, so a null half stays null and
     * the same object comes back with refreshed parts. A null argument returns null without
     * touching the database.
     */
    public AllUserInfo saveAllUserInfo(AllUserInfo allUserInfo) {
        if (allUserInfo != null) {
            DBAccountUser accountUserSaved = saveAccountUser(allUserInfo.getAccountUser());
            allUserInfo.setAccountUser(accountUserSaved);
            DBAccountUserInfo accountUserInfoSaved = saveAccountUserInfo(allUserInfo.getAccountUserInfo());
            allUserInfo.setAccountUserInfo(accountUserInfoSaved);
            return allUserInfo;
        }
        return null;
    }

    /**
     * The table is cleared before saving, so passing null or an empty list leaves it empty,
     * because DatabaseService skips the insert for those inputs.
     */
    public void saveAdvertHomeHeroes(List<DBValidAdvertHomeHero> dbAdvertHomeHeroes){
        clearAdvertHomeHeroes();
        databaseService.saveAdvertHomeHeroes(dbAdvertHomeHeroes);
    }

    public void clearFeeds(){
        databaseService.deleteAllFeeds();
    }

    public List<DBAccountHomeStreamTip> loadHomeStreamTips() {
        return databaseService.loadAllHomeStreamTips();
    }

    public List<DBBanner> loadBanners() {
        return databaseService.loadAllBanners();
    }

    public List<DBValidAdvertHomeHero> loadAdvertHomeHeroes(){
        return databaseService.loadAllAdvertHomeHeroes();
    }

    public DBFeedReply loadFeedReply(String replyId) {
        return databaseService.loadFeedReply(replyId);
    }

    /**
     * Null input returns null instead of reaching DatabaseService, whose save sets the key on the
     * object before writing it.
     */
    public DBAccountUser saveAccountUser(DBAccountUser accountUser) {
        if (accountUser != null) {
            return databaseService.saveAccountUser(accountUser);
        }
        return null;
    }

    public void clearBanners() {
        databaseService.deleteAllBanners();
    }

    public DBAccountUserInfo saveAccountUserInfo(DBAccountUserInfo accountUserInfo) {
        if (accountUserInfo != null) {
            return databaseService.saveAccountUserInfo(accountUserInfo);
        }
        return null;
    }

    public void deleteFeedReplyByKey(String feedReplyId) {
        databaseService.deleteFeedReplyByKey(feedReplyId);
    }

    public DBAccountUserInfo updateGender(short gender) {
        DBAccountUserInfo dbAccountUserInfo = loadAccountUserInfo();
        dbAccountUserInfo.setGender(gender);
        return saveAccountUserInfo(dbAccountUserInfo);
    }

    /**
     * Synchronized so two resets through this instance cannot interleave. It wipes account user
     * and info, stream tips, advert heroes, banners and feed replies, while stored feeds are left
     * in place.
     */
    public synchronized void clearAllAccountData() {
        clearAccountData();
        clearHomeStreamTips();
        clearAdvertHomeHeroes();
        clearBanners();
        clearFeedReplies();
    }

    /**
     * Expects a non-null list. Returns the whole table, so with clearOld false the result also
     * holds earlier tips. A tip whose key already exists is overwritten by insertOrReplace, not
     * duplicated.
     */
    public List<DBAccountHomeStreamTip> saveHomeStreamTips(List<DBAccountHomeStreamTip> dbAccountHomeStreamTips, boolean clearOld) {
        if (clearOld) {
            clearHomeStreamTips();
        }
        for (DBAccountHomeStreamTip dbAccountHomeStreamTip : dbAccountHomeStreamTips) {
            databaseService.saveHomeStreamTip(dbAccountHomeStreamTip);
        }
        return databaseService.loadAllHomeStreamTips();
    }

    public void deleteHomeStreamTipByKey(long key) {
        databaseService.deleteHomeStreamTipByKey(key);
    }

    public List<DBBanner> loadBannersByType(int bannerType) {
        return databaseService.loadBannersByType(bannerType);
    }

    public void saveBanners(List<DBBanner> banners) {
        databaseService.saveBanners(banners);
    }

    public void saveFeed(DBFeeds feeds) {
        databaseService.saveFeed(feeds);
    }

    public void saveFeedReply(DBFeedReply feedReply) {
        databaseService.saveFeedReply(feedReply);
    }

    public void deleteFeedRepliesByFeedId(String deletedFeedId) {
        databaseService.deleteFeedRepliesByFeedId(deletedFeedId);
    }
}
