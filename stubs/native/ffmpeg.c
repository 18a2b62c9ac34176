/*
 * STAND-IN for the app's libffmpeg.so (the vendor build is not in the project).
 * CodecJNI loads "ffmpeg" before "CodecJNI"; this library only links Debian's
 * libavformat, libavcodec, libswscale and libavutil so that loading it loads them.
 */
#include <libavcodec/avcodec.h>
#include <libavformat/avformat.h>
#include <libswscale/swscale.h>
#include <libavutil/avutil.h>

unsigned ffmpeg_standin_versions(void)
{
    return avcodec_version() ^ avformat_version() ^ swscale_version() ^ avutil_version();
}
