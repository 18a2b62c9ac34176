# STAND-IN (tests and README runs only, not app code): the RTSP server of the stand-in TCP camera,
# on Debian's GStreamer RTSP server (gir1.2-gst-rtsp-server-1.0, python3-gi). Started and ended by
# standin.camera.StandInCamera as `/usr/bin/python3 rtsp_server.py HOST PORT LIVE_CLIP`: /live loops
# the raw H.264 LIVE_CLIP for as long as a client watches; each line "PATH FILE" read on stdin serves
# the H.264 of the MP4 FILE once at PATH, with its length in the reply to DESCRIBE. Each stream carries
# SPS and PPS before every key frame. Prints "ready" once it listens; ends when stdin closes.
import sys
import threading

import gi
gi.require_version("Gst", "1.0")
gi.require_version("GstRtspServer", "1.0")
from gi.repository import GLib, Gst, GstRtspServer

Gst.init(None)
server = GstRtspServer.RTSPServer(address=sys.argv[1], service=sys.argv[2])
loop = GLib.MainLoop()


def stamp(pad, info):
    # h264parse stamps the raw live clip with decode times only; without B-frames these are the show times.
    info.get_buffer().pts = info.get_buffer().dts
    return Gst.PadProbeReturn.OK


def configure(factory, media):
    media.get_element().get_by_name("pay0").get_static_pad("sink").add_probe(Gst.PadProbeType.BUFFER, stamp)


def mount(path, source):
    factory = GstRtspServer.RTSPMediaFactory()
    factory.set_launch("( %s ! h264parse ! rtph264pay name=pay0 pt=96 config-interval=-1 )" % source)
    factory.connect("media-configure", configure)
    server.get_mount_points().add_factory(path, factory)


def read_mounts():
    for line in sys.stdin:
        path, file = line.split()
        mount(path, "filesrc location=%s ! qtdemux" % file)
    loop.quit()


mount("/live", "multifilesrc loop=true location=" + sys.argv[3])
if not server.attach(None):
    sys.exit("rtsp_server: cannot listen on %s:%s" % (sys.argv[1], sys.argv[2]))
threading.Thread(target=read_mounts, daemon=True).start()
print("ready", flush=True)
loop.run()
