/*
 * Stores a path with a title, comment and size, and derives a file name and an extension from the
 * path by cutting after its last separator.
 */
package com.xk72.charles.lib.pathinfo;

/*
 * PathInfo holds a path together with a title, a comment and a size.
 */
public final class PathInfo {
  private String path;
  private String title;
  private String comment;
  private long size;

  public PathInfo() {
  }

  /**
   * Takes the text after the last '.' in the file name, so "a.tar.gz" gives "gz", and a name
   * without a dot gives an empty string.
   */
  private String getExtension() {
    String s = getFileName();
    int i = s.lastIndexOf('.');
    if (i != -1) {
      return s.substring(i+1);
    } else {
      return "";
    }
  }

  /**
   * Tries '/', then '\\', then ':', and uses the first kind found anywhere in the path;
   * "C:\dir\a.txt" has no '/', so its last '\' gives "a.txt". A path with none of these is
   * returned whole, and a null path throws NullPointerException.
   */
  public final String getFileName() {
    int i = path.lastIndexOf('/');
    if (i != -1) {
      return path.substring(i+1);
    } else {
      i = path.lastIndexOf('\\');
      if (i != -1) {
        return path.substring(i+1);
      } else {
        i = path.lastIndexOf(':');
        if (i != -1) {
          return path.substring(i+1);
        } else {
          return path;
        }
      }
    }
  }

  private String getPath() {
    return path;
  }

  public final void setPath(String aPath) {
    path = aPath;
  }

  private String getTitle() {
    return title;
  }

  private void setTitle(String aTittle) {
    title = aTittle;
  }

  public final String getComment() {
    return comment;
  }

  public final void setComment(String aComment) {
    comment = aComment;
  }

  public final long getSize() {
    return size;
  }

  public final void setSize(long aSize) {
    size = aSize;
  }
}
