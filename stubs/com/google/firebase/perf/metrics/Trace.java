// Stand-in for a Firebase performance trace: keeps its attributes and metrics in memory.
package com.google.firebase.perf.metrics;

import java.util.HashMap;
import java.util.Map;

public class Trace {
    public final String name;
    public final Map<String, String> attributes = new HashMap<>();
    public final Map<String, Long> metrics = new HashMap<>();
    public boolean started;
    public boolean stopped;

    public Trace(String name) {
        this.name = name;
    }

    public void start() {
        started = true;
    }

    /**
     * Only sets a flag; the real Firebase trace records timing and uploads it.
     */
    public void stop() {
        stopped = true;
    }

    public void putAttribute(String attribute, String value) {
        attributes.put(attribute, value);
    }

    public void incrementMetric(String metricName, long incrementBy) {
        metrics.merge(metricName, incrementBy, Long::sum);
    }
}
