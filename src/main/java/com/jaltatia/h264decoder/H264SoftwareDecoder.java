/*
 * Decodes one H.264 frame from a file into a Bitmap through the native CodecJNI. decodeFile reads
 * the whole file into a direct buffer with readFile. splitNalUnits then scans a byte copy for
 * 4-byte start codes and turns each kept span into a pooled NalUnit. decodeUnits feeds those spans
 * to the codec and pulls one scaled ARGB frame. Large buffers are held through weak references and
 * reused while still reachable and big enough, and NalUnit objects cycle between pendingUnits and
 * unitPool. decodeFile is synchronized and ReleaseThread locks the same decoder, so a release
 * never overlaps a decode.
 */
package com.jaltatia.h264decoder;

import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.util.Log;

import com.jaltatia.media.CodecJNI;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

//H.264软解码，把文件中的帧数据解码成Bitmap
public final class H264SoftwareDecoder {

	final CodecJNI codec;
	/**
	 * Guarded by this decoder's monitor: decodeFile sets it after a successful configure, and
	 * ReleaseThread clears it after releasing the codec.
	 */
	boolean initialized;
	private final String tag = "TPH264SoftwareDecoder";

	/**
	 * Weak references let the garbage collector reclaim the file and ARGB buffers between calls;
	 * each user reallocates when the reference is cleared or the buffer is too small.
	 */
	private WeakReference cachedFileBuffer,cachedOutputBuffer;
  	private WeakReference cachedNalBytes;
  	private int outputWidth,outputHeight;




  	/**
  	 * Start-code offsets as boxed Integers, filled and cleared within one splitNalUnits call.
  	 */
  	private ArrayList nalUnits = new ArrayList();
  	/**
  	 * The list splitNalUnits returns; decodeFile moves its units to unitPool and clears it after
  	 * every decode, so callers must not keep it.
  	 */
  	private ArrayList pendingUnits = new ArrayList();
  	private Queue unitPool = new LinkedList();

  	public H264SoftwareDecoder()
  	{
  		codec = new CodecJNI();
  	};




    //私有，把帧数据送入解码器，按缩放尺寸取出一帧ARGB图像
    private Bitmap decodeUnits(ByteBuffer sourceBuffer, ArrayList units, int scaleWidth, int scaleHeight) {

        Bitmap result = null;
        for (int i=0,e=units.size();i<e;++i)
        {
        	NalUnit nalUnit = (NalUnit)units.get(i);
        	((Buffer) sourceBuffer).limit(nalUnit.offset+nalUnit.size).position(nalUnit.offset);
        	int decodeSize = codec.input(sourceBuffer,0);
        	// A zero return stops feeding; the remaining units are skipped and the loop below
        	// still asks for output.
        	if(0 ==decodeSize)
            {
                break;
            }
        }
        // Each outer pass applies the scale, reads the resulting size and sizes the output buffer.
        // The inner loop returns on OK or EMPTY, restarts this pass on FORMAT, and retries
        // outputARGB on any other code.
        while (true) {

            codec.setScale(scaleWidth,scaleHeight);

            MediaFormat format = codec.getFormat();

            outputWidth = format.getInteger("scale-width");
            outputHeight = format.getInteger("scale-height");

            final int pixel_bytes = 4;

            // Four bytes per ARGB pixel, so 320x240 needs 307200 bytes.
            final int frameSize = outputWidth * outputHeight * pixel_bytes;


            ByteBuffer decodeBuffer = null;

            if (cachedOutputBuffer != null) {
                decodeBuffer = (ByteBuffer) cachedOutputBuffer.get();
            }

            // A cached buffer larger than needed is kept and limited to frameSize below.
            if (decodeBuffer == null || decodeBuffer.capacity() < frameSize) {
                decodeBuffer = ByteBuffer.allocateDirect(frameSize);
                cachedOutputBuffer = new WeakReference(decodeBuffer);
            }

            ((Buffer) decodeBuffer).rewind().limit(frameSize);

            //其它返回值时只重新取输出，不重新设置缩放
            while (true) {
                switch (codec.outputARGB(decodeBuffer)) {

                    case CodecJNI.CODEC_EC_OK: {
                        result = Bitmap.createBitmap(outputWidth,outputHeight,
                                Bitmap.Config.ARGB_8888);
                        result.copyPixelsFromBuffer(decodeBuffer);
                    }
                    return result;

                    case CodecJNI.CODEC_EC_FORMAT:
                        Log.i(tag, "get format");
                        // This break only leaves the switch; the break after it leaves the inner
                        // loop, so the outer pass redoes scale and buffer for the new format.
                        break;

                    case CodecJNI.CODEC_EC_EMPTY:
                        Log.e(tag,"nothing decoded");
                        return null;

                    default:
                        continue;
                }
                //格式变化，重新设置缩放和输出缓冲区
                break;
            }
        }
    }




	//一次性读取文件到缓冲区
	private ByteBuffer readFile(File file) {

		ByteBuffer buffer = null ;

		if(cachedFileBuffer != null) {
			
		    buffer = (ByteBuffer) cachedFileBuffer.get();

		}

		// A cached buffer at least as long as the file is reused; otherwise one of exactly the
		// file's length is allocated.
		if(buffer == null || buffer.capacity() < file.length()) {
			
		    buffer = ByteBuffer.allocateDirect((int) file.length()); //开辟空间
		    cachedFileBuffer = new WeakReference(buffer);
		}

		FileInputStream stream = null;

		try {
		    stream = new FileInputStream(file);
		    ((Buffer) buffer).clear();
		    stream.getChannel().read(buffer);
		}
		catch (FileNotFoundException e) {
		    // Errors are only logged; the buffer is returned with whatever was read.
		    Log.e(tag, "FileNotFoundException");
		}
		catch (Exception e) {
		    Log.e(tag, "Exception");
		}
		finally {
		    try {
		        // If opening failed, stream is null and the exception from close is swallowed by
		        // the empty catch.
		        stream.close();
		    }
		    catch (Exception e) {
		    }
		}

		return buffer;
	}




    private ArrayList splitNalUnits(ByteBuffer sourceBuffer, int fileSize) {

        byte[] bytes = null;

        if(cachedNalBytes != null) {
            bytes = (byte[])cachedNalBytes.get();
        }

        if (bytes == null || bytes.length < fileSize) {
            bytes = new byte[fileSize];
            cachedNalBytes = new WeakReference(bytes);
        }

        ((Buffer) sourceBuffer).clear();
        sourceBuffer.get(bytes, 0, fileSize);//文件数据copy出来

        //查找4字节的起始码[00 00 00 01]，不查找3字节的[00 00 01]
        byte[] startCode = new byte[4];
        startCode[3] = 0x01;

        // i runs from 0 to fileSize-5, so bytes[pos+4] below stays in range; fileSize 10 checks i
        // from 0 to 5, and files shorter than 5 bytes yield no offsets.
        for (int i=-1,e=fileSize - startCode.length;++i<e;)
        {
        	//是否完全匹配
            if (bytes[i] == startCode[0] &&
            bytes[i+1] == startCode[1] &&
            bytes[i+2] == startCode[2] &&
            bytes[i+3] == startCode[3])
            {
            	//匹配，起始码从第一个00开始的索引
                nalUnits.add(i);
            }
        }

        //添加所有帧数据到pendingUnits
        int size = nalUnits.size();

        for (int i=0;i<size;++i)
        {
        	//获取帧在缓冲区的实际位置
            int pos = (int) nalUnits.get(i);
            //起始码后一字节的低5位是NAL类型
            int cate = bytes[pos+4]&0x1f;

            // Any type other than these five produces no unit, and its bytes belong to no unit
            // because each size ends at the next start code.
            switch (cate)
            {
            	//sei帧或者I帧
                case 6:
                case 5:
                {

                    //从帧缓冲区中获取间隔
                    int leftSize=fileSize;
                    // Size runs to the next start code, or to the file end for the last one;
                    // offsets 0, 20 and 30 in a 50-byte file give sizes 20, 10 and 20.
                    if (i<size-1)
                    {
                        leftSize = (int) nalUnits.get(i+1);
                    }


                    NalUnit unit = (NalUnit) unitPool.poll();
                    if (unit == null)
                    {
                        unit = new NalUnit(this);
                    }

                    unit.offset=pos;
                    unit.type=cate;
                    unit.size=leftSize-pos;

                    //缓存帧数据
                    pendingUnits.add(unit);
                    break;
                }
                //sps、pps和非IDR帧同样缓存
                case 7:
                case 8:
                case 1:
                {
                    //从帧缓冲区中获取间隔
                    int leftSize=fileSize;
                    if (i<size-1)
                    {
                        leftSize = (int) nalUnits.get(i+1);
                    }

                    NalUnit unit = (NalUnit) unitPool.poll();
                    if (unit == null)
                    {
                        unit = new NalUnit(this);
                    }

                    unit.offset=pos;
                    unit.type=cate;
                    unit.size=leftSize-pos;

                    pendingUnits.add(unit);
                }
                break;
            }
        }

        //起始码索引缓存先释放了
        nalUnits.clear();
        //返回所有帧数据
        return pendingUnits;
    }







	//解码文件中的帧数据，返回图像
	public final synchronized Bitmap decodeFile(
			String filename, int scaleWidth, int scaleHeight) {

		Bitmap bitmap = null;

		// A null filename skips all work and returns null.
		if (filename != null) {

			File file = new File(filename);
			ByteBuffer sourceBuffer = readFile(file);


			// The same file length that sized the buffer in readFile bounds the scan.
			ArrayList units = this.splitNalUnits(sourceBuffer,(int) file.length());

			long now = System.currentTimeMillis();
			boolean success = false;

			try
			{
				// The codec is configured once with default options; a failed configure, or
				// ReleaseThread clearing initialized, makes the next call configure again.
				if (!initialized)
				{
					if (!codec.configure(null)) {
						// Caught below, so a failed configure ends in a null result with
						// initialized still false.
						throw new RuntimeException("codec config fail! out of memory");
					}
					initialized = true;

				}

				bitmap = decodeUnits(sourceBuffer,units, scaleWidth, scaleHeight);				
				// An EMPTY output code from the codec makes decodeUnits return null, which counts
				// as failure here.
				success = bitmap != null;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				String state = success ? "success" : "fail";
				Log.d(tag,"decode "+state+" milliSecond="+(System.currentTimeMillis()-now));
				// Runs on every path, including exceptions, so the units are recycled and
				// pendingUnits is empty for the next call.
				unitPool.addAll(this.pendingUnits);
				this.pendingUnits.clear();
			}
		}

		return bitmap;
	}

    /**
     * Returns at once; the codec is released on a new thread once it takes this decoder's monitor,
     * which waits for a running decodeFile to finish.
     */
    public final void release() {

    	new ReleaseThread(this,"h264-decoder-release").start();
    }
}
