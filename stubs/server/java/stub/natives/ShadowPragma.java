/*
 * Stand-in for the native ffmpeg command runner behind Pragma.FFmpegExec (libffmpegcmd, not
 * served and not loadable on this host). Registered as a Robolectric shadow in
 * robolectric.properties: it hands the command to Debian's ffmpeg program and passes ffmpeg's
 * log to Pragma.print line by line, as the native runner does.
 */
package stub.natives;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tv.danmaku.ijk.media.player.pragma.Pragma;

@Implements(Pragma.class)
public class ShadowPragma {

    /**
     * cmd is ffmpeg's argv: cmd[0] names the program, the rest are its arguments. Returns
     * ffmpeg's exit code.
     */
    @Implementation
    protected static int FFmpegExec(String[] cmd) {
        List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        command.addAll(Arrays.asList(cmd).subList(1, cmd.length));
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            process.getOutputStream().close();
            InputStream in = process.getInputStream();
            StringBuilder line = new StringBuilder();
            int c;
            while ((c = in.read()) >= 0) {
                line.append((char) c);
                if (c == '\n' || c == '\r') {
                    Pragma.print(line.toString());
                    line.setLength(0);
                }
            }
            if (line.length() > 0) {
                Pragma.print(line.append('\n').toString());
            }
            return process.waitFor();
        } catch (Exception e) {
            Pragma.print(e + "\n");
            return -1;
        }
    }
}
