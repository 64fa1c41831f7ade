package com.belbeza.gs.plugin.core.popup;

import java.io.Serializable;

/**
 * What a popup shows: its title and message and the labels of its buttons. A button whose label
 * is null or empty is left out.
 */
public class PopupContainer implements Serializable {
    private final String title;
    private final String message;
    private final String positive;
    private final String neutral;
    private final String negative;

    public PopupContainer(String title, String message, String positive, String neutral, String negative) {
        this.title = title;
        this.message = message;
        this.positive = positive;
        this.neutral = neutral;
        this.negative = negative;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getPositive() {
        return positive;
    }

    public String getNeutral() {
        return neutral;
    }

    public String getNegative() {
        return negative;
    }
}
