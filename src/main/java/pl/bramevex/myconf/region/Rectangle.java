/*
 * Models an axis-aligned rectangle by two corner points, tests whether a point lies inside it, and
 * computes its center. It writes both corners to a Parcel so the private Parcel constructor can
 * rebuild it.
 */
package pl.bramevex.myconf.region;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;

public class Rectangle implements Parcelable {
    private Point topLeft;
    private Point bottomRight;

    public Rectangle() {
    }

    public Rectangle(Point topLeft, Point bottomRight) {
        this.topLeft = topLeft;
        this.bottomRight = bottomRight;
    }

    /**
     * Reads topLeft and then bottomRight, matching the order in writeToParcel.
     */
    private Rectangle(final Parcel in) {
        topLeft = in.readParcelable(Point.class.getClassLoader());
        bottomRight = in.readParcelable(Point.class.getClassLoader());
    }

    /**
     * Edges are inclusive. A point matches only when topLeft holds the smaller x and y of the two
     * corners. Any null corner or null point yields false.
     */
    public boolean contains(final Point point) {
        if (topLeft == null || bottomRight == null || point == null) {
            return false;
        }
        return topLeft.x <= point.x &&
                bottomRight.x >= point.x &&
                topLeft.y <= point.y &&
                bottomRight.y >= point.y;
    }

    /**
     * Averages the corners with integer division, which rounds toward zero: (1,1) and (4,6) give
     * (2,3). Each call returns a new Point, or null if either corner is unset.
     */
    public Point getCenter() {
        if (topLeft == null || bottomRight == null) {
            return null;
        } else {
            return new Point(
                    (topLeft.x + bottomRight.x) / 2,
                    (topLeft.y + bottomRight.y) / 2
            );
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeParcelable(topLeft, flags);
        dest.writeParcelable(bottomRight, flags);
    }

    public static final Creator<Rectangle> CREATOR = new Creator<Rectangle>() {
        @Override
        public Rectangle createFromParcel(final Parcel in) {
            return new Rectangle(in);
        }

        @Override
        public Rectangle[] newArray(final int size) {
            return new Rectangle[size];
        }
    };
}
