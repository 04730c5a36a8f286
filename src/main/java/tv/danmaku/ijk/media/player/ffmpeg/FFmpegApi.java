/*
 * Declares static native entry points for media work on files (converting, cutting, splitting,
 * filtering, reading GPS bytes, Base64 encoding) plus an AAC frame player.
 */
package tv.danmaku.ijk.media.player.ffmpeg;

public class FFmpegApi {

    public static native boolean convert_file(String inputpath,String outputpath);

    /**
     * The int returned here is the descriptor that close_fifo later expects.
     */
    public static  native  int create_fifo(String outputpath);

    public static native void close_fifo(int fifofd);

    public static native  boolean split_tutk(String inputpath,String outputpathformat ,String timeoffsetlist);

    public static native boolean cut_file(String inputpath,String outputpath, double msecOffet,double msecOffetFromUris,  double msecduration,int probeSizeKB);
    public static native byte[] get_gps(String inputpath);
    public static native int get_convert_progress();
    public static native int get_cut_progress();


    public static native String av_base64_encode(byte[] inputbytes);

    public static native boolean filter_stream(String inputpath,String outputpath, String pixformat);

    /**
     * The returned Object is an opaque handle; pass it to aac_frame_write for each frame and
     * finally to close_aac_player.
     */
    public static native Object create_aac_player(int sampformat,int channellayout);
    public static native int aac_frame_write(Object aacplayer, byte[] data, int size);
    public static native void close_aac_player(Object aacplayer);
}
