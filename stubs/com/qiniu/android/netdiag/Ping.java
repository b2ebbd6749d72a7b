/*
 * Stand-in for qiniu's Android network diagnosis library (com.qiniu.android.netdiag, not served by
 * Maven Central): Ping.start with its Output, Callback and Result as this app uses them.
 * It does a real reachability check of the given address on a background thread, count times
 * (InetAddress.isReachable: ICMP echo where allowed, else a TCP connect to port 7; a refused
 * connection also counts as reachable), writes one line per attempt to output, then calls
 * callback.complete(result) on that thread. Times are in milliseconds.
 */
package com.qiniu.android.netdiag;

import java.net.InetAddress;

public final class Ping {
    private static final int TIMEOUT_MS = 1000;

    public interface Output {
        void write(String line);
    }

    public interface Callback {
        void complete(Result r);
    }

    public static final class Result {
        public final String ip;
        public final int count;
        public final int dropped;
        public final float min;
        public final float avg;
        public final float max;
        public final float stddev;

        Result(String ip, int count, int dropped, float min, float avg, float max, float stddev) {
            this.ip = ip;
            this.count = count;
            this.dropped = dropped;
            this.min = min;
            this.avg = avg;
            this.max = max;
            this.stddev = stddev;
        }
    }

    private Ping() {
    }

    public static void start(final String address, final int count, final Output output, final Callback complete) {
        Thread thread = new Thread(() -> complete.complete(run(address, count, output)), "Ping");
        thread.setDaemon(true);
        thread.start();
    }

    private static Result run(String address, int count, Output output) {
        InetAddress target;
        try {
            target = InetAddress.getByName(address);
        } catch (Exception e) {
            output.write("ping: unknown host " + address);
            return new Result(address, count, count, 0, 0, 0, 0);
        }
        String ip = target.getHostAddress();
        int received = 0;
        double sum = 0, sumSquares = 0, min = 0, max = 0;
        for (int seq = 1; seq <= count; seq++) {
            long start = System.nanoTime();
            boolean reachable;
            try {
                reachable = target.isReachable(TIMEOUT_MS);
            } catch (Exception e) {
                reachable = false;
            }
            double ms = (System.nanoTime() - start) / 1e6;
            if (reachable) {
                min = received == 0 ? ms : Math.min(min, ms);
                max = received == 0 ? ms : Math.max(max, ms);
                received++;
                sum += ms;
                sumSquares += ms * ms;
                output.write("reply from " + ip + ": seq=" + seq + " time=" + String.format("%.3f", ms) + " ms");
            } else {
                output.write("request timeout for " + ip + ": seq=" + seq);
            }
        }
        double avg = received == 0 ? 0 : sum / received;
        double stddev = received == 0 ? 0 : Math.sqrt(Math.max(0, sumSquares / received - avg * avg));
        return new Result(ip, count, count - received, (float) min, (float) avg, (float) max, (float) stddev);
    }
}
