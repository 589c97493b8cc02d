// Stand-in for the Firebase performance service: keeps the traces made in memory.
package com.google.firebase.perf;

import com.google.firebase.perf.metrics.Trace;

import java.util.ArrayList;
import java.util.List;

public class FirebasePerformance {
    private static final FirebasePerformance INSTANCE = new FirebasePerformance();

    /** Every trace made, oldest first. */
    public final List<Trace> traces = new ArrayList<>();

    public static FirebasePerformance getInstance() {
        return INSTANCE;
    }

    /**
     * Every trace made is also kept, which real Firebase does not expose.
     */
    public synchronized Trace newTrace(String name) {
        Trace trace = new Trace(name);
        traces.add(trace);
        return trace;
    }
}
