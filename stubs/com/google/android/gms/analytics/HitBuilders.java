// Stand-in for Google Analytics' hit builders: an event's category, action and label.
package com.google.android.gms.analytics;

public class HitBuilders {
    public static class EventBuilder extends f<EventBuilder> {
        public EventBuilder setCategory(String category) {
            fields.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            fields.put("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            fields.put("label", label);
            return this;
        }
    }
}
