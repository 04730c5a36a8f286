/*
 * Callbacks for one send: progress for each acknowledged segment, then either an error or
 * completion.
 */
package app.massdata.listener;

public interface MassDataListener {
    
    void onProgress(int sent, int total);
    
    void onError(int code, String msg);
    
    void onComplete();
    
}
