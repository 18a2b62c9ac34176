#!/bin/sh
# Builds the STAND-IN native libraries libffmpeg.so, libCodecJNI.so and libMediaClientJNI.so
# (see the top of each .c file) with gcc into the folder given as $1 (default: ./out).
# Needs gcc, pkg-config and Debian's libavformat-dev, libavcodec-dev, libswscale-dev,
# libavutil-dev; jni.h comes from $JAVA_HOME/include (found from javac when JAVA_HOME is unset).
# The folder then goes on java.library.path.
set -e
here=$(cd "$(dirname "$0")" && pwd)
out=${1:-$here/out}
mkdir -p "$out"
if [ -z "${JAVA_HOME:-}" ] || [ ! -f "$JAVA_HOME/include/jni.h" ]; then
    JAVA_HOME=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")
fi
jni="-I$JAVA_HOME/include -I$JAVA_HOME/include/linux"
av=$(pkg-config --cflags --libs libavformat libavcodec libswscale libavutil)
for lib in ffmpeg CodecJNI MediaClientJNI; do
    gcc -shared -fPIC -O2 -Wall -o "$out/lib$lib.so" "$here/$lib.c" $jni \
        -Wl,--no-as-needed $av -lpthread
done
echo "built $out/libffmpeg.so $out/libCodecJNI.so $out/libMediaClientJNI.so"
