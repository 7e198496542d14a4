// Stand-in for the Jitsi Meet SDK (not served by any registry): see JitsiMeetView.
package org.jitsi.meet.sdk;

public class JitsiMeetConferenceOptions {
    private String room;
    private boolean audioOnly;
    private boolean welcomePageEnabled;

    public String getRoom() {
        return room;
    }

    public boolean getAudioOnly() {
        return audioOnly;
    }

    public static class Builder {
        private final JitsiMeetConferenceOptions options = new JitsiMeetConferenceOptions();

        public Builder setRoom(String room) {
            options.room = room;
            return this;
        }

        public Builder setAudioOnly(boolean audioOnly) {
            options.audioOnly = audioOnly;
            return this;
        }

        public Builder setWelcomePageEnabled(boolean enabled) {
            options.welcomePageEnabled = enabled;
            return this;
        }

        /**
         * Gives the same instance on every call; the Jitsi SDK builds a fresh one each time.
         */
        public JitsiMeetConferenceOptions build() {
            return options;
        }
    }
}
