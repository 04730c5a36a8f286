/*
 * Implements IPusher by delegating each call to the Umeng PushAgent obtained from the stored
 * context, covering aliases, enable and disable, plain and weighted tags, and the device token.
 * Each asynchronous result is relayed to the RxJava functional callback the caller supplies. Those
 * interfaces declare checked exceptions, so each relay catches and prints any exception, and none
 * propagates back into the SDK callback. No state is kept besides the context.
 */
package com.mibetro.push.umeng;

import android.content.Context;

import com.mibetro.midrive.base.service.IPusher;
import com.umeng.message.IUmengCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.common.inter.ITagManager;
import com.umeng.message.tag.TagManager;

import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function3;

import java.util.Hashtable;
import java.util.List;

public class UmengPusher extends IPusher {

    /**
     * The context is kept as given; unlike PushUmengApplicationAgent, this class does not switch
     * to the application context.
     */
    public UmengPusher(Context context) {
        this.mContext = context;
    }

    /**
     * Synchronized lazy singleton: only the first caller's context is stored, and the public
     * constructor can still create further instances.
     */
    public static synchronized UmengPusher getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UmengPusher(context);
        }
        return sInstance;
    }

    private Context mContext;

    private static UmengPusher sInstance;

    /**
     * Passes the alias and type to the SDK and forwards its success flag and message unchanged to
     * the caller's callback.
     */
    @Override
    public void setAlias(String registrationId, String appId, final BiConsumer<Boolean, String> callback) {
        PushAgent.getInstance(mContext).setAlias(registrationId, appId, new UTrack.ICallBack() {
            @Override
            public void onMessage(boolean isSuccess, String message) {
                try {
                    callback.accept(isSuccess, message);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same relay as setAlias, but asks the SDK to add the alias.
     */
    @Override
    public void addAlias(String registrationId, String appId, final BiConsumer<Boolean, String> callback) {
        PushAgent.getInstance(mContext).addAlias(registrationId, appId, new UTrack.ICallBack() {
            @Override
            public void onMessage(boolean isSuccess, String message) {
                try {
                    callback.accept(isSuccess, message);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Deletes the alias; the callback receives the SDK's success flag and message as they are.
     */
    @Override
    public void deleteAlias(String registrationId, String appId, final BiConsumer<Boolean, String> callback) {
        PushAgent.getInstance(mContext).deleteAlias(registrationId, appId, new UTrack.ICallBack() {
            @Override
            public void onMessage(boolean isSuccess, String message) {
                try {
                    callback.accept(isSuccess, message);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Synchronous: returns the registration id the SDK currently holds, which comes from the
     * register call in PushUmengApplicationAgent.initUpush.
     */
    @Override
    public String getDeviceToken() {
        return PushAgent.getInstance(mContext).getRegistrationId();
    }

    /**
     * On success the callback receives (true, null, null); on failure it receives (false,
     * errorCode, errorMessage). The Boolean the callback returns is discarded.
     */
    @Override
    public void enable(final Function3<Boolean, String, String, Boolean> callback) {
        PushAgent instance = PushAgent.getInstance(mContext);
        instance.enable(new IUmengCallback() {
            @Override
            public void onSuccess() {
                try {
                    callback.apply(true, null, null);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                try {
                    callback.apply(false, errorCode, errorMessage);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Mirror of enable with the same argument convention, reporting the outcome of turning push
     * off.
     */
    @Override
    public void disable(final Function3<Boolean, String, String, Boolean> callback) {
        PushAgent instance = PushAgent.getInstance(mContext);
        instance.disable(new IUmengCallback() {
            @Override
            public void onSuccess() {
                try {
                    callback.apply(true, null, null);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                try {
                    callback.apply(false, errorCode, errorMessage);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Only the success flag reaches resultHandler; the SDK's ITagManager.Result is dropped. The
     * varargs tags pass straight through, so calling with no tags sends an empty array.
     */
    @Override
    public void addTags(final Consumer<Boolean> resultHandler, String... tags) {
        PushAgent.getInstance(mContext).getTagManager().addTags(new TagManager.TCallBack() {
            @Override
            public void onMessage(boolean isSuccess, ITagManager.Result result) {
                try {
                    resultHandler.accept(isSuccess);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, tags);
    }

    /**
     * Same reporting as addTags: success flag only, with result details discarded.
     */
    @Override
    public void deleteTags(final Consumer<Boolean> resultHandler, String... tags) {
        PushAgent.getInstance(mContext).getTagManager().deleteTags(new TagManager.TCallBack() {
            @Override
            public void onMessage(boolean isSuccess, ITagManager.Result result) {
                try {
                    resultHandler.accept(isSuccess);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, tags);
    }

    /**
     * Sends the caller's Hashtable mapping each tag to an integer weight; again, only the success
     * flag is reported.
     */
    @Override
    public void addWeightedTags(final Consumer<Boolean> resultHandler, Hashtable<String, Integer> hashtable) {
        PushAgent.getInstance(mContext).getTagManager().addWeightedTags(new TagManager.TCallBack() {
            @Override
            public void onMessage(boolean isSuccess, ITagManager.Result result) {
                try {
                    resultHandler.accept(isSuccess);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, hashtable);
    }

    /**
     * Takes tag names only, with no weights, and reports only the success flag.
     */
    @Override
    public void deleteWeightedTags(final Consumer<Boolean> resultHandler, String... tags) {
        PushAgent.getInstance(mContext).getTagManager().deleteWeightedTags(new TagManager.TCallBack() {
            @Override
            public void onMessage(boolean isSuccess, ITagManager.Result result) {
                try {
                    resultHandler.accept(isSuccess);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, tags);
    }

    /**
     * Passes the success flag and the SDK's tag list to the handler without copying or checking
     * the list.
     */
    @Override
    public void getTags(final BiConsumer<Boolean, List<String>> resultHandler) {
        PushAgent.getInstance(mContext).getTagManager().getTags(new TagManager.TagListCallBack() {
            @Override
            public void onMessage(boolean isSuccess, List<String> strings) {
                try {
                    resultHandler.accept(isSuccess, strings);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * As getTags, but relays the SDK's tag-to-weight table unchanged.
     */
    @Override
    public void getWeightedTags(final BiConsumer<Boolean, Hashtable<String, Integer>> resultHandler) {
        PushAgent.getInstance(mContext).getTagManager().getWeightedTags(new TagManager.WeightedTagListCallBack() {
            @Override
            public void onMessage(boolean isSuccess, Hashtable<String, Integer> stringIntegerHashtable) {
                try {
                    resultHandler.accept(isSuccess, stringIntegerHashtable);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
