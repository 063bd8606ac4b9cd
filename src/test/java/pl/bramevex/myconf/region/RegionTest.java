/*
 * Checks the containment rules of Circle and Rectangle, how Region's type picks which shape list
 * it searches, and Region's Parcelable round trip, under Robolectric so Point and Parcel work as
 * on a device.
 */
package pl.bramevex.myconf.region;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class RegionTest {

    @Test
    public void containsCountsEdgesInsideAndSearchesOnlyTheRegionsType() {
        // The centre is (10,10) with radius 5. (15,10) lies exactly 5 away and counts as inside.
        // (14,14) lies sqrt(32), about 5.66, away and is outside.
        Circle circle = new Circle(new Point(10, 10), 5);
        assertTrue(circle.contains(new Point(15, 10)));
        assertFalse(circle.contains(new Point(14, 14)));
        Rectangle rectangle = new Rectangle(new Point(0, 0), new Point(4, 2));
        assertTrue(rectangle.contains(new Point(4, 2)));
        assertFalse(rectangle.contains(new Point(5, 2)));
        // With the corners given largest first the rectangle contains nothing, so corner order
        // matters.
        assertFalse(new Rectangle(new Point(4, 2), new Point(0, 0)).contains(new Point(1, 1)));

        Region region = new Region();
        region.setCircles(new ArrayList<>(Collections.singletonList(circle)));
        region.setRectangles(new ArrayList<>(Collections.singletonList(rectangle)));
        // RECTANGLE searches only the rectangles: (0,0) is a rectangle corner but about 14.1 from
        // the circle's centre, while (10,10) is outside the rectangle.
        region.setType(Region.ShapeType.RECTANGLE);
        assertTrue(region.contains(new Point(0, 0)));
        assertFalse(region.contains(new Point(10, 10)));
        region.setType(Region.ShapeType.CIRCLE);
        assertTrue(region.contains(new Point(10, 10)));
        assertFalse(region.contains(new Point(0, 0)));
    }

    @Test
    public void regionSurvivesAParcel() {
        Region region = new Region();
        region.setType(Region.ShapeType.CIRCLE);
        region.setCircles(new ArrayList<>(Collections.singletonList(new Circle(new Point(3, 4), 2))));
        region.setRectangles(new ArrayList<>(Collections.singletonList(new Rectangle(new Point(0, 0), new Point(5, 3)))));
        Parcel parcel = Parcel.obtain();
        region.writeToParcel(parcel, 0);
        // Reading must start from the beginning of the parcel, since writing left the position at
        // the end.
        parcel.setDataPosition(0);
        Region copy = Region.CREATOR.createFromParcel(parcel);
        assertEquals(Region.ShapeType.CIRCLE, copy.getType());
        assertEquals(new Point(3, 4), copy.getCircles().get(0).getCenter());
        // The centre of (0,0)-(5,3) comes out as (2,1), which fits halving with integer division.
        assertEquals(new Point(2, 1), copy.getRectangles().get(0).getCenter());
        // (5,4) is 2 from (3,4), on the circle's edge, and has y above the rectangle's 3, so this
        // passes only through the circle list that type CIRCLE selects.
        assertTrue(copy.contains(new Point(5, 4)));
    }
}
