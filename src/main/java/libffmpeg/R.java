package libffmpeg;

/**
 * Android resource IDs for the ffmpeg library.
 */
public final class R {
  public static final class string {
    public static final int shipped_ffmpeg_version = 0x7f07009b;
  }
}
