/*
 * Runs DBHandler against Robolectric's application context and checks listing, updating, name
 * lookup and deletion in one ordered pass, where each step works on the rows left by the step
 * before.
 */
package com.quaranor.dashcam.autoblackbox.sqlite;

import com.quaranor.dashcam.autoblackbox.classes.TripClassData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DBHandlerTest
{
    @Test
    public void listsOnlyTripsWithVideoUpdateKeepsPathNamesAndDelete()
    {
        DBHandler db = new DBHandler(RuntimeEnvironment.getApplication());
        db.addTrip(trip("Trip_1.mp4", "/v/Trip_1.mp4"));
        // This trip has no video path, so getAllTrip leaves it out while CheckNameExist still
        // finds it by name.
        db.addTrip(trip("Trip_2.mp4", null));

        ArrayList<TripClassData> trips = db.getAllTrip();
        assertEquals(1, trips.size());
        assertEquals("/v/Trip_1.mp4", trips.get(0).Trip_Video_Path);

        TripClassData changed = trips.get(0);
        changed.Trip_Curr_Speed = "50 km/h";
        changed.Trip_Video_Path = "/other.mp4";
        assertEquals(1, db.updateTrip(changed));
        trips = db.getAllTrip();
        assertEquals("50 km/h", trips.get(0).Trip_Curr_Speed);
        // The path keeps its stored value even though the object changed it, so updateTrip writes
        // the speed but not the path.
        assertEquals("/v/Trip_1.mp4", trips.get(0).Trip_Video_Path);

        assertTrue(db.CheckNameExist("Trip_2.mp4"));
        // Name lookup is case-sensitive, and the quoted text below matches nothing because it is
        // taken as part of a name, not as SQL.
        assertFalse(db.CheckNameExist("trip_1.mp4"));
        assertFalse(db.CheckNameExist("Trip_1.mp4' OR '1'='1"));

        db.deleteTrip(trips.get(0).Trip_ID);
        assertEquals(0, db.getAllTrip().size());
        assertFalse(db.CheckNameExist("Trip_1.mp4"));
        assertTrue(db.CheckNameExist("Trip_2.mp4"));
    }

    private static TripClassData trip(String name, String path)
    {
        TripClassData trip = new TripClassData();
        trip.Trip_Name = name;
        trip.Trip_Video_Path = path;
        trip.Trip_Curr_Speed = "42 km/h";
        return trip;
    }
}
