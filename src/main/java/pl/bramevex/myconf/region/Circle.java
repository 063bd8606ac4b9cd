/*
 * Models a circle by an integer center point and radius, tests whether a point lies inside it, and
 * writes itself to an Android Parcel so the private Parcel constructor can rebuild it.
 */
package pl.bramevex.myconf.region;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;

public class Circle implements Parcelable {
    private Point center;
    private int radius;

    public Circle() {
    }

    public Circle(Point point, int radius) {
        center = point;
        this.radius = radius;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them: center first, then radius.
     */
    private Circle(final Parcel in) {
        center = in.readParcelable(Point.class.getClassLoader());
        radius = in.readInt();
    }

    public Point getCenter() {
        return center;
    }

    /**
     * Compares squared distance with squared radius, so points on the edge count: center (0,0),
     * radius 5, point (3,4) gives 9+16=25 <= 25, which is true. A null center or point gives
     * false.
     */
    public boolean contains(final Point point) {
        if (center == null || point == null) {
            return false;
        }
        double a = Math.pow(point.x - center.x, 2);
        double b = Math.pow(point.y - center.y, 2);
        double c = Math.pow(radius, 2);
        return a + b <= c;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeParcelable(center, flags);
        dest.writeInt(radius);
    }

    public static final Creator<Circle> CREATOR = new Creator<Circle>() {
        @Override
        public Circle createFromParcel(final Parcel in) {
            return new Circle(in);
        }

        @Override
        public Circle[] newArray(final int size) {
            return new Circle[size];
        }
    };
}
