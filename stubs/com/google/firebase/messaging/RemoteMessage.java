/*
 * Stand-in for Firebase Cloud Messaging's incoming message: a data map and an optional
 * notification payload with a title and a body.
 */
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
  private final Map<String, String> data;
  private final Notification notification;

  // A null map becomes an empty one, so getData() is never null; notification may be null.
  public RemoteMessage(Map<String, String> data, Notification notification) {
    this.data = data == null ? new HashMap<String, String>() : data;
    this.notification = notification;
  }

  public Map<String, String> getData() {
    return data;
  }

  public Notification getNotification() {
    return notification;
  }

  public static class Notification {
    private final String title;
    private final String body;

    public Notification(String title, String body) {
      this.title = title;
      this.body = body;
    }

    public String getTitle() {
      return title;
    }

    public String getBody() {
      return body;
    }
  }
}
