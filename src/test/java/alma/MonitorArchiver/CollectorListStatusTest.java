/*
 * Tests the example's Servant through a client ORB, sharing the ORBs, servant, property reference
 * and callback servants that start builds once for the whole class. Because that state carries
 * over between tests, each test asserts only what it just caused or waits for its own callbacks
 * with awaitArrival. awaitArrival reads the example's arrived queue and tells events apart by
 * their id_tag, comparing them as the strings text produces. stop shuts both ORBs down after the
 * last test.
 */
package alma.MonitorArchiver;

import static alma.MonitorArchiver.CollectorListStatusExample.across;
import static alma.MonitorArchiver.CollectorListStatusExample.arrived;
import static alma.MonitorArchiver.CollectorListStatusExample.orb;
import static alma.MonitorArchiver.CollectorListStatusExample.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import alma.ACS.CBDescIn;
import alma.ACS.CBDescOut;
import alma.ACS.CBpattern;
import alma.ACS.CBpatternHelper;
import alma.ACS.CBvoidHelper;
import alma.ACS.CharacteristicModelHelper;
import alma.ACS.NoSuchCharacteristic;
import alma.ACS.OffShootHelper;
import alma.ACS.PropertyHelper;
import alma.ACS.TimeSeqHolder;
import alma.ACS.TypelessPropertyHelper;
import alma.ACSErr.Completion;
import alma.ACSErr.CompletionHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.ORB;
import org.omg.CORBA.Request;
import org.omg.CORBA.TCKind;

/** The example's servant in a server ORB, called over IIOP from a client ORB. */
public class CollectorListStatusTest {

    static final CollectorListStatus EMPTY = CollectorListStatus.EMPTY;
    static final CollectorListStatus LOADING = CollectorListStatus.LOADING;
    static final CollectorListStatus LOADED = CollectorListStatus.LOADED;

    static ORB server;
    static ORB client;
    static CollectorListStatusExample.Servant servant;
    static RWCollectorListStatus property;
    static CBCollectorListStatus cb;
    static AlarmCollectorListStatus alarm;

    @BeforeClass
    public static void start() throws Exception {
        server = orb();
        client = orb();
        // Resolution 0xFFFFFFFFFFFFFFFE has the top bit set and is -2 as a Java long, so
        // attributes and unsignedLongLongSurvivesBitForBit check that the unsigned long long
        // arrives with the same bits.
        servant = new CollectorListStatusExample.Servant("collectorListStatus", 0xFFFFFFFFFFFFFFFEL);
        property = RWCollectorListStatusHelper.narrow(across(server, client, servant._this(server)));
        cb = new CollectorListStatusExample.Callback()._this(client);
        alarm = new CollectorListStatusExample.Alarm()._this(client);
    }

    @AfterClass
    public static void stop() {
        client.shutdown(true);
        server.shutdown(true);
    }

    /** Waits until each expected callback has arrived, in any order. */
    static void awaitArrival(String... expected) throws InterruptedException {
        // Unexpected events are taken off the queue and dropped, which also clears leftovers from
        // earlier tests. Each poll waits up to 5 seconds, so a missing event fails after that
        // quiet period with the missing list shown; a duplicate expected string needs two
        // arrivals, since remove takes out one copy.
        List<String> missing = new ArrayList<String>(Arrays.asList(expected));
        for (String event; !missing.isEmpty() && (event = arrived.poll(5, TimeUnit.SECONDS)) != null;) {
            missing.remove(event);
        }
        assertEquals(List.of(), missing);
    }

    @Test
    public void valueSynchronous() {
        Completion set = property.set_sync(LOADING);
        property.set_nonblocking(LOADED);
        CompletionHolder c = new CompletionHolder();
        // set_nonblocking of LOADED came after set_sync of LOADING, so the read returns LOADED.
        assertEquals(LOADED, property.get_sync(c));
        // >= rather than >, because both sets can fall within the same millisecond.
        assertTrue(c.value.timeStamp >= set.timeStamp);
    }

    @Test
    public void valueAsynchronous() throws Exception {
        property.set_async(LOADING, CBvoidHelper.unchecked_narrow(cb), new CBDescIn(1000, 20));
        CompletionHolder c = new CompletionHolder();
        // Read before awaiting, so c.value is the completion set_async stored; no set runs in
        // between, so both done events carry it.
        assertEquals(LOADING, property.get_sync(c));
        property.get_async(CBpatternHelper.unchecked_narrow(cb), new CBDescIn(500, 21));
        // Each descriptor comes back with normal_timeout as estimated_timeout and its own id_tag:
        // (1000, 20) and (500, 21).
        awaitArrival(text("done", LOADING, c.value, new CBDescOut(1000, 20)),
                text("done", LOADING, c.value, new CBDescOut(500, 21)));
    }

    @Test
    public void history() {
        // Each completion's timeStamp is the same number the servant stored in its history.
        long[] times = { property.set_sync(EMPTY).timeStamp, property.set_sync(LOADED).timeStamp,
                property.set_sync(LOADING).timeStamp };
        CollectorListStatusSeqHolder vs = new CollectorListStatusSeqHolder();
        TimeSeqHolder ts = new TimeSeqHolder();
        // Earlier tests have added history entries too, so only the last three are requested.
        assertEquals(3, property.get_history(3, vs, ts));
        assertArrayEquals(new CollectorListStatus[] { EMPTY, LOADED, LOADING }, vs.value);
        assertArrayEquals(times, ts.value);
    }

    @Test
    public void monitors() throws Exception {
        CBpattern pattern = CBpatternHelper.unchecked_narrow(cb);
        assertFalse(property.create_monitor(pattern, new CBDescIn(1000, 40))._non_existent());
        assertFalse(property.create_postponed_monitor(System.currentTimeMillis(), pattern, new CBDescIn(1000, 41))
                ._non_existent());
        CompletionHolder c = new CompletionHolder();
        CollectorListStatus value = property.get_sync(c);
        // publish_now serves every monitor registered so far, including those from other tests,
        // and awaitArrival drops their extra events; monitor 41's start lies before now, so it is
        // due.
        property.publish_now();
        awaitArrival(text("working", value, c.value, new CBDescOut(1000, 40)),
                text("working", value, c.value, new CBDescOut(1000, 41)));
    }

    @Test
    public void attributes() {
        assertEquals(servant.default_value(), property.default_value());
        assertArrayEquals(servant.allStates(), property.allStates());
        assertArrayEquals(servant.statesDescription(), property.statesDescription());
        assertArrayEquals(servant.condition(), property.condition());
        assertEquals(servant.name(), property.name());
        assertEquals(servant.characteristic_component_name(), property.characteristic_component_name());
        assertEquals(servant.description(), property.description());
        assertEquals(servant.format(), property.format());
        assertEquals(servant.units(), property.units());
        assertEquals(servant.resolution(), property.resolution());
        assertEquals(servant.default_timer_trigger(), property.default_timer_trigger());
        assertEquals(servant.min_timer_trigger(), property.min_timer_trigger());
    }

    @Test
    public void characteristics() throws Exception {
        assertEquals(servant.units(), property.get_characteristic_by_name("units").extract_string());
        assertArrayEquals(new String[] { "units" }, property.find_characteristic("un.*"));
        assertFalse(property.get_all_characteristics()._non_existent());
    }

    private static void callBoth(CBCollectorListStatus cb, AlarmCollectorListStatus alarm, int id_tag)
            throws InterruptedException {
        // Fixed completion values, so the expected strings are known before the calls.
        Completion c = new Completion(123, 4, 5);
        CBDescOut out = new CBDescOut(1000, id_tag);
        cb.working(LOADING, c, out);
        cb.done(LOADED, c, out);
        alarm.alarm_raised(EMPTY, c, out);
        alarm.alarm_cleared(LOADING, c, out);
        awaitArrival(text("working", LOADING, c, out), text("done", LOADED, c, out),
                text("alarm_raised", EMPTY, c, out), text("alarm_cleared", LOADING, c, out));
        // 1000 fits the estimated timeout of 1000; 1001 does not.
        assertTrue(cb.negotiate(1000, out));
        assertFalse(alarm.negotiate(1001, out));
    }

    @Test
    public void callbacksRemoteAndColocated() throws Exception {
        CBCollectorListStatus cbAtServer = CBCollectorListStatusHelper.narrow(across(client, server, cb));
        AlarmCollectorListStatus alarmAtServer = AlarmCollectorListStatusHelper.narrow(across(client, server, alarm));
        // A reference passed through across belongs to the other ORB, so its stub is not local;
        // the client's own references below are colocated.
        assertFalse(((_CBCollectorListStatusStub) cbAtServer)._is_local());
        assertFalse(((_AlarmCollectorListStatusStub) alarmAtServer)._is_local());
        // Different id_tags, 70 and 71, keep the two rounds' events distinct in awaitArrival.
        callBoth(cbAtServer, alarmAtServer, 70);
        assertTrue(((_CBCollectorListStatusStub) cb)._is_local());
        assertTrue(((_AlarmCollectorListStatusStub) alarm)._is_local());
        callBoth(cb, alarm, 71);
    }

    @Test
    public void unknownNamesComeBackAsExceptions() {
        NoSuchCharacteristic e = assertThrows(NoSuchCharacteristic.class,
                () -> property.get_characteristic_by_name("nosuch"));
        assertEquals("nosuch", e.characteristic_name);
        Request request = property._request("no_such_operation");
        request.invoke();
        // The invoke records the system exception in the request's environment instead of throwing
        // it, so it is checked there.
        assertTrue(request.env().exception() instanceof BAD_OPERATION);
    }

    @Test
    public void unsignedLongLongSurvivesBitForBit() {
        assertEquals(0xFFFFFFFFFFFFFFFEL, property.resolution());
        // 0xFFFFFFFFFFFFFFFF is -1 as a Java long; the servant must store those same bits, and
        // publish_now never sends to this monitor, since it is the largest unsigned start.
        property.create_postponed_monitor(0xFFFFFFFFFFFFFFFFL, CBpatternHelper.unchecked_narrow(cb),
                new CBDescIn(1000, 90));
        assertEquals(0xFFFFFFFFFFFFFFFFL, servant.monitors.get(servant.monitors.size() - 1).start());
    }

    /** Sends _is_a over the wire, so the skeleton's own ids answer it. */
    private static boolean remoteIsA(String id) {
        // Built by hand with one string argument and a boolean return type, matching the _is_a
        // operation's signature.
        Request request = property._request("_is_a");
        request.add_in_arg().insert_string(id);
        request.set_return_type(client.get_primitive_tc(TCKind.tk_boolean));
        request.invoke();
        return request.return_value().extract_boolean();
    }

    @Test
    public void isAnswersTheSkeletonsIds() {
        // The property's own id and every interface it inherits from must be answered true.
        for (String id : new String[] { RWCollectorListStatusHelper.id(), PCollectorListStatusHelper.id(),
                CharacteristicModelHelper.id(), TypelessPropertyHelper.id(), PropertyHelper.id(),
                OffShootHelper.id() }) {
            assertTrue(id, remoteIsA(id));
        }
        // A callback interface's id is not among the skeleton's ids, so the answer is false.
        assertFalse(remoteIsA(CBCollectorListStatusHelper.id()));
    }
}
