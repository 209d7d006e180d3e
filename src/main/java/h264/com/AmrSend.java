/*
 * Queues audio frames from callers and sends them from a worker loop. putData copies each buffer
 * into a synchronized list, and run removes the oldest frame, passes it to H264Encoder, wraps it
 * in NalData and hands it to the DataProvider. setRecording(true) must be called before run
 * starts, or the loop exits at once.
 */
package h264.com;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class AmrSend implements Runnable {
    private final Object mutex = new Object();
    private DataProvider mDataProvider;
    private List<rawData> list;
    private rawData rawData;
    private volatile boolean isRecording;

    class rawData {
        /**
         * Fixed 4000-byte buffer, so putData throws IndexOutOfBoundsException when size exceeds
         * 4000.
         */
        byte[] amrdata = new byte[4000];
        int size;
        int timestamp;

    }

    public AmrSend(DataProvider dataProvider) {
        mDataProvider = dataProvider;
        // Synchronized so putData can add frames while run removes them.
        list = Collections.synchronizedList(new LinkedList<rawData>());
    }

    public void run() {
        while (isRecording()) {
            if (list.size() > 0) {
                rawData = list.remove(0);
                H264Encoder.intializeRTP_SPocketBuffer(rawData.amrdata,
                        rawData.timestamp);
                NalData naldata = new NalData(0, rawData.amrdata, rawData.size,
                        rawData.timestamp);

                // Marks audio as started once the first frame is sent.
                if (H264Encoder.Astart == false)
                    H264Encoder.Astart = true;
                mDataProvider.sendData(naldata);


            } else {
                // Polls every 5 ms while the queue is empty.
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void putData(byte[] buf, int size, int timestamp) {
        rawData mNalData = new rawData();
        mNalData.size = size;
        System.arraycopy(buf, 0, mNalData.amrdata, 0, size);

        mNalData.timestamp = timestamp;
        list.add(mNalData);
    }

    public void setRecording(boolean isRecording) {
        synchronized (mutex) {
            this.isRecording = isRecording;
            if (this.isRecording)
                mutex.notify();
        }
    }

    public boolean isRecording() {
        synchronized (mutex) {
            return isRecording;
        }
    }
}
