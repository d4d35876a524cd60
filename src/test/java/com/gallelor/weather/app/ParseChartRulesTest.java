/*
 * Checks how ParseGadgetDataManager turns a newest-first RealmList of points for one address into
 * temperature and humidity chart series, their entry counts and their integer min/max. The first
 * case spreads twelve points from the current minute back over several days, with humidity always
 * temperature plus 30. Each series can then be read off against the spacing it keeps. The second
 * case covers an empty list and a single point.
 */
package com.gallelor.weather.app;

import com.gallelor.weather.app.controller.ParseGadgetDataManager;
import com.gallelor.weather.app.model.MeasurementDataPoint;
import com.github.mikephil.charting.data.Entry;

import io.realm.RealmList;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 16 rests on this: the five chart series and their min/max from ParseGadgetDataManager. */
public class ParseChartRulesTest extends AppTestBase {
    private static final long MIN = 60_000L;

    /**
     * Local-time stamp for a day and whole hour of one fixed month; only the differences between
     * stamps matter below.
     */
    private static long at(int day, int hour) {
        return new GregorianCalendar(2024, Calendar.MAY, day, hour, 0).getTimeInMillis();
    }

    private static float[] ys(List<Entry> entries) {
        float[] y = new float[entries.size()];
        for (int i = 0; i < y.length; i++) y[i] = entries.get(i).getY();
        return y;
    }

    @Test
    public void eachSeriesKeepsPointsWholeUnitsOlderThanTheLastKept() {
        long now = at(15, 12); // a Wednesday
        // Newest first. Walking back from now, series 0 keeps a point only when it is at least 10
        // minutes older than the last kept one. The 9.5-minute point (30) goes and the 10-minute
        // one (20) stays. The 61-minute one (23.5) goes, being only 2 minutes past the 59-minute
        // one. Series 1 needs an hour between kept points and series 2 six hours; series 3 keeps
        // one point per calendar day.
        long[] times = {now, now - 9 * MIN - MIN / 2, now - 10 * MIN, now - 59 * MIN, now - 61 * MIN,
                now - 300 * MIN, now - 361 * MIN, now - 420 * MIN, at(14, 23), at(14, 8), at(12, 20), at(6, 12)};
        float[] temps = {21.9f, 30f, 20f, 22f, 23.5f, 19f, 18f, 25.8f, 17f, -3.7f, 10f, 12f};
        RealmList<MeasurementDataPoint> newestFirst = new RealmList<>();
        for (int i = 0; i < times.length; i++) {
            newestFirst.add(new MeasurementDataPoint(times[i], MAC, temps[i], temps[i] + 30f));
        }
        ParseGadgetDataManager parser = new ParseGadgetDataManager(newestFirst);
        assertEquals(1, parser.parseData(MAC));

        // Expected values run oldest first, the reverse of the input order.
        assertArrayEquals(new float[]{12f, 10f, -3.7f, 17f, 25.8f, 18f, 19f, 22f, 20f, 21.9f}, ys(parser.getTempVal0()), 0f);
        assertArrayEquals(new float[]{12f, 10f, -3.7f, 17f, 18f, 19f, 23.5f, 21.9f}, ys(parser.getTempVal1()), 0f);
        assertArrayEquals(new float[]{12f, 10f, -3.7f, 17f, 18f, 21.9f}, ys(parser.getTempVal2()), 0f);
        assertArrayEquals(new float[]{12f, 10f, 17f, 21.9f}, ys(parser.getTempVal3()), 0f);
        assertArrayEquals(new float[]{10f, 21.9f}, ys(parser.getTempVal4()), 0f);
        // Humidity series 3 is temperature series 3 plus 30, so both series pick the same points.
        assertArrayEquals(new float[]{42f, 40f, 47f, 51.9f}, ys(parser.getHumiVal3()), 0.0001f);
        assertTrue(parser.getTempVal0().get(0).getX() < parser.getTempVal0().get(9).getX());
        // X is the timestamp cast to float, and the last of the six series-2 entries is the newest
        // point.
        assertEquals((float) now, parser.getHumiVal2().get(5).getX(), 0f);

        assertEquals(10, parser.getTempCount0());
        assertEquals(8, parser.getTempCount1());
        assertEquals(6, parser.getHumiCount2());
        assertEquals(4, parser.getTempCount3());
        // Min and max are the float extremes cut toward zero: -3.7 gives -3, 25.8 gives 25 and
        // 21.9 gives 21.
        assertEquals(-3, parser.getMinMaxTemp0().getMinValue());
        assertEquals(25, parser.getMinMaxTemp0().getMaxValue());
        assertEquals(23, parser.getMinMaxTemp1().getMaxValue());
        assertEquals(10, parser.getMinMaxTemp4().getMinValue());
        assertEquals(21, parser.getMinMaxTemp4().getMaxValue());
    }

    @Test
    public void emptyListParsesToNothingAndOnePointIsItsOwnMinMax() {
        ParseGadgetDataManager empty = new ParseGadgetDataManager(new RealmList<>());
        // parseData returns 0 here, leaving the series empty and the min/max objects null.
        assertEquals(0, empty.parseData(MAC));
        assertTrue(empty.getTempVal0().isEmpty());
        assertNull(empty.getMinMaxTemp0());

        RealmList<MeasurementDataPoint> one = new RealmList<>();
        one.add(new MeasurementDataPoint(at(15, 12), MAC, 15.5f, 40f));
        ParseGadgetDataManager single = new ParseGadgetDataManager(one);
        assertEquals(1, single.parseData(MAC));
        assertEquals(1, single.getTempVal4().size());
        // With one point, 15.5 cut to 15 is both minimum and maximum.
        assertEquals(15, single.getMinMaxTemp3().getMinValue());
        assertEquals(15, single.getMinMaxTemp3().getMaxValue());
    }
}
