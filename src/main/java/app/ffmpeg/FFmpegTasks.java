/*
 * Runs FFmpeg work in a separately bound service and hands the results back on the main thread.
 * Each public static call builds a one-shot task, and that task binds to FFmpegCMDService. On the
 * first connection the task turns the binder into an FFmpegService and sends its request with a
 * listener stub. It then relays each listener event through a main-looper Handler to the caller's
 * callback. The task unbinds once a final result or a local exception arrives, so one task serves
 * one request, and a null callback just drops the events.
 */
package app.ffmpeg;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.mibetro.midrive.remote.CmdListener;
import com.mibetro.midrive.remote.FFmpegCMDParam;
import com.mibetro.midrive.remote.FFmpegCMDService;
import com.mibetro.midrive.remote.FFmpegService;
import com.mibetro.midrive.remote.FFmpegVideoInfo;
import com.mibetro.midrive.remote.VideoInfoListener;

public class FFmpegTasks {

    /**
     * Returns at once, because the command is sent only after the bind completes. Progress,
     * success or error arrive later on the main thread, and nothing is kept that could cancel the
     * task.
     */
    public static void runCommand(Context context, String[] commands, CommandCallback callback) {
        CommandTask commandTask = new CommandTask(context, commands, callback);
        commandTask.bindService();
    }

    /**
     * The string goes to the service as the file path to probe. The callback receives null instead
     * of info if the request cannot be sent.
     */
    public static void getVideoInfo(Context context, String commands, VideoInfoCallback callback) {
        VideoInfoTask commandTask = new VideoInfoTask(context, commands, callback);
        commandTask.bindService();
    }

    private static class VideoInfoTask extends ServiceTask {

        private String filePath;
        private VideoInfoCallback callback;

        public VideoInfoTask(Context context, String filePath, VideoInfoCallback callback) {
            super(context);
            this.filePath = filePath;
            this.callback = callback;
        }

        @Override
        void onServiceBound(IBinder binder) {
            // Failures while casting the binder or sending the request land in the catch below,
            // which reports null and unbinds. The caller therefore hears back even when the
            // request never reached the service.
            try {
                FFmpegService service = FFmpegService.FFmpegServiceStub.asInterface(binder);
                service.getVideoInfo(filePath, new VideoInfoListener.VideoInfoCallbackStub() {
                    @Override
                    public void onVideoInfo(final FFmpegVideoInfo videoInfo) throws RemoteException {
                        postToMain(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onVideoInfo(videoInfo);
                                }
                            }
                        });
                        // The result is already queued on the main thread before this call, so
                        // unbinding here ends the task without losing the delivery.
                        unbindService();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onVideoInfo(null);
                        }
                    }
                });
                unbindService();
            }
        }
    }

    private static class CommandTask extends ServiceTask {

        private String[] commandArgs;
        private CommandCallback callback;

        public CommandTask(Context context, String[] commands, CommandCallback callback) {
            super(context);
            commandArgs = commands;
            this.callback = callback;
        }

        @Override
        void onServiceBound(IBinder binder) {
            try {
                // The argument array travels to the service wrapped in FFmpegCMDParam.
                FFmpegCMDParam param = new FFmpegCMDParam(commandArgs);
                FFmpegService service = FFmpegService.FFmpegServiceStub.asInterface(binder);
                service.runCommand(param, new CmdListener.CmdListenerStub() {
                    @Override
                    public void onProgress(final int progress) throws RemoteException {
                        postToMain(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onProgress(progress);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure() throws RemoteException {
                        postToMain(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onError();
                                }
                            }
                        });
                        unbindService();
                    }

                    @Override
                    public void onSuccess() throws RemoteException {
                        postToMain(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onSuccess();
                                }
                            }
                        });
                        unbindService();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onError();
                        }
                    }
                });
                unbindService();
            }
        }
    }

    /**
     * Owns the binding lifecycle that both tasks share: binding, first-connection dispatch,
     * unbinding and posting to the main thread. Subclasses implement onServiceBound and call
     * unbindService once their work is done.
     */
    private static abstract class ServiceTask {

        /**
         * Only the first onServiceConnected sends the request. Any later connection for the same
         * task just unbinds, so a request is never sent twice.
         */
        private boolean firstConnection = true;
        private Context context;
        /**
         * Tied to the main looper, so a task can be built on any thread while its callbacks still
         * run on the main thread.
         */
        private Handler handler = new Handler(Looper.getMainLooper());

        public ServiceTask(Context context) {
            // Keeps the application context, so the binding does not hold a short-lived caller
            // context alive.
            this.context = context.getApplicationContext();
        }

        ServiceConnection serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (!firstConnection) {
                    unbindService();
                    return;
                }
                firstConnection = false;
                ServiceTask.this.onServiceBound(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };

        void unbindService() {
            context.unbindService(serviceConnection);
        }

        public void bindService() {
            Intent service = new Intent(context, FFmpegCMDService.class);
            context.bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
        }

        void postToMain(Runnable action) {
            handler.post(action);
        }

        abstract void onServiceBound(IBinder binder);
    }

    /**
     * All methods run on the main thread. onProgress may be called repeatedly before onSuccess or
     * onError ends the task.
     */
    public interface CommandCallback {
        void onSuccess();

        void onError();

        void onProgress(int progress);
    }

    /**
     * Runs on the main thread and receives null when the request could not be sent.
     */
    public interface VideoInfoCallback {
        void onVideoInfo(FFmpegVideoInfo videoInfo);
    }
}
