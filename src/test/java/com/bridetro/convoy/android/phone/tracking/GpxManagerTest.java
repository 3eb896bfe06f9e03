/*
 * Builds a GPX file with the singleton GpxManager: it adds a comment, two track points and a
 * waypoint, then closes the file. The test then parses the file with the JDK's DOM parser, which
 * succeeds only if the XML is well-formed. It checks the root element and the points' coordinates,
 * descriptions and times.
 */
package com.bridetro.convoy.android.phone.tracking;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;

@RunWith(RobolectricTestRunner.class)
public class GpxManagerTest {

    /**
     * Every point gets the same fixed timestamp, so the expected time text is known in advance.
     */
    private static Location location(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(1704369600000L);
        return location;
    }

    @Test
    public void writesAWellFormedGpxFileOfTheGivenPoints() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        GpxManager gpx = GpxManager.getThisInstance();
        // The calls run in order: init, then the adds, then close, before the file is read back.
        gpx.initGPXFile(context);
        gpx.addComment(context, "shipment TF2001");
        gpx.addTrkpt(context, location(40.0, -105.0), "first");
        gpx.addTrkpt(context, location(40.1, -105.1), "second");
        gpx.addWpt(context, location(40.2, -105.2), "stop");
        gpx.closeGPXFile(context);

        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(gpx.getFile(context));
        assertEquals("gpx", document.getDocumentElement().getTagName());
        NodeList points = document.getElementsByTagName("trkpt");
        // The waypoint is written as a wpt element, so only the two trkpt calls count here.
        assertEquals(2, points.getLength());
        assertEquals("40.0", ((Element) points.item(0)).getAttribute("lat"));
        assertEquals("-105.1", ((Element) points.item(1)).getAttribute("lon"));
        assertEquals("second", ((Element) points.item(1)).getElementsByTagName("desc").item(0).getTextContent());
        // Times are written in UTC with a Z suffix and whole seconds.
        assertEquals("2024-01-04T12:00:00Z", ((Element) points.item(1)).getElementsByTagName("time").item(0).getTextContent());
        Element waypoint = (Element) document.getElementsByTagName("wpt").item(0);
        assertEquals("40.2", waypoint.getAttribute("lat"));
        assertEquals("2024-01-04T12:00:00Z", waypoint.getElementsByTagName("time").item(0).getTextContent());
    }
}
