/*
 * Publishes one session through an R5Stream whose write override keeps each buffer it is given,
 * filed by type (1 as audio, any other as video). It feeds twelve key frames and twelve AAC
 * buffers 40 ms apart through the attached camera and mic sources, then polls for the captured
 * video. It checks how the first buffers were split and framed, stops the stream and polls until
 * the recording is finished.
 */
package com.veldano.streaming;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaCodec;

import com.selvimex.standin.StandIn;
import com.veldano.streaming.source.R5AudioSource;
import com.veldano.streaming.source.R5Publisher;
import com.veldano.streaming.source.R5VideoSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The publishing engine: encoded frames given to the sources are split, stamped, queued,
 * interleaved and written to the stream (audio with its ADTS header), and recorded to a file.
 */
@RunWith(RobolectricTestRunner.class)
public class R5StreamTest {

    private final List<byte[]> video = new CopyOnWriteArrayList<>();
    private final List<byte[]> audio = new CopyOnWriteArrayList<>();

    @Test
    public void framesAreForwardedToTheStreamAndRecorded() throws Exception {
        StandIn.start();
        R5Stream stream = new R5Stream("localhost", 8765, "live") {
            @Override
            public void write(Object source, byte[] data, int offset, int length, long rtpTime, int type, boolean flush) {
                // The stream's own write runs first, so sending is unchanged; only the array is
                // kept, not offset and length, so the checks need each call to carry exactly the
                // bytes sent.
                super.write(source, data, offset, length, rtpTime, type, flush);
                (type == 1 ? audio : video).add(data);
            }
        };
        R5VideoSource camera = new R5VideoSource(640, 480, 500);
        R5AudioSource mic = new R5AudioSource(44100, 1);
        stream.attachCamera(camera);
        stream.attachMic(mic);
        stream.publish(RuntimeEnvironment.getApplication(), "engine_" + System.nanoTime(), "engine.mp4");
        R5Publisher publisher = stream.getPublisher();

        // Two H.264 NAL units behind Annex B start codes: a four-byte one before 0x67 (sequence
        // parameter set) and a three-byte one before 0x65 (IDR slice). The checks expect both
        // start codes stripped.
        byte[] frame = {0, 0, 0, 1, 0x67, 1, 2, 0, 0, 1, 0x65, 9, 9, 9};
        byte[] aac = {1, 2, 3, 4, 5};
        for (int i = 0; i < 12; i++) {
            MediaCodec.BufferInfo v = new MediaCodec.BufferInfo();
            // BufferInfo times are in microseconds, so frame i sits at i × 33 ms, up to 363 ms for
            // the last.
            v.set(0, frame.length, i * 33000L, MediaCodec.BUFFER_FLAG_KEY_FRAME);
            ByteBuffer direct = ByteBuffer.allocateDirect(frame.length);
            direct.put(frame);
            camera.onEncodedFrame(direct, v);
            MediaCodec.BufferInfo a = new MediaCodec.BufferInfo();
            a.set(0, aac.length, i * 33000L, 0);
            mic.onEncodedFrame(ByteBuffer.wrap(aac), a);
            Thread.sleep(40);
        }
        // Waits at most 100 × 20 ms = 2 s for 20 video writes, ten frames at two NAL units each,
        // and falls through without failing so the asserts report any shortfall.
        for (int i = 0; i < 100 && video.size() < 20; i++) {
            Thread.sleep(20);
        }
        assertTrue(stream.getNetworkIsReady());
        // each frame is sent as its two NAL units, in order
        assertArrayEquals(new byte[] {0x67, 1, 2}, video.get(0));
        assertArrayEquals(new byte[] {0x65, 9, 9, 9}, video.get(1));
        // Ten of the twelve frames are enough, in line with the 20 video writes waited for above.
        assertTrue(stream.getVideoFrames() >= 10);
        // audio after the first 200 ms goes out with a 7-byte ADTS header of its length
        assertTrue(audio.size() > 0);
        byte[] sent = audio.get(0);
        assertEquals(12, sent.length);
        assertEquals((byte) 0xFF, sent[0]);
        // The 13-bit ADTS frame length spans the low 2 bits of byte 3, all of byte 4 and the top 3
        // bits of byte 5, and counts the header, so 5 payload bytes + 7 = 12.
        assertEquals(12, ((sent[3] & 3) << 11) | ((sent[4] & 0xFF) << 3) | ((sent[5] & 0xFF) >> 5));

        stream.stop();
        // The recording may finish after stop returns, so this polls for up to 2 s.
        for (int i = 0; i < 100 && !publisher.isRecordFinished(); i++) {
            Thread.sleep(20);
        }
        assertTrue(publisher.isRecordFinished());
        assertTrue(new File(publisher.getRecordPath()).exists());
    }
}
