/*
 * An immutable pair of strings, both fixed at construction and exposed through package-private
 * getters.
 */
package com.zennolor.talveno.client.yinxin;

/**
 * A picture's title and its image file path.
 */
class PictureItem {
  private final String title;
  private final String path;

  PictureItem(String title, String path) {
    this.title = title;
    this.path = path;
  }

  String getTitle() {
    return title;
  }

  String getPath() {
    return path;
  }
}
