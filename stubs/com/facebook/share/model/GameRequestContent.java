package com.facebook.share.model;

import java.util.List;

/** Stand-in for the Facebook SDK's GameRequestContent: what a game request asks. */
public final class GameRequestContent {
    private final String message;
    private final List<String> recipients;

    private GameRequestContent(Builder builder) {
        message = builder.message;
        recipients = builder.recipients;
    }

    public String getMessage() { return message; }

    public List<String> getRecipients() { return recipients; }

    public static class Builder {
        private String message;
        /**
         * Recipients default to an empty list here, while the SDK's builder leaves them null until
         * set.
         */
        private List<String> recipients = List.of();

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setRecipients(List<String> recipients) {
            this.recipients = recipients;
            return this;
        }

        public GameRequestContent build() { return new GameRequestContent(this); }
    }
}
