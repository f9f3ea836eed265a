/*
 * Immutable width-and-height pair with value equality, so two instances with the same dimensions
 * compare equal and hash alike.
 */
package app.geometry;

public final class Size {
  private final int height;
  private final int width;

  public Size(int width, int height) {
    this.width = width;
    this.height = height;
  }

  public int getHeight() {
    return this.height;
  }

  public int getWidth() {
    return this.width;
  }

  @Override
  public boolean equals(Object object) {
    if (object == null) {
      return false;
    }
    if (this == object) {
      return true;
    }
    if ((object instanceof Size)) {
      Size localSize = (Size) object;
      return this.width == localSize.width && this.height == localSize.height;
    }
    return false;
  }

  @Override
  public int hashCode() {
    int i = this.height;
    int j = this.width;
    // Rotates width by 16 bits before XOR with height, so swapped dimensions hash apart: 1x2 gives
    // 2 ^ 65536 = 65538, while 2x1 gives 1 ^ 131072 = 131073.
    return i ^ (j << 16 | j >>> 16);
  }

  @Override
  public String toString() {
    int i = this.width;
    int j = this.height;
    // 23 characters fit two minimum-value ints of 11 characters each plus the x, so output such as
    // "640x480" never grows the buffer.
    StringBuilder localStringBuilder = new StringBuilder(23);
    localStringBuilder.append(i);
    localStringBuilder.append("x");
    localStringBuilder.append(j);
    return localStringBuilder.toString();
  }
}
