/*
 * Groups circles and rectangles under one shape type and answers whether a point falls inside any
 * shape of that type. The type decides which list contains scans, so shapes in the other list are
 * ignored. The whole region, meaning the type and both lists, travels through a Parcel, and the
 * protected constructor reads the fields back in the order writeToParcel wrote them.
 */
package pl.bramevex.myconf.region;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Region implements Parcelable {
    private ShapeType type;
    private ArrayList<Circle> circles;
    private ArrayList<Rectangle> rectangles;

    public Region() {
    }

    /**
     * Stops at the first shape that contains the point. When no shape does, the loop breaks out
     * and false is returned.
     */
    public boolean contains(Point point) {
        switch (type) {
            case CIRCLE:
                for (Circle circle : circles) {
                    if (circle.contains(point))
                        return true;
                }
                break;

            case RECTANGLE:
                for (Rectangle rectangle : rectangles) {
                    if (rectangle.contains(point))
                        return true;
                }
                break;
        }
        return false;
    }

    public ArrayList<Rectangle> getRectangles() {
        return rectangles;
    }

    public ShapeType getType() {
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes type, circles and rectangles in that order. The protected constructor must read
        // them back in the same order.
        dest.writeParcelable(type, flags);
        dest.writeTypedList(circles);
        dest.writeTypedList(rectangles);
    }

    protected Region(Parcel in) {
        type = in.readParcelable(ShapeType.class.getClassLoader());
        // Each list is rebuilt with its element type's CREATOR, which gives a new ArrayList.
        circles = in.createTypedArrayList(Circle.CREATOR);
        rectangles = in.createTypedArrayList(Rectangle.CREATOR);
    }

    public static final Creator<Region> CREATOR = new Creator<Region>() {
        @Override
        public Region createFromParcel(Parcel in) {
            return new Region(in);
        }

        @Override
        public Region[] newArray(int size) {
            return new Region[size];
        }
    };

    public void setRectangles(ArrayList<Rectangle> rectangles) {
        this.rectangles = rectangles;
    }

    public void setType(ShapeType type) {
        this.type = type;
    }

    public ArrayList<Circle> getCircles() {
        return circles;
    }

    public void setCircles(ArrayList<Circle> circles) {
        this.circles = circles;
    }

    public enum ShapeType implements Parcelable {
        RECTANGLE,
        CIRCLE;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Stores only the ordinal, so reordering RECTANGLE and CIRCLE changes which constant a
            // parcel decodes to.
            dest.writeInt(ordinal());
        }

        public static final Creator<ShapeType> CREATOR = new Creator<ShapeType>() {
            @Override
            public ShapeType createFromParcel(Parcel in) {
                // Indexes values() with the stored ordinal. An int outside 0..1 throws
                // ArrayIndexOutOfBoundsException.
                return ShapeType.values()[in.readInt()];
            }

            @Override
            public ShapeType[] newArray(int size) {
                return new ShapeType[size];
            }
        };
    }
}
