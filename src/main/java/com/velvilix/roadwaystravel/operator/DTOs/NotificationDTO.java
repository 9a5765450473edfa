package com.velvilix.roadwaystravel.operator.DTOs;

/**
 * A push message's "message" data field: its title, optional image and the inner message (kept as
 * text and read separately).
 */
public class NotificationDTO {
    private String title;
    private String image;

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }
}
